/*
 * Handles a failed profile request by logging the error only; userMap and the user view keep
 * whatever they held before.
 */
package com.tormelia.discover.nearuser;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

final class RenderErrorListener implements Response.ErrorListener {
    final SpaceNewActivity activity;

    RenderErrorListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppLog.error("SpaceNewActivity", "----renderFromRequest:error:\n" + error.getMessage(), error);
    }
}
