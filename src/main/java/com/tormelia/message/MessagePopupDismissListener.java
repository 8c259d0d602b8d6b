/*
 * Touch listener for MessageActivity. It passes the touch to the tracing hook, then dismisses
 * menuWindow if it is showing and sets it to null.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class MessagePopupDismissListener
    implements android.view.View.OnTouchListener
{

    MessagePopupDismissListener(MessageActivity messageactivity)
    {
        activity = messageactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if (activity.menuWindow != null && activity.menuWindow.isShowing())
        {
            activity.menuWindow.dismiss();
            // With the field null, later touches skip the dismiss until a menu is shown again.
            activity.menuWindow = null;
        }
        // false lets the touch reach the view as usual.
        return false;
    }

    final MessageActivity activity;
}
