/*
 * Handles the server reply to a follow request sent from SpaceHomeActivity. A reply counts as
 * success only when it is non-null and its "status" flag is true. On success it raises the fans
 * count in the shared userMap, refreshes the fans label, and saves the new relation through
 * UserDao. On failure or a network error it shows the server's "msg" or a fixed toast and puts the
 * follow button back.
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

final class FollowCallback implements JSONCallBack {

    final SpaceHomeActivity activity;

    FollowCallback(SpaceHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void response(Object result) {
        handleFollowResult((JSONObject) result);
    }

    public void handleFollowResult(JSONObject result){
        AppLog.info("SpaceHomeActivity", "----添加关注:请求结果:" + result);
        if (result != null && result.optBoolean("status")) {
            ToastUtil.showToast(activity.context, "关注成功");
            // The cast unboxes the value, so a missing or non-Long "fansN" entry throws here,
            // before the relation is changed.
            long fansN = (Long) activity.userMap.get("fansN");
            fansN++;
            activity.userMap.put("fansN", fansN);
            if (activity.fansView != null) {
                activity.fansView.setText("粉丝" + (activity.userMap.get("fansN") == null ? "" : activity.userMap.get("fansN")));
            }

            //更新数据库
            int relation;
            // A stored relation of 1 becomes 3, and any other value becomes 2; for example, 0
            // gives 2. UnfollowCallback reverses this by mapping 3 back to 1 and everything else
            // to 0.
            if (ValueUtil.toInteger(activity.userMap.get("relation")) == 1) {
                relation = 3;
            } else {
                relation = 2;
            }
            activity.userMap.put("relation", relation);
            // A new UserDao is built for each reply from myUserId, and the row it updates is the
            // one for the viewed user's "user_id" in userMap.
            UserDao userDao = new UserDao(activity.myUserId);
            userDao.updateRelation(ValueUtil.toTrimmedString(activity.userMap.get("user_id")), relation);
        } else {

            String msg = "";
            if (result != null) {
                msg = result.optString("msg");

            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(activity.context, msg);
            } else {
                ToastUtil.showToast(activity.context, "操作失败~");
            }

            // Shows the follow button and hides the unfollow one, so the screen again offers to
            // follow this user.
            activity.addFellowLayout.setVisibility(View.VISIBLE);
            activity.cancelFellowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void error(Exception e) {
        // A network failure gets the same button reset as a failed reply, but with a fixed message
        // instead of the server's "msg".
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
        activity.addFellowLayout.setVisibility(View.VISIBLE);
        activity.cancelFellowLayout.setVisibility(View.GONE);
    }

    
}
