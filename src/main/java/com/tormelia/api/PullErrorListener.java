/*
 * Receives Volley errors for a message pull and does nothing with them, so a failed pull leaves
 * storage unchanged.
 */
package com.tormelia.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PullErrorListener implements Response.ErrorListener{
    final PullMsgManager pullManager;

    PullErrorListener(PullMsgManager pm) {
        pullManager = pm;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        
    }
}
