/*
 * Closes the album popup on any touch of its root view and nulls the activity's reference, so the
 * next title tap builds a fresh popup. It returns false, so the touch is not consumed.
 */
package com.tormelia.common.choosephotos;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class BucketPopupTouchListener implements View.OnTouchListener {
	final ChoosePhotosActivity activity;

	BucketPopupTouchListener(ChoosePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		if (activity.bucketPopup != null && activity.bucketPopup.isShowing()) {
			activity.bucketPopup.dismiss();
			activity.bucketPopup = null;
		}
		return false;
	}
}
