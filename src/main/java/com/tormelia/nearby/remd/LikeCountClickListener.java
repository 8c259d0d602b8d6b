/*
 * Handles clicks on the like count of a recommendation. With zero likes it only shows a toast.
 * Otherwise it opens FellowListActivity with the recommendation id and a title built from the
 * count. The count is fixed when the listener is built, so it must be replaced whenever the
 * displayed count changes.
 */
package com.tormelia.nearby.remd;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.nearuser.FellowListActivity;

final class LikeCountClickListener implements View.OnClickListener {

    final RemdDetailActivity activity;
    final int likeCount;

    LikeCountClickListener(RemdDetailActivity activity, int likeCount) {
        this.activity=activity;
        this.likeCount = likeCount;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        //点赞人数为0
        if(likeCount == 0) {
            ToastUtil.showToast(activity.context,"暂无点赞的人");
        } else {
            //跳转到点赞的人列表
            Intent users = new Intent(activity.context, FellowListActivity.class);
            // For example, a likeCount of 5 gives the title "赞(5)".
            String title = "赞("+likeCount+")";
            // The id is read from activity.remdData, so the detail must be loaded before a click
            // with a nonzero count.
            users.putExtra("remd_id", ValueUtil.toTrimmedString(activity.remdData.get("id")));
            users.putExtra("type", 1);
            users.putExtra("title", title);
            activity.startActivity(users);
        }
    }
}
