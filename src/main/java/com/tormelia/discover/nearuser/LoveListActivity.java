/*
 * Shows the liked-content menu for a user. Counts arrive as intent extras, and initItems turns
 * them into two rows, shares and companions, with the question count left out. LoveListAdapter
 * draws those rows. onCreate also sends a count request through loadData, whose result goes to
 * LoveListResponseListener and LoveListErrorListener. Tapping a row opens AboutRemdActivity with
 * the row's title, the user id and type 1 or 2.
 */
package com.tormelia.discover.nearuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赞列表
 */
public class LoveListActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private ListView listView;
	private HeaderLayout headerLayout;

	LoveListAdapter adapter;
	/**
	 * Row data: each map holds title, img and count. The adapter reads this list directly, so list
	 * order is row order.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	private BaseApplication app;
	private ImageLoader imageLoader;

	/**
	 * Counts from the remdN, companyN and issueN extras, 0 when an extra is missing.
	 */
	private long remdCount;
	private long companyCount;
	private long issueCount; // 暂时没用
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		app = (BaseApplication) this.getApplication();
		context = this;
		imageLoader = ImageLoader.create(app.getRequestQueue());
		headerLayout = (HeaderLayout) findViewById(R.id.common_list_header);
		headerLayout.showRightText("赞", "");
		headerLayout.leftLayout.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.common_list);

		remdCount = getIntent().getLongExtra("remdN", 0);
		companyCount = getIntent().getLongExtra("companyN", 0);
		issueCount = getIntent().getLongExtra("issueN", 0);
		userId = getIntent().getStringExtra("userId");

		// Runs after the extras are read, since it copies the counts into the rows.
		initItems();

		// 获取条数
		loadData();

		adapter = new LoveListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void loadData() {
		String url = ApiUrls.userLoveMoreUrl(userId);
		Map<String, String> params = ApiUrls.createCommonParams();
		AppLog.debug("LoveListActivity", "--请求url：" + url + ", params: " + params);

		JsonMapRequest ur = new JsonMapRequest(url, params, new LoveListResponseListener(this), new LoveListErrorListener(this));
		app.addRequest(ur, "love");
	}

	/**
	 * Maps a row position to its title: 1 gives companions and 2 gives questions, while 0 and
	 * every other value give the shares title.
	 */
	private String getTitle(int pos) {
		String title;
		switch (pos) {
		case 0:
			title = "赞过的分享";
			break;
		case 1:
			title = "赞过的约伴";
			break;
		case 2:
			title = "赞过的问答";
			break;
		default:
			title = "赞过的分享";
			break;

		}
		return title;
	}

	private void initItems() {

		// 不显示问答条目
		long[] datas = { remdCount, companyCount };
		// One row per entry in datas, so this adds two rows, shares at 0 and companions at 1.
		for (int i = 0; i < datas.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", getTitle(i));
			item.put("img", "");
			item.put("count", datas[i]);
			items.add(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> v, View view, int pos, long arg3) {

		Intent intent = new Intent(this, AboutRemdActivity.class);
		// Position 0 opens type 1 and position 1 opens type 2; any other position starts nothing.
		switch (pos) {
		case 0:
			intent.putExtra("title", getTitle(pos));
			intent.putExtra("type", 1);
			intent.putExtra("lovedUser", userId);
			startActivity(intent);
			break;
		case 1:
			intent.putExtra("title", getTitle(pos));
			intent.putExtra("lovedUser", userId);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Both header ids close the screen, so the layout and the button in it act the same.
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left: {
			super.onBackPressed();
			break;
		}
		}
	}

	public class LoveListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position rather than the row map; row data is read from items.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LoveViewHolder holder;
			// Rows are inflated once and then reused, with the holder in the tag saving the
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.discover_love_item, null);
				holder = new LoveViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.love_list_img);
				holder.title = (TextView) convertView.findViewById(R.id.love_list_title);
				holder.count = (TextView) convertView.findViewById(R.id.love_list_count);
				convertView.setTag(holder);
			} else {
				holder = (LoveViewHolder) convertView.getTag();
			}

			Map<String, Object> node = items.get(position);
			String imgUrl = ValueUtil.toTrimmedString(node.get("imageUrl"));
			imageLoader.display(imgUrl, holder.image, 300, R.drawable.img_default);
			holder.title.setText(ValueUtil.toTrimmedString(node.get("title")));

			// Example: a count of 5 at position 0 gives "5条赞过的分享", the count followed by that
			// row's title.
			if (position >= 0 && position <= 2) {
				holder.count.setText(node.get("count") + "条" + getTitle(position));
			}

			return convertView;
		}

		class LoveViewHolder {
			ImageView image;
			TextView title;
			TextView count;
		}
	}
}
