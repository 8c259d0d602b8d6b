/*
 * Logs a failed Volley request for the recommendation detail under the RemdDetailActivity tag,
 * with the message and stack trace. It does nothing else, so a failure leaves the screen as it
 * was.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DetailErrorListener implements Response.ErrorListener {

    final RemdDetailActivity activity;

    DetailErrorListener(RemdDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RemdDetailActivity",error.getMessage(),error);
    }
}
