/*
 * Error listener for the space home profile request. It only logs the failure, leaving userMap,
 * the screen and the caches unchanged.
 */
package com.tormelia.discover.nearuser;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

final class SpaceHomeRenderError implements Response.ErrorListener {

    final SpaceHomeActivity activity;

    SpaceHomeRenderError(SpaceHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        AppLog.error("SpaceHomeActivity", "----renderFromRequest" + ":error:\n" + error.getMessage(), error);
    }
}
