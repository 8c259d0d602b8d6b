package com.tormelia.nearby.remd;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.nearuser.FellowListActivity;

import java.util.Map;

/**
 * 点击点赞列表区域
 *
 */
final class LoveCountClickListener implements View.OnClickListener {
    final RemdListAdapter adapter;
    /**
     * Snapshot of love_n taken when the row was bound; it is not refreshed by later likes until
     * the row is bound again.
     */
    final int loveCount;
    final Map item;

    LoveCountClickListener(RemdListAdapter adapter,int loveCount, Map item) {
        this.adapter = adapter;
        this.loveCount = loveCount;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (loveCount == 0) {
            ToastUtil.show(adapter.context, "暂无点赞的人");
        } else {
            // The post id goes in as remd_id along with type 1, and the title embeds the count, so
            // a count of 5 yields the title 赞(5).
            Intent i = new Intent(adapter.context, FellowListActivity.class);
            String title = "赞(" + loveCount + ")";
            i.putExtra("remd_id", ValueUtil.getString(item.get("id")));
            i.putExtra("type", 1);
            i.putExtra("title", title);
            adapter.activity.startActivity(i);
            adapter.activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        }
    }
}
