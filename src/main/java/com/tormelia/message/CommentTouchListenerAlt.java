package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CommentTouchListenerAlt
    implements android.view.View.OnTouchListener
{

    CommentTouchListenerAlt(CommActivity commactivity)
    {
        activity = commactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        activity.dismissPopup();
        // Returning false leaves the event unconsumed; dismissing the popup is only a side effect.
        return false;
    }

    final CommActivity activity;
}
