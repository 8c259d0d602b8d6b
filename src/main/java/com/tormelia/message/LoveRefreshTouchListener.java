/*
 * Touch listener that passes each touch to the tracing hook, then calls LoveMeFmt.handleTouch, and
 * returns false so the view still handles the touch.
 */
package com.tormelia.message;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class LoveRefreshTouchListener
    implements android.view.View.OnTouchListener
{

    LoveRefreshTouchListener(LoveMeFmt lovemefmt)
    {
        fragment = lovemefmt;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        fragment.handleTouch();
        return false;
    }

    final LoveMeFmt fragment;
}
