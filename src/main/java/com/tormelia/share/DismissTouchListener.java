/*
 * Closes the share popup when a touch reaches its root view and clears the owner's popupWindow
 * field. Afterwards the SharePopupWindow holds null and cannot show that popup again.
 */
package com.tormelia.share;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DismissTouchListener implements View.OnTouchListener {
    final SharePopupWindow popupWindow;

    DismissTouchListener(SharePopupWindow sharePopupWindow) {
        popupWindow = sharePopupWindow;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        NBSEventTrace.onTouchEvent(view, motionEvent);
        if(popupWindow.popupWindow != null && popupWindow.popupWindow.isShowing()){
            popupWindow.popupWindow.dismiss();
            popupWindow.popupWindow = null;
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
