/*
 * Handles the server reply to deleting the recommendation identified by remdId. On success it
 * shows a toast, removes that item's locally stored loves and comments for the current user, and
 * leaves the detail screen. On failure or a network error it only shows a toast.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.LoveDao;

import org.json.JSONObject;

final class DeleteCallback implements JSONCallBack {
    final RemdDetailActivity activity;
    final String remdId;

    DeleteCallback(RemdDetailActivity activity, String remdId) {
        this.activity = activity;
        this.remdId = remdId;
    }

    @Override
    public void response(Object obj) {
        response((JSONObject) obj);
    }

    public void response(JSONObject response) {
        AppLog.info("RemdDetailActivity", "----sendRemd的response结果:" + response);
        // optBoolean with a false default makes a missing or non-boolean status count as failure.
        if (response.optBoolean("status", false)) {
            ToastUtil.showToast(activity.context, "删除成功");
            new LoveDao(activity.user.getUserId()).deleteLovesByObj(remdId);
            new CommentDao(activity.user.getUserId()).deleteByObjId(remdId);
            activity.onBackPressed();
        } else {
            ToastUtil.showToast(activity.context, "删除失败~");
        }
    }

    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,删除不成功,请稍后再试~");
    }
}
