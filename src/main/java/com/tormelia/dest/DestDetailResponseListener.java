/*
 * Takes the JSON of the detail request and passes its string form to the activity's parseDetail.
 * onResponse only forwards to handleResponse, which can also be called directly with a JSONObject.
 */
package com.tormelia.dest;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class DestDetailResponseListener implements Response.Listener<JSONObject> {

    final DestDetailActivity activity;

    DestDetailResponseListener(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        String result = NBSJSONObjectInstrumentation.toString(response);
        activity.parseDetail(result);
    }

}
