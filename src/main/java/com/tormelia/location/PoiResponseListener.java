/*
 * Parses a POI response into maps with the keys the list adapter and the result intent read, each
 * one unselected. It then places them after the current first entry of the activity's location
 * list and before the rest, and refreshes the adapter.
 */
package com.tormelia.location;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PoiResponseListener implements Response.Listener {
	final PickLocationActivity activity;

	PoiResponseListener(PickLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object r) {
		handleLocationList((JSONObject) r);
	}

	public void handleLocationList(JSONObject result) {

		Log.i("PickLocationActivity", "getJSON请求结果:"+NBSJSONObjectInstrumentation.toString(result));

		JSONArray list;
		try {
			// A missing "list", "gps", "name", "address", "lat" or "lng" raises JSONException,
			// which is only printed; the list stays untouched because it is cleared only after
			// parsing succeeds.
			list = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(result)).getJSONArray("list");
		
			// The old entries are copied because locationItems is cleared below; for example old
			// [A,B] and new [P,Q] become [A,P,Q,B].
			List<Map<String, Object>> preItems = new ArrayList<Map<String, Object>>();
			preItems.addAll(activity.locationItems);
			
			List<Map<String, Object>> poiItems = new ArrayList<Map<String, Object>>();
	
			for (int i = 0; i < list.length(); i++) {
	
				JSONObject itemObj = list.getJSONObject(i);
				Map<String, Object> item = new HashMap<String, Object>();
				JSONObject locObj = itemObj.getJSONObject("gps");
	
				item.put("view_id", ValueUtil.getString(itemObj, "_id"));
				item.put("title", itemObj.getString("name")+"(景)");
				item.put("address", itemObj.getString("address"));
				item.put("city_name", ValueUtil.getString(itemObj, "city_n"));
				item.put("longitude", locObj.getDouble("lng"));
				item.put("latitude", locObj.getDouble("lat"));
				
				item.put("selectFlag", false);
	
				poiItems.add(item);
			}
			
			activity.locationItems.clear();
			// keep the first item at the top, insert the scenic spots after it
			activity.locationItems.add(preItems.get(0));
			preItems.remove(0);
			activity.locationItems.addAll(poiItems);
			activity.locationItems.addAll(preItems);
			activity.adapter.notifyDataSetChanged();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
