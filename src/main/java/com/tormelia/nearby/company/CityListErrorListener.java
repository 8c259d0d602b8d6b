/*
 * Handles a Volley error from the city-list request by having the activity show its no-data
 * message and logging the error text and stack trace.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CityListErrorListener implements Response.ErrorListener {
	final CityPickActivity activity;

	CityListErrorListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showError("获取不到数据");
		Log.e("CityPickActivity", "----getCityList:请求错误："+ error.getMessage(), error);
	}
}
