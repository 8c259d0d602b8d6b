/*
 * Callback for submitting feedback. A true status shows a thank-you toast and closes the screen; a
 * false or missing status, or a request error, shows a network toast and keeps the screen open.
 */
package com.tormelia.my;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class SuggestResponseCallback implements JSONCallBack {
    final SuggestActivity activity;

    SuggestResponseCallback(SuggestActivity suggest_activity) {
        activity = suggest_activity;
    }

    @Override
    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        // The default of false makes a missing status count as failure, so the screen stays open.
        if(jsonobject.optBoolean("status", false))
        {
            ToastUtil.showToast(activity.context, "已提交，感谢您的意见");
            activity.finish();
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
            return;
        }
    }

    @Override
    public void error(Exception exception)
    {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }
}
