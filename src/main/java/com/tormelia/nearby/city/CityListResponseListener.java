/*
 * Receives a successful city-list response for one scope and serializes its JSON. Only when the
 * status field is true does it hand the JSON to the activity for parsing and cache it under the
 * scope the request was made with.
 */
package com.tormelia.nearby.city;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

final class CityListResponseListener implements Response.Listener {
    final CityListActivity activity;
    final boolean isForeign;

    CityListResponseListener(CityListActivity activity, boolean isForeign) {
        this.activity = activity;
        this.isForeign = isForeign;
    }

    @Override
    public void onResponse(Object obj) {
        handleResponse((JSONObject) obj);
    }

    public void handleResponse(JSONObject result) {
        String json = (result instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(result) : result.toString();
        Log.i(" getJSON", "请求结果:" + json);
        try {
            JSONObject res = NBSJSONObjectInstrumentation.init(json);
            // A false status, a missing status field or unparsable JSON all fall through to the
            // error toast below, and nothing is cached.
            if (res.getBoolean("status")) {
                activity.parseCityList(json);
                activity.cityStore.saveCacheByScope(isForeign, json);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.showToast("获取不到数据");
    }
}
