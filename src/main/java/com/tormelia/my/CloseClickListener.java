/*
 * Closes the owning photo edit activity when its button is clicked, reporting the click to the
 * tracing agent first.
 */
package com.tormelia.my;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 关闭 按钮点击
 */
final class CloseClickListener implements View.OnClickListener {

    final PhotoFullEditActivity activity;

    CloseClickListener(PhotoFullEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // 销毁Activity
        activity.finish();
    }
}
