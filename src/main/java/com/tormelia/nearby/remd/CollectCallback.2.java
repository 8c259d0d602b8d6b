package com.tormelia.nearby.remd;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class CollectCallback implements JSONCallBack {
    final RemdDetailActivity activity;

    CollectCallback(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object obj) {
        response((JSONObject) obj);
    }

    public void response(JSONObject response) {
        // A missing status counts as failure and shows the retry message.
        if (response.optBoolean("status", false)) {
            ToastUtil.showToast(activity.context, "已收藏");
        } else {
            ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
        }
    }

    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }
}
