/*
 * Volley success callback for the version request: it turns the JSON reply back into text, logs it
 * and hands it with the toast flag to the manager's handleVersionResponse, which parses it again.
 */
package com.tormelia.account;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class VersionResponseListener implements Response.Listener<JSONObject>  {
    final boolean showToastIfLatest;
    final UpdateManager manager;

    VersionResponseListener(UpdateManager manager, boolean showToastIfLatest) {
        this.manager = manager;
        this.showToastIfLatest = showToastIfLatest;
    }

    @Override
    public void onResponse(JSONObject nwresponse) {
        JSONObject response = (JSONObject)nwresponse;
        handleResponse(response);
    }

    /**
     * Uses the instrumentation toString helper for a JSONObject and plain toString otherwise;
     * either way the manager receives text, not the object.
     */
    public void handleResponse(JSONObject response) {
        String logResponse;
        if (!(response instanceof JSONObject)) {
            logResponse = response.toString();
        } else {
            logResponse = NBSJSONObjectInstrumentation.toString(response);
        }
        Log.i("UpdateManager", "requestApkVersion:" + "串长度:" + logResponse);
        manager.handleVersionResponse(logResponse, showToastIfLatest);
    }
}
