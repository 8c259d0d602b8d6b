/*
 * Closes the activity's popup window on any touch of the view it is attached to, then clears the
 * reference. It returns false, so the touch is not consumed and the view still handles it.
 */
package com.tormelia.discover.nearuser;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class TouchDismissListener implements View.OnTouchListener {
    final SpaceNewActivity activity;

    TouchDismissListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
            // Cleared so later touches skip the dismiss until a new popup is assigned.
            activity.popupWindow = null;
        }
        return false;
    }
}
