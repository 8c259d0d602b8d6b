package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图的listener
 *
 */
final class ImageClickListener implements View.OnClickListener {
    /**
     * Opens the image browser with the big and small image lists of one item.
     */
    final RemdListAdapter adapter;
    final List imgBigs;
    final List imgSmalls;

    ImageClickListener(RemdListAdapter adapter,List imgBigs, List imgSmalls) {
        this.adapter = adapter;
        this.imgBigs = imgBigs;
        this.imgSmalls = imgSmalls;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // 点击大图
        ImageBrowserActivity.start(adapter.activity, (ArrayList) imgBigs,(ArrayList) imgSmalls);
    }
}
