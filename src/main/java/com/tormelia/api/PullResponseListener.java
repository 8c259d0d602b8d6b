/*
 * Receives the pull response, reparses it into a JSON object, and passes it to the manager only
 * when its "status" is true.
 */
package com.tormelia.api;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

final class PullResponseListener implements Response.Listener {
    final PullMsgManager pullManager;

    PullResponseListener(PullMsgManager pm) {
        pullManager = pm;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject)response);
    }

    public void handleResponse(JSONObject response) {
        // The text is parsed back into a new JSONObject below, so the manager works on that parsed
        // object.
        String responseStr = !(response instanceof JSONObject) ? response.toString() : NBSJSONObjectInstrumentation.toString(response);

        Log.i("PullMsgManager", "pullMsg:串长度:" + responseStr);
        JSONObject resultObj = null;
        try {
            resultObj = NBSJSONObjectInstrumentation.init(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing or false "status" means the list is ignored.
        if (resultObj.optBoolean("status", false)) {
            pullManager.handleMsgList(resultObj);
        }
    }
}
