/*
 * Closes the fragment's popup window on any touch of the view it is attached to, then clears the
 * reference so a later touch does not dismiss it again. Returning false lets the touch still reach
 * the view's normal handling.
 */
package com.tormelia.nearby.remd;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DismissPopupTouchListener implements View.OnTouchListener {
    final RemdListFmt fragment;

    DismissPopupTouchListener(RemdListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        if(this.fragment.popupWindow != null && this.fragment.popupWindow.isShowing()) {
            this.fragment.popupWindow.dismiss();
            this.fragment.popupWindow = null;
        }

        return false;
    }
}
