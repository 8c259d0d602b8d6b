/*
 * Touch listener that asks the CommentFmt to hide its input on every touch, then returns false so
 * the touch still reaches the view's normal handling.
 */
package com.tormelia.nearby.remd;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class TouchHideListener implements View.OnTouchListener {
    final CommentFmt fmt;

    TouchHideListener(CommentFmt fmt) {
        this.fmt = fmt;
    }

    @Override
    public  boolean onTouch( View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        fmt.hideInput();
        return false;
    }
}
