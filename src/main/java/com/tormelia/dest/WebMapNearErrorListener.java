/*
 * Logs a failed request for nearby map data with the message and stack trace under the activity's
 * tag. Nothing is shown on the page or to the user.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class WebMapNearErrorListener implements Response.ErrorListener {

    final WebMapNearActivity activity;

    WebMapNearErrorListener(WebMapNearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("WebMapNearActivity", arg0.getMessage(), arg0);
    }
}
