/*
 * Closes the activity's open popup on any touch and clears the reference, so later touches skip
 * the check.
 */
package com.tormelia.dest;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DestDetailTouchListener implements View.OnTouchListener {

    final DestDetailActivity activity;

    DestDetailTouchListener(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is reported to the instrumentation agent before any handling.
        NBSEventTrace.onTouchEvent(v, event);
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
            activity.popupWindow = null;
        }
        // Returning false leaves the event unconsumed, so the view still gets its normal touch
        // handling.
        return false;
    }

}
