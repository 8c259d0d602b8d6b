/*
 * Opens FellowListActivity with the people who liked the post shown in CompanyDetailActivity. It
 * passes the post id from activity.data, type 4, and a title built from the like count fixed at
 * construction.
 */
package com.tormelia.nearby.company;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.nearuser.FellowListActivity;

/**
 * 点赞用户列表
 */
final class LikedUsersClickListener implements android.view.View.OnClickListener {

    final int likeCount;
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        Intent intent = new Intent(activity.context, FellowListActivity.class);
        // 点赞人数为0，不启动Activity
        if(likeCount == 0) {
            ToastUtil.showToast(activity.context, "暂无点赞的人");
            return;
        } else {
            String title = "赞(" + likeCount + ")";
            intent.putExtra("company_id", ValueUtil.toTrimmedString(activity.data.get("id")));
            intent.putExtra("type", 4);
            intent.putExtra("title", title);
            activity.context.startActivity(intent);
        }
    }

    LikedUsersClickListener(CompanyDetailActivity activity, int likeCount) {
        super();
        this.activity = activity;
        this.likeCount = likeCount;
    }
    
}
