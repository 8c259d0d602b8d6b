/*
 * On any touch of the view it is attached to, hides the chat activity's input panel. It returns
 * false, so the touch still reaches that view's normal handling.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    ChatTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        this.activity.hideInputPanel();
        return false;
    }
}
