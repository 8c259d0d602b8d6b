/*
 * Asks, when the user leaves an edit, whether to keep a draft. The positive button goes to
 * SaveDraftConfirmListener and the negative one to ExitDraftListener, each given this fragment.
 */
package com.tormelia.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 退出编辑时询问是否保存草稿; 宿主Activity须实现SaveDraftCallback
 */
public class SaveDraftDialog extends DialogFragment {

	public interface SaveDraftCallback {
		void onSaveDraft();
	}

	/**
	 * The empty public constructor lets the framework recreate the fragment.
	 */
	public SaveDraftDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("是否保存为草稿？")
				.setPositiveButton("保存", new SaveDraftConfirmListener(this))
				.setNegativeButton("不保存", new ExitDraftListener(this))
				.create();
	}
}
