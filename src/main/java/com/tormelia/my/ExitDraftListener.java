/*
 * Dialog button handler that finishes the activity hosting the SaveDraftDialog, whichever button
 * was pressed.
 */
package com.tormelia.my;

import android.content.DialogInterface;

final class ExitDraftListener implements DialogInterface.OnClickListener {

	final SaveDraftDialog dialog;

	ExitDraftListener(SaveDraftDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getActivity().finish();
	}
}
