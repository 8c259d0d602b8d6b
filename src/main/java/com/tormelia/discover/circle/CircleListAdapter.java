/*
 * Renders a mixed feed in which each row map carries an "obj_type": type 0 rows are drawn by a
 * RemdListAdapter and type 1 rows by a CompanyListAdapter. initAdapters splits the rows into one
 * list per sub-adapter and records where each row landed. getView then reads a row's type and
 * forwards the call to the matching sub-adapter with that recorded index. Because the split is a
 * snapshot of items, initAdapters has to run again whenever items changes.
 */
package com.tormelia.discover.circle;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.nearby.company.CompanyListAdapter;
import com.tormelia.nearby.remd.RemdListAdapter;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleListAdapter extends BaseAdapter {
	
	private Context context;
	private BaseApplication app;
	private List<Map<String, Object>> items;
	
	private RemdListAdapter postAdapter;
	private CompanyListAdapter partnerAdapter;
	private View postView = null;
	private View partnerView = null;
	private ImageLoader storage;
	/**
	 * Holds one entry for every row of items, in the same order: the row's index inside its own
	 * type's sub-list, or -1 for any other type.
	 */
	private List<Integer> subPositions = null;
	
	public CircleListAdapter(Context activity, BaseApplication app, List<Map<String, Object>> items) {
		this.context = activity;
		this.app = app;
		this.items = items;
		storage = ImageLoader.create(this.app.getRequestQueue());
		initAdapters();
	}
	
	/**
	 * Worked example: rows of types [0, 1, 0, 7] give posts of size 2, partners of size 1 and
	 * subPositions [0, 0, 1, -1].
	 */
	public void initAdapters() {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> partners = new ArrayList<Map<String, Object>>();
		subPositions = new ArrayList<Integer>();
		for(Map<String, Object> item : items) {
			int dataType = ValueUtil.toInteger(item.get("obj_type"));
			
			if(dataType == 0) {
				posts.add(item);
				subPositions.add(posts.size() - 1);
			} else if(dataType == 1) {
				partners.add(item);
				subPositions.add(partners.size() - 1);
			} else {
				subPositions.add(-1);
			}
		}
		
		//初始化各个子列表的Adapter
		postAdapter = new RemdListAdapter(context, app, posts ,null, false);
		partnerAdapter = new CompanyListAdapter(context, app, partners, false);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map, so callers must read items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // The type is read again on every call rather than cached, so it always matches the map
	    // currently at this position.
	    int dataType = ValueUtil.toInteger(items.get(position).get("obj_type"));
	    Log.d("CircleListAdapter", "obj_type==" + dataType + ",desc = " + items.get(position).get("desc"));

	    if (dataType == 0) {
	        return postAdapter.getView(subPositions.get(position), postView, parent);
	    } else if (dataType == 1) {
	        Log.d("CircleListAdapter", "加载约伴adapter" + position);
	        return partnerAdapter.getView(subPositions.get(position), partnerView, parent);
	    }
	    // Rows with any other obj_type get back whatever convertView the list offered, or an empty view if none.
	    return convertView != null ? convertView : new View(context);
	}

}
