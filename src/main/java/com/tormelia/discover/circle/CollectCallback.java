/*
 * Reports the result of a collect request from the circle screen as a toast. It shows "已收藏" when
 * "status" is true, and a network message when the status is false or absent, or when the request
 * fails.
 */
package com.tormelia.discover.circle;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class CollectCallback implements JSONCallBack {
    final CircleActivity activity;

    CollectCallback(CircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object response) {
        // Any response that is not a JSONObject throws ClassCastException here.
        handleCollectResult((JSONObject)response);
    }
    
    public void handleCollectResult(JSONObject result) {
    	AppLog.info(CircleActivity.TAG, "----addCollect:" + result);
        boolean status = result.optBoolean("status", false);
        if (status) {
            // 提供反馈, 已加入收藏
            ToastUtil.showToast(activity.getContext(), "已收藏");
        } else {
            // 出错了
            ToastUtil.showToast(activity.getContext(),"网络不给力, 请稍后再试~");
        }
    }

    @Override
    public void error(Exception e) { 
    	ToastUtil.showToast(activity.getContext(),"网络不给力,请稍后再试~");
    }
}
