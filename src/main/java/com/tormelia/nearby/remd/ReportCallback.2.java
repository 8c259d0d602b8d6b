package com.tormelia.nearby.remd;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class ReportCallback implements JSONCallBack {
    final RemdDetailActivity activity;

    ReportCallback(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object obj) {
        response((JSONObject) obj);
    }

    public void response(JSONObject response) {
        // A missing status counts as failure, so only a confirmed report thanks the user.
        if (response.optBoolean("status", false)) {
            ToastUtil.showToast(activity.context, "举报已提交，感谢您的举报");
        } else {
            ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
        }
    }

    /**
     * Transport errors show the same retry message as a failed status.
     */
    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }
}
