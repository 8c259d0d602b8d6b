/*
 * Reports the result of a collect request as a toast. response() casts the payload to a JSONObject
 * and picks the success or failure toast from its status flag, and error() shows a network-failure
 * toast. Each toast uses the context of the SpaceNewActivity given at construction.
 */
package com.tormelia.discover.nearuser;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class AddCollectCallback implements JSONCallBack {
    final SpaceNewActivity activity;

    AddCollectCallback(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void response(Object data) {
        handleResponse((JSONObject)data);
    }

    public void handleResponse(JSONObject json) {
        AppLog.info("SpaceNewActivity", "----addCollect:" + json);
        // A missing or non-boolean status counts as false, so such a response gets the failure
        // toast.
        if (json.optBoolean("status", false)) {
            ToastUtil.showToast(activity.getContext(), "已收藏");
        } else {
            ToastUtil.showToast(activity.getContext(), "网络不给力, 请稍后再试~");
        }

    }

    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.getContext(), "网络不给力,请稍后再试~");
    }
}
