/*
 * Turns the reply to an unfollow request from the fellow list into feedback. A true "status" shows
 * a success toast and redraws the list adapter. A false or missing status, or a null result, shows
 * a retry toast. A transport error logs the exception message and shows a network-problem toast.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class FellowUnfollowCallback implements JSONCallBack {

    final FellowListActivity activity;

    FellowUnfollowCallback(FellowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object result) {
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {

        AppLog.info("FellowListActivity", "----取消关注:请求结果:" + result);
        boolean status = false;
        if(result != null) {
            status = result.optBoolean("status");
        }
        if (status) {
            ToastUtil.showToast(activity.context, "取消关注成功");
            // FollowConfirmDialogListener already changed the row's relation, so only a redraw is
            // needed here.
            activity.adapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToast(activity.context, "请求失败,请稍后再试~");
        }
    }

    @Override
    public void error(Exception e) {
        Log.e("FellowListActivity", String.valueOf(e.getMessage()));
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }

}
