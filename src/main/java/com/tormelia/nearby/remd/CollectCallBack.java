/*
 * Shows a toast for the result of a collect request. response casts the reply to a JSONObject,
 * handleResult picks a success or retry message from it, and error shows the retry message. Each
 * constructor only captures the Context used for the toasts.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class CollectCallBack implements JSONCallBack {
    final android.content.Context context;

    CollectCallBack(RemdListFmt fragment) {
        this.context = fragment.context;
    }

    CollectCallBack(RemdDetailActivity activity) {
        this.context = activity.context;
    }

    @Override
    public void response(Object arg0) {
        this.handleResult((JSONObject)arg0);
    }

    public void handleResult(JSONObject result) {
        // optBoolean with a false default means a missing or non-boolean "status" counts as a
        // failure.
        if(result.optBoolean("status", false)) {
            ToastUtil.showToast(this.context, "已收藏");
        } else {
            ToastUtil.showToast(this.context, "网络不给力, 请稍后再试~");
        }

    }

    @Override
    public void error(Exception arg0) {
        ToastUtil.showToast(this.context, "网络不给力,请稍后再试~");
    }
}
