/*
 * Handles the reply to a submit from either the list fragment or the detail activity; the
 * constructor used sets exactly one of the two fields. On success the activity version toasts and
 * closes the screen, while the fragment version toasts, removes the row at fragment.position and
 * reloads the list. Failures and errors only toast.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class SubmitCallBack implements JSONCallBack {
    final RemdListFmt fragment;
    final RemdDetailActivity activity;

    SubmitCallBack(RemdListFmt fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    SubmitCallBack(RemdDetailActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public void response(Object arg0) {
        this.handleResult((JSONObject)arg0);
    }

    public void handleResult(JSONObject result) {
        if(result.optBoolean("status", false)) {
            if (activity != null) {
                ToastUtil.showToast(activity.context, "已成功提交");
                // The screen closes only after the server confirms.
                activity.onBackPressed();
                return;
            }
            ToastUtil.showToast(this.fragment.context, "已成功提交");
            this.fragment.items.remove(this.fragment.position);
            RemdListFmt.reloadList(this.fragment, false);
        } else {
            ToastUtil.showToast(context(), "网络不给力, 请稍后再试~");
        }

    }

    @Override
    public void error(Exception arg0) {
        ToastUtil.showToast(context(), "网络不给力,请稍后再试~");
    }

    android.content.Context context() {
        // Picks the Context of whichever owner was set.
        return activity != null ? activity.context : fragment.context;
    }
}
