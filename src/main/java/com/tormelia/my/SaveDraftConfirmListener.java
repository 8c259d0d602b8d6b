/*
 * Dialog button handler that casts the dialog's host activity to SaveDraftCallback and calls
 * onSaveDraft, so a host lacking that interface throws ClassCastException.
 */
package com.tormelia.my;

import android.content.DialogInterface;

final class SaveDraftConfirmListener implements DialogInterface.OnClickListener {

	final SaveDraftDialog dialog;

	SaveDraftConfirmListener(SaveDraftDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((SaveDraftDialog.SaveDraftCallback) (this.dialog.getActivity())).onSaveDraft();
	}
}
