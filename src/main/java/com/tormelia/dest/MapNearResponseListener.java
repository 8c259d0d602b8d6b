/*
 * Turns the JSON for nearby destinations into rows for the map screen's list, then calls
 * refreshList. It builds one map per item with the id, both names, the coordinates, a distance
 * string from the user's location and the address. When status is false or the list is missing, it
 * shows a no-data toast and does not touch the rows.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapNearResponseListener implements Response.Listener<JSONObject> {

    final MapNearDestActivity activity;

    MapNearResponseListener(MapNearDestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        Log.d("MapNearDestActivity", "----请求结果:串长度:" + NBSJSONObjectInstrumentation.toString(response).length());
        try {
            final JSONObject obj = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(response));
            // getBoolean throws when status is missing or not a boolean. That goes to the catch
            // block, which shows no toast.
            boolean status = obj.getBoolean("status");
            if (!status) {
                ToastUtil.showToast(activity.context,
                        "没有数据~");
                return;
            }
            JSONArray array = obj.optJSONArray("list");
            if (array == null) {
                ToastUtil.showToast(activity.context,
                        "没有数据~");
                return;
            }

            // Clearing happens only after both checks pass, so a rejected response keeps the old
            // rows. A JSONException inside the loop leaves the list partly rebuilt and skips
            // refreshList.
            activity.dataList.clear();
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, Object> data = new HashMap<>();
                String id = ValueUtil.getString(item, "_id");
                String name = ValueUtil.getString(item, "name");
                String enName = ValueUtil.getString(item, "en_name");
                // Every item must have a gps object, or getJSONObject throws. optDouble gives NaN
                // when lat or lng is missing.
                JSONObject gps = item.getJSONObject("gps");
                double lat = gps.optDouble("lat");
                double lng = gps.optDouble("lng");
                data.put("_id", id);
                data.put("name", name);
                data.put("en_name", enName);
                data.put("lat", lat);
                data.put("lng", lng);
                // Distance is measured from activity.myLocation, which must already be set, and is
                // stored as text with a km suffix: a result of 1.5 becomes 1.5km.
                data.put("distance", GeoUtils.calculateDistance(lat, lng,
                        activity.myLocation.getLatitude(), activity.myLocation.getLongitude())
                        + "km");
                data.put("address", ValueUtil.getString(item, "address"));
                activity.dataList.add(data);
            }
            activity.refreshList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
