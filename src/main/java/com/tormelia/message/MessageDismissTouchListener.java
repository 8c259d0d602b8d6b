/*
 * Touch listener for MessageActivity. It passes the touch to the tracing hook, then dismisses
 * moreWindow if it is showing and sets it to null.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class MessageDismissTouchListener
    implements android.view.View.OnTouchListener
{

    MessageDismissTouchListener(MessageActivity messageactivity)
    {
        activity = messageactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if (activity.moreWindow != null && activity.moreWindow.isShowing())
        {
            activity.moreWindow.dismiss();
            // Clearing the field makes later touches skip the dismiss until another window is set.
            activity.moreWindow = null;
        }
        // false leaves the touch for the view itself.
        return false;
    }

    final MessageActivity activity;
}
