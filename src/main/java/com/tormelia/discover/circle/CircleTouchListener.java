/*
 * Closes the circle screen's popup menu on any touch of its content view and clears the reference.
 * Returning false lets the touch still reach child views such as the menu items.
 */
package com.tormelia.discover.circle;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CircleTouchListener implements View.OnTouchListener{
	final CircleActivity activity;
	CircleTouchListener(CircleActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		NBSEventTrace.onTouchEvent(view, event);
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.popupWindow.dismiss();
			activity.popupWindow = null;
		}
		return false;
	}
}
