/*
 * Shows a fixed list of occupation labels and hands the tapped one back to the calling screen as
 * an activity result. onCreate loads the shared list layout and calls initViews, which wires the
 * header and attaches JobAdapter. The adapter and onItemClick both index the same static jobNames
 * array, so a row position maps straight to the returned string. Tapping a row sets RESULT_OK with
 * that label under "returnStr", while the header back buttons leave without setting any result.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择职业对话框
 */
public class JobPickerActivity extends SwipeBackActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Twelve entries, and the array index is both the row position and the value returned, so
	 * reordering them changes what callers receive; the last, blank-padded entry is the one that
	 * gets the heavier divider in getView.
	 */
	private static final String[] jobNames = { "[job1] 计算机/互联网/通讯",
			"[job2] 生产/工艺/制造", "[job3] 商业/服务业/个体经营",
			"[job4] 金融/银行/投资/保险", "[job5] 文化/广告/传媒",
			"[job6] 娱乐/艺术/表演", "[job7] 医疗/护理/制药", "[job8] 律师/法务",
			"[job9] 教育/培训", "[job10] 公务员/事业单位", "[job11] 学生", "       无" };

	private Context context;
	private HeaderLayout header;
	private ListView listView;
	protected BaseApplication app;
	private String initialText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		app = (BaseApplication) getApplication();
		context = this;
		initialText = getIntent().getStringExtra("text");
		initViews();
	}

	private void initViews() {
		this.header = (HeaderLayout) findViewById(R.id.common_list_header);
		// The empty second argument gives the header no right-hand label.
		header.showRightText("职业信息", "");
		this.header.leftLayout.setOnClickListener(this);
		this.header.rightLayout.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.common_list);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jobNames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jobText", jobNames[i]);
			list.add(map);
		}
		JobAdapter adapter = new JobAdapter();
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}

	/**
	 * Backed directly by jobNames, so getCount, getItem and getView stay in step with the array,
	 * and each item id is just its position.
	 */
	class JobAdapter extends BaseAdapter {
		public JobAdapter() {
		}

		@Override
		public int getCount() {
			return jobNames.length;
		}

		@Override
		public Object getItem(int position) {
			return jobNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A freshly inflated row stores its ViewHolder in the view tag, so child lookups
			// happen once per inflated row and recycled rows reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_job_picker_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_job_picker);
				holder.divider = convertView.findViewById(R.id.job_divider);
				holder.thinDivider = convertView
						.findViewById(R.id.job_divider_thin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(jobNames[position]);

			// Both dividers are set on every bind because rows are recycled: a view last used at
			// position 11 would otherwise keep its full divider when reused for, say, position 3.
			if (position == jobNames.length - 1) {
				holder.thinDivider.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.thinDivider.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			View divider;
			View thinDivider;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The result has to be set before the inherited back handling ends the screen, or the
		// caller would not receive it.
		Intent intent = new Intent();
		// 返回结果
		intent.putExtra("returnStr", jobNames[position]);
		// 设置返回码和返回数据
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// Leaving this way sets no result, so the caller gets RESULT_CANCELED.
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		}
	}

}
