/*
 * Touch listener for LoveActivity. It passes the touch to the tracing hook, then dismisses
 * clearPopup if it is showing and clears the field.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class LoveDismissTouchListener
    implements android.view.View.OnTouchListener
{

    LoveDismissTouchListener(LoveActivity loveactivity)
    {
        activity = loveactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if (activity.clearPopup != null && activity.clearPopup.isShowing())
        {
            activity.clearPopup.dismiss();
            // Nulling the field makes the null check above skip the dismiss on later touches until
            // a popup is set again.
            activity.clearPopup = null;
        }
        // false lets the touch carry on to the view.
        return false;
    }

    final LoveActivity activity;
}
