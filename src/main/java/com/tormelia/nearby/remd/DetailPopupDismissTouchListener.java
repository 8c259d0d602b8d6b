/*
 * Closes the detail screen's popup window on any touch of the watched view.
 */
package com.tormelia.nearby.remd;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DetailPopupDismissTouchListener implements View.OnTouchListener {
    final RemdDetailActivity activity;

    DetailPopupDismissTouchListener(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        NBSEventTrace.onTouchEvent(view, event);
        if ((activity.popupWindow != null) && (activity.popupWindow.isShowing())) {
            activity.popupWindow.dismiss();
            // Clearing the field makes later touches skip the dismiss.
            activity.popupWindow = null;
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
