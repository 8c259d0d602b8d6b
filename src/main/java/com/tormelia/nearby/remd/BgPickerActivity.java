/*
 * Shows every key in RandomKeys.keys as a grid of background images and returns the one the user
 * taps. The key passed in as "selectKey" is marked with an icon and a label. A tap stores the new
 * key, hands it back as the "selectKey" result extra with RESULT_OK and closes the screen. The
 * header's back button closes it without setting a result.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.image.ImageLoader;

public class BgPickerActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	protected BaseApplication app;

	private Context context;
	private HeaderLayout header;
	private GridView gridView;
	private BaseAdapter adapter;
	
	/**
	 * Key of the highlighted cell. It starts as the caller's "selectKey" extra, which may be null,
	 * in which case no cell is marked.
	 */
	private String selectedKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_choose_photos);
		context = this;
		// app is set before initViews because the BgAdapter constructor reads
		// app.getRequestQueue().
		app = (BaseApplication) getApplication();
		selectedKey = getIntent().getStringExtra("selectKey");
		initViews();
	}

	private void initViews() {
		header  = (HeaderLayout) findViewById(R.id.choose_photo_header);
		header.showRightText("选择背景图", "");
		header.leftLayout.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new BgAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent data = new Intent();
		// position indexes RandomKeys.keys directly, the same array that getCount and getView use,
		// so a tapped cell maps to the key it displayed.
		selectedKey = RandomKeys.keys[position];
		adapter.notifyDataSetChanged();
		data.putExtra("selectKey", selectedKey);
		setResult(RESULT_OK, data);
		// setResult runs first, so the caller receives the chosen key when this screen finishes.
		super.onBackPressed();
	}

	class BgAdapter extends BaseAdapter {
		
		private ImageLoader imageLoader;
		
		public BgAdapter(){
			imageLoader = ImageLoader.create(app.getRequestQueue());  
		}

		@Override
		public int getCount() {
			return RandomKeys.keys.length;
		}

		@Override
		public Object getItem(int position) {
			return RandomKeys.keys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its ViewHolder. Both branches below set the visibility of the
		 * selection marks, so a recycled cell does not keep a mark from an earlier key.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
				holder.label = (TextView) convertView.findViewById(R.id.item_image_grid_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String key = RandomKeys.keys[position];
			// The image is loaded from hashKey(key), while the raw key is what gets returned to
			// the caller.
			String url = RandomKeys.hashKey(key);
			imageLoader.display(url, holder.image, 0, 0);
			if(key.equals(selectedKey)){
				holder.label.setVisibility(View.VISIBLE);
				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.selectedIcon.setImageResource(R.drawable.icon_image_select);
				holder.label.setBackgroundResource(R.drawable.bgd_relatly_line);
			}else{
				holder.label.setVisibility(View.GONE);
				holder.selectedIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView image;
			private ImageView selectedIcon;
			private TextView label;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			// Closing here calls no setResult, so the caller gets the default RESULT_CANCELED and
			// no key.
			BgPickerActivity.super.onBackPressed();
			break;
		}
	}

}
