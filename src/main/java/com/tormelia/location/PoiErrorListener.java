/*
 * Logs a failed Volley POI request with its message and exception, leaving the location list
 * unchanged.
 */
package com.tormelia.location;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PoiErrorListener implements Response.ErrorListener {
	final PickLocationActivity activity;
	PoiErrorListener(PickLocationActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("PickLocationActivity", error.getMessage(), error);
	}
}
