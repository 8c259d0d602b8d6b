/*
 * Touch listener that closes RegistCompleteActivity's avatar popup when it is showing and clears
 * the field, so later checks see null. It reports each touch to NBSEventTrace first and returns
 * false, so the touch is not consumed and the view still handles it.
 */
package com.tormelia.account.register;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DismissPopupTouchListener implements View.OnTouchListener {
    final RegistCompleteActivity activity;

    DismissPopupTouchListener(RegistCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        if (activity.avatarPopup != null && activity.avatarPopup.isShowing()) {
            activity.avatarPopup.dismiss();
            activity.avatarPopup = null;
        }
        return false;
    }
}
