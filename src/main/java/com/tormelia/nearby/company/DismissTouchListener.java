/*
 * Closes the fragment's open popup on any touch and clears the reference. It then returns false,
 * so the touch still reaches the view's normal handling.
 */
package com.tormelia.nearby.company;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 触摸时关闭弹出窗。
 */
final class DismissTouchListener implements View.OnTouchListener {
    final CompanyListFmt fragment;

    DismissTouchListener(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        // The null check covers touches when no popup was shown or one was already closed.
        if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
        }
        return false;
    }

}
