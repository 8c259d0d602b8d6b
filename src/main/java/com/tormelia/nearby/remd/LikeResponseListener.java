/*
 * Handles the server's reply to a like request, and only failures are reported to the user. A true
 * status does nothing here. A false status toasts the server's "msg", or the default failure text
 * when that message is empty. A JSONException, including one raised when "status" is absent, is
 * only printed.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class LikeResponseListener implements Response.Listener {

    final RemdDetailActivity activity;

    LikeResponseListener(RemdDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResponse(Object obj) {
        // Throws ClassCastException if the reply is not a JSONObject.
        handleLikeResponse((JSONObject) obj);
    }

    public void handleLikeResponse(JSONObject obj) {
        String desc = "点赞操作失败";
        Log.i("LoginActivity getJSON", "请求结果:" + ((obj instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString()));
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init((obj instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString());
            boolean status = json.getBoolean("status");
            if(!status) {
                // optString returns an empty string when "msg" is absent, so that case also falls
                // through to the default text.
                String msg = json.optString("msg");
                if(!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(activity.context, msg);
                } else {
                    ToastUtil.showToast(activity.context, desc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
