/*
 * Error callback for the version request that does nothing, so a failed check shows no prompt or
 * message to the user.
 */
package com.tormelia.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener implements Response.ErrorListener {
    final UpdateManager manager;

    IgnoreErrorListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
