/*
 * Binds a list of string-keyed maps to list rows, one map per row. Each row shows an image loaded
 * through an ImageLoader built on the application's request queue, a name, a score shown both as
 * stars and as a number, a distance and a reason. Rows are recycled through a ViewHolder stored as
 * the view's tag. When a filter type is given, only the first row shows a title strip, and its
 * icon and text depend on whether the filter type equals "热门". The context must be an Activity,
 * because getView casts it to read the screen width.
 */
package com.tormelia.dest;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;
import java.util.Map;

public class DestListAdapter extends BaseAdapter {
	private List<Map<String, Object>> dataList;
	private ImageLoader cache;
	private Context context;
	private BaseApplication app;
	private String filterType;
	public DestListAdapter(Context context, BaseApplication app,
			List<Map<String, Object>> dataList,String filterType) {
		super();
		this.context = context;
		this.app = app;
		this.dataList = dataList;
		cache = ImageLoader.create(app.getRequestQueue());
		this.filterType=filterType;
	}

	@Override
	public int getCount() {
		// The count comes straight from the shared list, so callers that change that list see the
		// change after notifyDataSetChanged.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position rather than the row's map, so callers needing the data must index
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row. A recycled row reuses the holder
		// from its tag, so every field below must be set on each call, or values from an earlier
		// row remain visible.
		if (convertView == null) {
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.dest_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_dest_list);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_dest_list_name);
			viewHolder.ratingBar=(RatingBar) convertView.findViewById(R.id.rb_dest_score);
			viewHolder.scoreText=(TextView) convertView.findViewById(R.id.tv_dest_score);
			viewHolder.distanceText=(TextView) convertView.findViewById(R.id.tv_dest_list_distance);
			viewHolder.reasonText=(TextView) convertView.findViewById(R.id.tv_dest_list_reason);
			//标题
			viewHolder.filterLayout=(LinearLayout) convertView.findViewById(R.id.lt_filter_title);
			viewHolder.filterImage=(ImageView) convertView.findViewById(R.id.iv_filter_title);
			viewHolder.filterText=(TextView) convertView.findViewById(R.id.tv_filter_title);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String imgUrl = (String) dataList.get(position).get("imgUrl");
		cache.display(imgUrl, viewHolder.image, 0, R.drawable.img_default);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		
		ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
		lp.width = displayWidth;
		// The image height is two thirds of the screen width, using integer division; for example,
		// a width of 1080 gives 2160 / 3 = 720.
		lp.height = (int)(displayWidth *2/3);
		viewHolder.image.setLayoutParams(lp);
		viewHolder.name.setText(dataList.get(position).get("name").toString());
		// "total" must be an Integer; a missing value throws NullPointerException on unboxing.
		// Halving maps the score onto the star scale, so a total of 7 gives 3.5 stars.
		float rate=(Integer) dataList.get(position).get("total")/(float)2;
		
		viewHolder.ratingBar.setRating(rate);
		viewHolder.scoreText.setText(String.valueOf((Integer) dataList.get(position).get("total")));
		viewHolder.distanceText.setText(dataList.get(position).get("distance").toString());
		viewHolder.reasonText.setText(dataList.get(position).get("reason").toString());
						
		// The else branch matters for recycling: a view that once served as the first row would
		// otherwise keep its title strip when reused at another position.
		if(position==0 && !TextUtils.isEmpty(filterType)){
			viewHolder.filterLayout.setVisibility(View.VISIBLE);
			if("热门".equals(filterType)){
				viewHolder.filterImage.setImageResource(R.drawable.ic_filter_title_hot);
				viewHolder.filterText.setText("热门景点");
			}else{
				viewHolder.filterImage.setImageResource(R.drawable.ic_filter_title_dest);
				viewHolder.filterText.setText("附近景点");
			}
			
		}else{
			viewHolder.filterLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		RatingBar ratingBar;
		TextView scoreText;
		TextView distanceText;
		TextView reasonText;
		LinearLayout filterLayout;
		ImageView filterImage;
		TextView filterText;
	}
}
