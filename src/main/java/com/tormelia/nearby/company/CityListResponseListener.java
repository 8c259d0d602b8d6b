/*
 * Handles the city-list reply: the JSON is serialized and parsed again, and a true status passes
 * the raw text to the activity for parsing and caches it under the current pick type. Every other
 * outcome shows the no-data message.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

final class CityListResponseListener implements Response.Listener {
	final CityPickActivity activity;

	CityListResponseListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object result) {
		this.handleCityList((JSONObject) result);
	}

	public void handleCityList(JSONObject result) {
		Log.d("CityPickActivity", "----getCityList:请求结果:" + (result instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(result) : result.toString()));
		try {
			String resultStr = (result instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(result) : result.toString());

			JSONObject resultJSON = NBSJSONObjectInstrumentation.init(resultStr);
			// A missing or non-boolean status throws JSONException, which is logged and then also
			// ends in the no-data message.
			boolean status = resultJSON.getBoolean("status");
			// Parsing runs before caching, and the return skips the error message; a false status
			// falls through to it.
			if (status) {
				this.activity.parseCityList(resultStr, false);
				this.activity.cityCache.saveCacheByType(this.activity.pickType, resultStr);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("CityPickActivity", "----getCityList:解析错误：" + e.getMessage(), e);
		}

		this.activity.showError("获取不到数据");
	}
}
