/*
 * Touch handler for the collection screen. If the popup window is open, it closes it and clears
 * the activity's reference, then lets the touch continue.
 */
package com.tormelia.my;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CollectTouchListener implements android.view.View.OnTouchListener {
    final CollectActivity activity;

    CollectTouchListener(CollectActivity collectactivity) {
        activity = collectactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if(activity.popupWindow != null && activity.popupWindow.isShowing())
        {
            activity.popupWindow.dismiss();
            // With the field nulled, a later touch finds no popup and does nothing.
            activity.popupWindow = null;
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
