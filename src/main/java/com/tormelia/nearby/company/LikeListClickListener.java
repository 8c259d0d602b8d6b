/*
 * Handles a tap on a like count in the company list. With no likes it only shows a toast;
 * otherwise it opens FellowListActivity for that company's likers, titled with the count.
 */
package com.tormelia.nearby.company;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.nearuser.FellowListActivity;

import java.util.Map;

final class LikeListClickListener implements View.OnClickListener {
    final CompanyListAdapter adapter;
    final int likeCount;
    final Map info;

    LikeListClickListener(CompanyListAdapter adapter, int i, Map map) {
        this.adapter = adapter;
        likeCount = i;
        info = map;
    }

    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        final Intent likeListIntent = new Intent(adapter.context, FellowListActivity.class);
        // A zero count only shows a toast and returns, so no list screen opens.
        if (likeCount == 0) {
            ToastUtil.showToast(adapter.context, "暂无点赞的人");
            return;
        }
        // For likeCount 3 the title reads 赞(3).
        final String title = new StringBuilder().append("赞(").append(likeCount).append(")")
            .toString();
        // The company is identified by the trimmed "id" entry of info, and type 4 is passed
        // alongside it.
        likeListIntent.putExtra("company_id", ValueUtil.toTrimmedString(info.get("id")));
        likeListIntent.putExtra("type", 4);
        likeListIntent.putExtra("title", title);
        adapter.context.startActivity(likeListIntent);
        // The slide transition needs an Activity, so it is skipped when the adapter's context is
        // some other Context.
        if (adapter.context instanceof Activity) ((Activity) adapter.context)
            .overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }
}
