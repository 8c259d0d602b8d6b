/*
 * Handles a Volley success reply to a city search on CityPickActivity. It logs the JSON, then
 * reads its boolean "status". A true status hands the serialized reply to parseSearchResults. A
 * false status, or a parse failure, shows a "no results" error.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市查询后的响应数据回调。
 */
final class CitySearchResponseListener implements Response.Listener {
    final CityPickActivity activity;

    CitySearchResponseListener(CityPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request was made for a JSONObject; any other response type throws
        // ClassCastException here, before the logging or the error path.
        handleCityList((JSONObject)response);
    }
    
    public void handleCityList(JSONObject jsonResult) {
        Log.d("CityPickActivity", "----SearchCityList:请求结果:"
                + ((jsonResult instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonResult) : jsonResult.toString()));
        try {
            // Reparses the serialized text into a new object; a missing or non-boolean "status"
            // throws JSONException, which goes to the catch and shows the same error as a false
            // status.
            JSONObject result = NBSJSONObjectInstrumentation.init(
                    (jsonResult instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonResult)
                            : jsonResult.toString());
            boolean status = result.getBoolean("status");
            if (status) {
                // The activity receives the full payload as a string rather than the parsed
                // object.
                activity.parseSearchResults((jsonResult instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonResult)
                        : jsonResult.toString());
            } else {
                activity.showError("搜索不到结果");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("CityPickActivity", "----getCityList:解析错误：" + e.getMessage(), e);
            activity.showError("搜索不到结果");
        }
    }

}
