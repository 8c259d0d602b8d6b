/*
 * Turns a map-list response into row maps in the activity's dataList and asks the activity to
 * refresh. The JSONObject is serialized through the instrumentation helper and parsed back again.
 * It must carry a true "status" and a "list" array; otherwise a "没有数据" toast is shown. A
 * JSONException is only printed.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapListResponseListener implements Response.Listener {
	final MapListActivity activity;

	MapListResponseListener(MapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		// Any response that is not a JSONObject throws ClassCastException here.
		handleResponse((JSONObject) response);
	}
	
	public void handleResponse(JSONObject result)
	  {
	    // Despite its name, this variable holds the number of rows in the list.
	    int rate = 0;

	    int i;
	    Log.i("MapListActivity", "请求结果:" + 
	      (!(result instanceof JSONObject) ? result
	      .toString() : NBSJSONObjectInstrumentation.toString(result)));
	    try {
	      JSONObject jsonRes=NBSJSONObjectInstrumentation.init(!(result instanceof JSONObject) ? result
			      .toString() : NBSJSONObjectInstrumentation.toString(result));
	      // getBoolean throws when "status" is absent; that case goes to the catch block and shows
	      // no toast.
	      if (jsonRes.getBoolean("status")) {
	        JSONArray jsonArr = jsonRes.optJSONArray("list");
	        if (jsonArr != null)
	        {
	          // The old rows are cleared only once a list array exists, so a false status or a
	          // missing list keeps the previous rows.
	          this.activity.dataList.clear();
	          rate = jsonArr.length();
	          for (i = 0; i < rate; ++i) {
	            JSONObject row = jsonArr.getJSONObject(i);
	            Map dataMap = new HashMap();
	            dataMap.put("_id", ValueUtil.getString(row, "_id"));
	            dataMap.put("name", ValueUtil.getString(row, "name"));
	            dataMap.put("en_name", ValueUtil.getString(row, "en_name"));

	            // The distance is stored as display text, for example 2.5 becomes "2.5km".
	            dataMap.put("distance", ValueUtil.getDouble(row, "distance") + "km");

	            // getJSONObject throws when a row lacks "gps". The rows already added then stay in
	            // dataList, but refreshList is not called.
	            JSONObject gps = row.getJSONObject("gps");
	            dataMap.put("lat", ValueUtil.getDouble(gps, "lat"));
	            dataMap.put("lng", ValueUtil.getDouble(gps, "lng"));
	            dataMap.put("address", ValueUtil.getString(row, "address"));

	            this.activity.dataList.add(dataMap);
	          }
	          this.activity.refreshList();
	        } else {
	          ToastUtil.showToast(this.activity.context, "没有数据");
	        }
	      } else {
	        ToastUtil.showToast(this.activity.context, "没有数据");
	      }
	    }
	    catch (JSONException e) {
	      e.printStackTrace();
	    }
	  }
}
