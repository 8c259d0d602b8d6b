/*
 * Handles the reply to an unfollow request from SpaceHomeActivity. On success (a non-null reply
 * with a true "status") it lowers fansN, refreshes the fans label, lowers the relation and saves
 * it through UserDao. On failure or a network error it shows a fixed toast and brings back the
 * unfollow button.
 */
package com.tormelia.discover.nearuser;

import android.view.View;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

import org.json.JSONObject;

final class UnfollowCallback implements JSONCallBack {

    final SpaceHomeActivity activity;

    UnfollowCallback(SpaceHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(Object result) {
        handleUnfollowResult((JSONObject) result);

    }

    public void handleUnfollowResult(JSONObject result) {
        AppLog.info("SpaceHomeActivity", "----取消关注:请求结果:" + result);
        if (result != null && result.optBoolean("status")) {
            ToastUtil.showToast(activity.context, "取消关注成功");
            // As in FollowCallback, the unboxing cast throws if "fansN" is missing, before the
            // relation is changed.
            long fansN = (Long) activity.userMap.get("fansN");
            fansN--;
            activity.userMap.put("fansN", fansN);
            if (activity.fansView != null) {
                activity.fansView.setText("粉丝" + (activity.userMap.get("fansN") == null ? "" : activity.userMap.get("fansN")));
            }
            // A relation of 3 drops to 1, and any other value becomes 0, the reverse of
            // FollowCallback's 1 to 3 and otherwise 2.
            int relation = 0;
            if (ValueUtil.toInteger(activity.userMap.get("relation")) == 3) {
                relation = 1;
            }
            activity.userMap.put("relation", relation);
            //更新数据库
            UserDao userDao = new UserDao(activity.myUserId);
            userDao.updateRelation(ValueUtil.toTrimmedString(activity.userMap.get("user_id")), relation);
        } else {
            ToastUtil.showToast(activity.context, "请求失败,请稍后再试~");
            // Hides the follow button and shows the unfollow one, the reverse of FollowCallback's
            // failure reset, so the user still appears followed.
            activity.addFellowLayout.setVisibility(View.GONE);
            activity.cancelFellowLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void error(Exception e) {
        // A network error resets the buttons the same way as a failed reply.
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
        activity.addFellowLayout.setVisibility(View.GONE);
        activity.cancelFellowLayout.setVisibility(View.VISIBLE);
    }
}
