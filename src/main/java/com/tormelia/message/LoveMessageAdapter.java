/*
 * ListView adapter that shows love messages, one row per map in items. Rows are reused through
 * LoveViewHolder, so views are looked up only when a row is first inflated. Each bind sets the
 * avatar and a click that opens the user's space, the name, the distance, a friendly time and an
 * optional image. Because items is the caller's own list, changes the caller makes to it show
 * after notifyDataSetChanged.
 */
package com.tormelia.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.storage.image.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoveMessageAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, read by position on every getCount and getView.
	 */
	private List<Map<String, Object>> items;
	/**
	 * Package-visible so LoveItemClickListener can use it to start the space screen.
	 */
	Context context;
	private ImageLoader imageLoader;

	public LoveMessageAdapter(Context context,List<Map<String, Object>> items) {
		super();
		this.context = context;
		this.items = items; 
		// One ImageLoader per adapter, built on the application's shared request queue.
		imageLoader = ImageLoader.create(BaseApplication.getInstance().getRequestQueue());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LoveViewHolder holder;
 
		// Only new rows are inflated and get a holder; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {
			holder = new LoveViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.message_love_item, null);
			holder.avatar = (CircleImageView)convertView.findViewById(R.id.msg_love_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.msg_love_user_name);			
			holder.time = (TextView) convertView.findViewById(R.id.msg_love_tv_time);
			holder.distance = (TextView) convertView.findViewById(R.id.msg_love_tv_distance);
			holder.image = (ImageView)convertView.findViewById(R.id.msg_love_img);
			convertView.setTag(holder);
		} else {
			holder = (LoveViewHolder) convertView.getTag();
		}
 
		Map<String, Object> map = items.get(position);
		String sex = ValueUtil.toTrimmedString(map.get("sex"));
		// The avatar URL is tagged on the view right before the load call, so a reused view
		// carries the URL of the row it now shows.
		holder.avatar.setTag(ValueUtil.toTrimmedString(map.get("avatar")));
		imageLoader.displayAvatar(ValueUtil.toTrimmedString(map.get("avatar")), holder.avatar, 100,sex);
		// A new listener on each bind ties the click to this row's map and replaces the one from
		// the view's previous row.
		holder.avatar.setOnClickListener(new LoveItemClickListener(this, map));
		holder.userName.setText(ValueUtil.toTrimmedString(map.get("user_name")));
		// A distance of "3.2" shows as "3.2km".
		holder.distance.setText(ValueUtil.toTrimmedString(map.get("distance")) + "km");
		Date d = DateUtil.toDate(Long.valueOf(ValueUtil.toLong(map.get("time"))));
		holder.time.setText(DateUtil.formatFriendly(d, "4"));
		
		AppLog.debug("LoveMsgAdapter", "positon=" + position + ",img= " + ValueUtil.toTrimmedString(map.get("img")));
		// Recycled rows may still show an old image, so when this row has no "img" the else branch
		// clears both the tag and the drawable.
		if(!TextUtils.isEmpty(ValueUtil.toTrimmedString(map.get("img")))){
			holder.image.setTag(ValueUtil.toTrimmedString(map.get("img")));
			imageLoader.display(ValueUtil.toTrimmedString(map.get("img")), holder.image, 0, R.drawable.img_default);
		} else {
			holder.image.setTag(null);
			holder.image.setImageDrawable(null);
		}

		return convertView;
	}
 
	/**
	 * Caches one row's subviews so findViewById runs once per inflated row.
	 */
	static class LoveViewHolder {
		CircleImageView avatar;
		TextView userName;		 
		TextView time;
		TextView distance;
		ImageView image;
	}
}
