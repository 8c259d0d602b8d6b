/*
 * Handles the server's JSON reply to a password-reset request: logs it with the request address,
 * dismisses the activity's loading dialog and shows the reply's "msg". When "msg" is missing it
 * shows a default success or failure text instead, and it passes on whether "status" was true.
 */
package com.tormelia.account.register;

import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.util.MessageUtils;
import com.tormelia.common.util.dialog.DialogHelper;

import org.json.JSONObject;

/**
 * 重置密码的结果: on success the message's button finishes the screen, back to login.
 */
final class RestSuccessHandler implements Response.Listener<JSONObject> {
    final ResetPwdActivity activity;
    final String url;

    RestSuccessHandler(ResetPwdActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("ResetPwdActivity", "----url=" + url + " 的请求结果:" + response);
        DialogHelper.dismissDialog(activity.loadingDialog);
        boolean success = response.optBoolean("status");
        String msg = response.optString("msg", success ? "密码重置成功" : "操作失败,请稍后重试");
        MessageUtils.showMessage(activity, msg, success);
    }
}
