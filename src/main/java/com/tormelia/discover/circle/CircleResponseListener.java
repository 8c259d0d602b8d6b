/*
 * Receives a successful feed reply, turns it into a string through the instrumentation helper and
 * hands it to parseList as web data. Only first-page replies are written to the cache under the
 * user key, so the cache holds a first page rather than an appended one.
 */
package com.tormelia.discover.circle;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class CircleResponseListener implements Response.Listener {
	final CircleActivity activity;
	final boolean loadMore;

	CircleResponseListener(CircleActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((JSONObject) response);
	}

	public void handleResponse(JSONObject response) {

		String resultStr = !(response instanceof JSONObject) ? response
				.toString() : NBSJSONObjectInstrumentation.toString(response);
		Log.i(CircleActivity.TAG, "请求结果:串长度:" + resultStr.length());
		activity.parseList(resultStr, loadMore, true);
		// The string is cached after parsing, even when parseList failed to read it, because
		// parseList handles its own JSONException.
		if (!loadMore) {
			activity.cache.writeEntry(activity.cacheKey, resultStr);
		}
	}

}
