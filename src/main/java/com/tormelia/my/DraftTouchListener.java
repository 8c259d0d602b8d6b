/*
 * Touch handler for the draft screen. If the popup window is showing, it closes it and drops the
 * activity's reference, and the touch is never consumed.
 */
package com.tormelia.my;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DraftTouchListener implements android.view.View.OnTouchListener {
    final DraftActivity activity;

    DraftTouchListener(DraftActivity draftactivity) {
        activity = draftactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if(activity.popupWindow != null && activity.popupWindow.isShowing())
        {
            activity.popupWindow.dismiss();
            // Clearing the reference makes later touches skip the dismiss.
            activity.popupWindow = null;
        }
        // Returning false lets the touched view go on handling the event.
        return false;
    }
}
