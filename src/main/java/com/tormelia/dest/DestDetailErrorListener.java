/*
 * Logs a failed detail request with the error's message and stack trace under the activity's tag,
 * without showing anything to the user.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DestDetailErrorListener implements Response.ErrorListener {

    final DestDetailActivity activity;

    DestDetailErrorListener(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("DestDetailActivity", arg0.getMessage(), arg0);
    }
}
