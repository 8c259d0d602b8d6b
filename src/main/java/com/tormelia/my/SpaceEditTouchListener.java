/*
 * Touch handler for the space edit screen. If the add-photo popup is showing, it closes it and
 * clears the activity's reference, and it never consumes the touch.
 */
package com.tormelia.my;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class SpaceEditTouchListener implements android.view.View.OnTouchListener {
    final SpaceEditActivity activity;

    SpaceEditTouchListener(SpaceEditActivity space_edit_activity) {
        activity = space_edit_activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        NBSEventTrace.onTouchEvent(view, motionevent);
        if(activity.addPicPopup != null && activity.addPicPopup.isShowing())
        {
            activity.addPicPopup.dismiss();
            // Once the field is null, later touches skip the dismiss.
            activity.addPicPopup = null;
        }
        // Returning false lets the view below handle the touch as usual.
        return false;
    }
}
