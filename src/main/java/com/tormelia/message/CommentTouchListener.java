/*
 * Touch listener that passes each touch to the tracing hook and then asks CommActivity to dismiss
 * its popup.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CommentTouchListener
    implements android.view.View.OnTouchListener
{

    CommentTouchListener(CommActivity commactivity)
    {
        activity = commactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        activity.dismissPopup();
        // Returning false leaves the touch unconsumed, so the view under it still scrolls or
        // clicks as usual.
        return false;
    }

    final CommActivity activity;
}
