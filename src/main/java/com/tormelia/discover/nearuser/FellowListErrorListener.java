/*
 * Logs a failed fellow-list request, with its stack trace, under the fellow list tag; the screen
 * and list stay unchanged.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FellowListErrorListener implements Response.ErrorListener {

	final FellowListActivity activity;

	FellowListErrorListener(FellowListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("FellowListActivity", error.getMessage(), error);
	}
}
