/*
 * Volley error listener for the detail screen that only logs the error and its stack trace,
 * showing nothing to the user.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RemdDetailErrorListener implements Response.ErrorListener {
    final RemdDetailActivity activity;

    RemdDetailErrorListener(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RemdDetailActivity", error.getMessage(), error);
    }
}
