/*
 * Turns the reply to a follow request from the fellow list into a toast. The reply is cast to a
 * JSONObject and its boolean "status" is read. When it is true, a success toast shows. Otherwise
 * the toast shows the server's non-empty "msg", or a generic failure text if there is none. A
 * transport error logs the exception message and shows a network-problem toast.
 */
package com.tormelia.discover.nearuser;

import android.text.TextUtils;
import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class FellowFollowCallback implements JSONCallBack {

    final FellowListActivity activity;

    FellowFollowCallback(FellowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object result) {
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {
        AppLog.info("FellowListActivity", "----添加关注:请求结果:" + result);
        // A null result counts as failure, so the "msg" or generic fallback texts apply.
        boolean status = false;
        if(result != null) {
            status = result.optBoolean("status");
        }
        if (status) {
            ToastUtil.showToast(activity.context, "关注成功");
        } else {
            String msg = "";
            if(result != null) {
                msg = result.optString("msg");
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(activity.context, msg);
            } else {
                ToastUtil.showToast(activity.context, "操作失败~");
            }
        }
    }

    @Override
    public void error(Exception e) {
        // String.valueOf turns a null exception message into the text "null", so the log call
        // always gets a string.
        Log.e("FellowListActivity", String.valueOf(e.getMessage()));
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }

}
