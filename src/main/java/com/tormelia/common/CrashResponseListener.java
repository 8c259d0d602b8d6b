/*
 * Logs the server's reply to a crash upload, tagged with the request url. The reply is expected to
 * be a JSONObject and is turned into text through NBS JSON instrumentation.
 */
package com.tormelia.common;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * @Description: 异常信息上传的响应监听
 */
final class CrashResponseListener implements Response.Listener {

    final CrashHandler handler;
    final String url;

    CrashResponseListener(CrashHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void onResponse(Object response) {
        // A reply that is not a JSONObject throws ClassCastException here.
        JSONObject jsonObj = (JSONObject)response;
        logResponse(jsonObj);
    }

    public void logResponse(JSONObject response) {
        Log.d("CrashHandler", "----url=" + url + " 的请求结果:" + (!(response instanceof JSONObject) ? response.toString() : NBSJSONObjectInstrumentation.toString(response)));

    }
}
