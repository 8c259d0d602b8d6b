/*
 * Touch listener for UnFlwChatActivity. It passes the touch to the tracing hook, then dismisses
 * popupWindow if it is showing and sets it to null.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class UnFlwChatDismissTouchListener
    implements android.view.View.OnTouchListener
{

    UnFlwChatDismissTouchListener(UnFlwChatActivity unflwchatactivity)
    {
        activity = unflwchatactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if (activity.popupWindow != null && activity.popupWindow.isShowing())
        {
            activity.popupWindow.dismiss();
            // With the field cleared, later touches skip the dismiss until a popup is set again.
            activity.popupWindow = null;
        }
        // false keeps the touch flowing to the view.
        return false;
    }

    final UnFlwChatActivity activity;
}
