/*
 * Applies the reply to a follow request made from a user's space page. On a true "status", it
 * shows a success toast, adds one to the cached fan count and redraws the label. It also raises
 * the relation in the user map (1 becomes 3, anything else 2) and saves it through UserDao for the
 * viewer. On failure or a transport error, it shows a toast and puts the follow controls back.
 */
package com.tormelia.discover.nearuser;

import android.text.TextUtils;
import android.view.View;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

import org.json.JSONObject;

final class SpaceFollowCallback implements JSONCallBack {

    final SpaceNewActivity activity;

    SpaceFollowCallback(SpaceNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object result) {
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {

        AppLog.info("SpaceNewActivity", "----添加关注:请求结果:" + result);
        boolean status = false;
        if(result != null) {
            status = result.optBoolean("status");
        }
        if (status) {
            ToastUtil.showToast(activity.context, "关注成功");
            // fansN is read as a Long. For example, 12 becomes 13, and the label then reads "粉丝"
            // followed by 13.
            activity.userMap.put("fansN", (Long) activity.userMap.get("fansN") + 1L);
            activity.fansView.setText("粉丝" + (activity.userMap.get("fansN") == null ? "" : activity.userMap.get("fansN")));
            int relation;
            if (ValueUtil.asInteger(activity.userMap.get("relation")) == 1) {
                relation = 3;
            } else {
                relation = 2;
            }
            activity.userMap.put("relation", relation);
            // The local store keeps the same relation as the user map, so both agree after a
            // successful follow.
            new UserDao(activity.myUserId).updateRelation(ValueUtil.asString(activity.userMap.get("user_id")), relation);
        } else {
            String msg = "";
            if(result != null) {
                msg = result.optString("msg");
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(activity.context, msg);
            } else {
                ToastUtil.showToast(activity.context, "操作失败~");
            }
            // The follow control shows again and the unfollow control is hidden, so the page
            // offers following once more.
            activity.addFellowLayout.setVisibility(View.VISIBLE);
            activity.cancelFellowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void error(Exception e) {
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
        // Same restoring of the controls as for a failed status, so a lost reply also leaves
        // following available.
        activity.addFellowLayout.setVisibility(View.VISIBLE);
        activity.cancelFellowLayout.setVisibility(View.GONE);
    }
}
