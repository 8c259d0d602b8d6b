/*
 * Handles the Volley response to the registration request for RegistCompleteActivity. The response
 * is logged with its URL, parsed again as a JSONObject and branched on its status flag. On success
 * with a map object, the loading dialog closes and, given a user_id, an avatar upload may start
 * and the user info is saved. On failure the server message, or a fixed fallback, is shown in a
 * dialog before the loading dialog closes. A JSONException is only printed, leaving any dialog as
 * it was.
 */
package com.tormelia.account.register;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.util.dialog.DialogHelper;
import com.tormelia.services.ImageUploadService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RegistResponseListener implements Response.Listener {
    final RegistCompleteActivity activity;
    final String url;

    RegistResponseListener(RegistCompleteActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(Object o) {
        // The cast assumes the request delivers a JSONObject; any other type throws
        // ClassCastException here.
        handleResponse((JSONObject) o);
    }

    public void handleResponse(JSONObject result) {
        Log.i("RegistCompleteActivity", "----url="+ this.url +" 的请求结果:"+ (result instanceof JSONObject?NBSJSONObjectInstrumentation.toString(result):result.toString()));
        try {
            // The object is turned to text and parsed again, giving a separate JSONObject for the
            // reads below.
            JSONObject response = NBSJSONObjectInstrumentation.init(result instanceof JSONObject?NBSJSONObjectInstrumentation.toString(result):result.toString());
            // On success with a non-empty user_id, a picked avatar is queued for upload under that
            // id before the user info is saved; the loading dialog is closed first.
            if (response.optBoolean("status")) {
                JSONObject map = response.optJSONObject("map");
                // When status is true but map is missing, nothing happens: the loading dialog
                // stays open and no message is shown.
                if (map != null) {
                    DialogHelper.dismissDialog(this.activity.loadingDialog);
                    String userId = ValueUtil.getString(map, "user_id");
                    if (!TextUtils.isEmpty(userId)) {
                        if (!TextUtils.isEmpty(this.activity.avatarPath)) {
                            List<String> uploadImgList = new ArrayList();
                            uploadImgList.add(this.activity.avatarPath);
                            AppLog.debug("RegistCompleteActivity", "开始上传图片 uploadImgList=" + uploadImgList + ",userId=" + userId);
                            // started here directly: startUpload does nothing before ListenMessageService (main) has run
                            activity.startService(ImageUploadService.getUploadIntent(activity, ImageUploadService.class, uploadImgList, userId, ImageTypes.mbalbum, null, false));

                        }
                        // Saved whether or not an avatar was queued; with an empty user_id neither
                        // the upload nor the save runs.
                        UserApi.saveUserInfo(this.activity.getContext(), map);
                    }
                }
            } else {
                // A missing msg falls back to the fixed text below; when present, it is read again
                // with getString.
                String msgString = response.optString("msg", null);
                if (msgString == null) {
                    msgString = "操作失败,请稍后重试";
                } else {
                    msgString = response.getString("msg");
                }
                com.tormelia.common.util.DialogHelper.showMessage(this.activity.getContext(), msgString, false);
                // The message dialog is shown before the loading dialog is dismissed.
                DialogHelper.dismissDialog(this.activity.loadingDialog);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
