/*
 * Logs a failed request from the map list screen under the "MapListActivity" tag, with its message
 * and stack trace; nothing on the screen changes.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MapListErrorListener implements Response.ErrorListener {
	final MapListActivity activity;

	MapListErrorListener(MapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("MapListActivity", error.getMessage(),
				error);
		
	}
}
