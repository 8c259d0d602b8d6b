/*
 * Parses the server reply to the upload-token request sent by UserApi.syncUploadToken. When
 * "status" is true and the "map" object holds an "img_token", the trimmed token is stored under
 * the "imgToken" preference and, if requested, the main screen is opened. Any other reply is only
 * logged.
 */
package com.tormelia.api;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class SyncTokenListener
        implements Response.Listener<JSONObject> {
    final String url;
    final Activity activity;
    /**
     * When true, a successfully stored token also starts MainActivity; the activity itself is not
     * finished here.
     */
    final boolean openMain;

    SyncTokenListener(String url, Activity activity,
                      boolean openMain) {
        this.url = url;
        this.activity = activity;
        this.openMain = openMain;
    }

    @Override
    public void onResponse(JSONObject result) {
        this.handleResponse(result);
    }

    public void handleResponse(JSONObject result) {
        Log.i("UserManager",(new StringBuilder()).append("----url=").append(url).append(" 的请求结果:").append(result != null).toString());
        JSONObject json;

        try {
            // Serializes the reply and parses it back; a parse failure lands in the JSONException
            // handler below.
            json = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(result));
            AppLog.debug("UserManager", (new StringBuilder()).append(" status == ").append(json.optBoolean("status")).toString());
            if (json.optBoolean("status")) {
                JSONObject jsn = json.optJSONObject("map");
                if (jsn != null) {
                    String uptToken=ValueUtil.toTrimmedString(jsn.optString("img_token"));
                    if (uptToken != null) {
                        PrefsUtil.putString2(activity, "imgToken", uptToken);
                        AppLog.info("UserManager", "----syncUptToken成功!");
                        if (openMain){
                            MainActivity.start(activity);
                        }
                        // Returning here skips the "token missing" log line, which every other
                        // path reaches when no exception occurs.
                        return;
                    }
                }
            }
            AppLog.info("UserManager", "----syncUptToken成功, token不存在!");
        }
        catch (JSONException exception){
            exception.printStackTrace();
        }
    }
}
