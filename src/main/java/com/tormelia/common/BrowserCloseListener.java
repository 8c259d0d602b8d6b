/*
 * Records a click with NBS tracing, then finishes the activity that shows the adapter's pages.
 */
package com.tormelia.common;

import android.app.Activity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * @Description: 浏览的view的点击关闭事件
 */
final class BrowserCloseListener implements View.OnClickListener {
    /**
     * Its context must be an Activity, else onClick throws ClassCastException.
     */
    final ImageBrowserAdapter adapter;

    BrowserCloseListener(ImageBrowserAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        ((Activity)adapter.context).finish();
    }
}
