package com.tormelia.nearby.remd;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class SubmitCallback implements JSONCallBack {
    final RemdDetailActivity activity;

    SubmitCallback(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object obj) {
        response((JSONObject) obj);
    }

    public void response(JSONObject response) {
        if (response.optBoolean("status", false)) {
            ToastUtil.showToast(activity.context, "已成功提交");
            // The screen closes only after the server confirms. On failure the user stays here to
            // retry.
            activity.onBackPressed();
        } else {
            ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
        }
    }

    /**
     * Transport errors toast only and keep the screen open.
     */
    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }
}
