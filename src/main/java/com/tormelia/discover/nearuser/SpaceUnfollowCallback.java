/*
 * Applies the reply to an unfollow request made from a user's space page. On a true "status", it
 * shows a success toast, takes one off the cached fan count and redraws the label. It also lowers
 * the relation in the user map (3 becomes 1, anything else 0) and saves it through UserDao for the
 * viewer. A false status, null result or transport error shows a toast and puts the unfollow
 * controls back.
 */
package com.tormelia.discover.nearuser;

import android.view.View;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

import org.json.JSONObject;

final class SpaceUnfollowCallback implements JSONCallBack {

    final SpaceNewActivity activity;

    SpaceUnfollowCallback(SpaceNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object result) {
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {
        AppLog.info("SpaceNewActivity", "----取消关注:请求结果:" + result);
        boolean status = false;
        if(result != null) {
            status = result.optBoolean("status");
        }
        if (status) {
            ToastUtil.showToast(activity.context, "取消关注成功");
            // fansN is read as a Long. For example, 13 becomes 12, and the label then reads "粉丝"
            // followed by 12.
            activity.userMap.put("fansN", (Long) activity.userMap.get("fansN") - 1L);
            activity.fansView.setText("粉丝" + (activity.userMap.get("fansN") == null ? "" : activity.userMap.get("fansN")));

            int relation;
            if (ValueUtil.asInteger(activity.userMap.get("relation")) == 3) {
                relation = 1;
            } else {
                relation = 0;
            }
            activity.userMap.put("relation", relation);
            new UserDao(activity.myUserId).updateRelation(ValueUtil.asString(activity.userMap.get("user_id")), relation);
        } else {
            ToastUtil.showToast(activity.context, "请求失败,请稍后再试~");
            // The unfollow control shows again and the follow control is hidden, so the page still
            // offers unfollowing.
            activity.addFellowLayout.setVisibility(View.GONE);
            activity.cancelFellowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
        // Same restoring of the controls as for a failed status, so a lost reply also leaves
        // unfollowing available.
        activity.addFellowLayout.setVisibility(View.GONE);
        activity.cancelFellowLayout.setVisibility(View.VISIBLE);
    }
}
