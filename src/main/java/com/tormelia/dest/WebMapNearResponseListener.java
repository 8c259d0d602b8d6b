/*
 * Sends the nearby destination JSON to the web map. It strips two literal escape sequences from
 * the serialized text and escapes backslashes and single quotes. It then loads a javascript: URL
 * that calls the page's addMarker with the result.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class WebMapNearResponseListener implements Response.Listener<JSONObject> {

    final WebMapNearActivity activity;

    WebMapNearResponseListener(WebMapNearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        // These replacements remove literal backslash-n backslash-t and backslash-r backslash-n
        // text from the serialized JSON. Raw newline characters stay as they are.
        String result = NBSJSONObjectInstrumentation.toString(response).replace("\\n\\t", "").replace("\\r\\n", "");
        Log.d("WebMapNearActivity", "----请求结果:串长度:" + result);
        // Backslashes and single quotes are escaped since the JSON is passed as a single-quoted
        // string to addMarker in the page.
        String javascript = "javascript:addMarker('" + result.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("WebMapNearActivity", "----javascript :" + javascript);
        activity.webView.loadUrl(javascript);
    }

}
