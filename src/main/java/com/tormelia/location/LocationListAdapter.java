/*
 * Shows location maps as rows with a title, an address and a selection icon. Each map must hold
 * "selectFlag" as a Boolean and "title" and "address" as Strings. The adapter reads the caller's
 * list directly, so changes to it appear after notifyDataSetChanged.
 */
package com.tormelia.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.R;

import java.util.List;
import java.util.Map;

public class LocationListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> items;

	public LocationListAdapter(Context context,
			List<Map<String, Object>>  items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when convertView is null, otherwise the cached holder is reused.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_list_item, null);
			holder = new ViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.tv_loc_title);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_loc_address);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_loc_select);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast unboxes the stored value, so a missing "selectFlag" throws
		// NullPointerException. Visibility is set on every call because a recycled row keeps the
		// previous item's state.
		if((Boolean) items.get(position).get("selectFlag"))
			holder.selectIcon.setVisibility(View.VISIBLE);
		else
			holder.selectIcon.setVisibility(View.GONE);

		holder.titleView.setText((String)items.get(position).get("title"));	
		holder.addressView.setText((String)items.get(position).get("address"));
		
		return convertView;
	}

	static class ViewHolder {
		public TextView titleView;
		public TextView addressView;
		public ImageView selectIcon;
	}

}
