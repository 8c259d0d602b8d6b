/*
 * Logs a failed Volley request from the detail screen with its stack trace under the activity's
 * tag. The user sees no message and no state changes.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RemdDetailVolleyErrorListener implements Response.ErrorListener {
    final RemdDetailActivity activity;

    RemdDetailVolleyErrorListener(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RemdDetailActivity", error.getMessage(), error);
    }
}
