/*
 * Sends the city destination JSON to the web map. It strips two literal escape sequences from the
 * serialized text and escapes the result for a single-quoted JavaScript string. It then loads a
 * javascript: URL that calls the page's addMarker with it.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class WebMapCityResponseListener implements Response.Listener<JSONObject> {

    final WebMapCityActivity activity;

    WebMapCityResponseListener(WebMapCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        // The targets are literal backslash sequences as they appear in serialized JSON:
        // backslash-n backslash-t and backslash-r backslash-n. Raw newline characters are not
        // touched.
        String result = NBSJSONObjectInstrumentation.toString(response).replace("\\n\\t", "").replace("\\r\\n", "");
        Log.d("WebMapCityActivity", "----请求结果:串长度:" + result);
        // Backslashes and single quotes are escaped because the JSON goes into a single-quoted
        // string argument of the page's addMarker.
        String javascript = "javascript:addMarker('" + result.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("WebMapCityActivity", "----javascript :" + javascript);
        activity.webView.loadUrl(javascript);
    }

}
