/*
 * On a failed feed request, logs the error and passes a network-failure message to showResult,
 * along with the append flag given when it was created, so a failed load-more steps the page index
 * back.
 */
package com.tormelia.discover.circle;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CircleErrorListener implements Response.ErrorListener {
	final CircleActivity activity;

	final boolean append;

	CircleErrorListener(CircleActivity activity, boolean append) {
		this.activity = activity;
		this.append = append;
	}
	@Override
	public void onErrorResponse(VolleyError error) {

		
		Log.e(CircleActivity.TAG, "请求失败:"+ error.getMessage(),
				error);
		activity.showResult("网络不给力, 请求不到数据~",append,null);
	}
}
