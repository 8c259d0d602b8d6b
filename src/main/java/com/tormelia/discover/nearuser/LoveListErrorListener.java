/*
 * Logs a failed love-list request, with its stack trace, under the love list tag; the items and
 * screen stay unchanged.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoveListErrorListener implements Response.ErrorListener {

	final LoveListActivity activity;

	LoveListErrorListener(LoveListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("LoveListActivity", error.getMessage(), error);
	}
}
