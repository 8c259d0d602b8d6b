/*
 * Click handler that passes the activity's originalSelection to SelectionManager.restore and only
 * then closes the activity, so the restore happens before the screen finishes.
 */
package com.tormelia.common.choosephotos;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ResultClickListener implements View.OnClickListener {
    final PhotoActivity activity;

    ResultClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View event) {
        NBSEventTrace.onClickEvent(event);
        SelectionManager.restore(this.activity.originalSelection, null);
        this.activity.finish();
    }
}
