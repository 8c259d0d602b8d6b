/*
 * Closes the add-picture popup on any touch of the watched view and clears the activity's
 * reference, so later checks see no popup.
 */
package com.tormelia.nearby.company;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class TouchDismissListener implements View.OnTouchListener {
	final CompanyWriteActivity activity;

	TouchDismissListener(CompanyWriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		NBSEventTrace.onTouchEvent(view, event);
		if(activity.addPicPopup != null && activity.addPicPopup.isShowing()) {
			activity.addPicPopup.dismiss();
			activity.addPicPopup = null;
		}

		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}
}
