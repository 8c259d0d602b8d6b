/*
 * Logs a failed request for city map data with the message and stack trace under the activity's
 * tag. The web map and the user see nothing.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class WebMapCityErrorListener implements Response.ErrorListener {

    final WebMapCityActivity activity;

    WebMapCityErrorListener(WebMapCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("WebMapCityActivity", arg0.getMessage(), arg0);
    }
}
