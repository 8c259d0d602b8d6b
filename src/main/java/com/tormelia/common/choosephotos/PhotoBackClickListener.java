/*
 * Closes the given PhotoActivity when the back control is clicked, after passing the click to the
 * event tracer.
 */
package com.tormelia.common.choosephotos;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class PhotoBackClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	PhotoBackClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.finish();
	}
}
