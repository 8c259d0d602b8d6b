/*
 * Builds a progress dialog by looking up the "CommonDialog" style and the "common_progress_dialog"
 * layout by name through the imported resource helper. It returns null when either id is not
 * positive. The show and dismiss helpers accept null and act only when the visible state would
 * change.
 */
package com.tormelia.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.mob.tools.utils.R;

public class DialogHelper {
	public static final Dialog createDialog(Context context) {
		int dialogTheme = R.getStyleRes(context, "CommonDialog");
		if (dialogTheme > 0) {
			Dialog dialog = new Dialog(context, dialogTheme);
			int layoutId = R.getLayoutRes(context, "common_progress_dialog");
			if (layoutId > 0) {
				dialog.setContentView(layoutId);
				return dialog;
			}
		}
		return null;
	}

	public static void showDialog(Dialog dialog) {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
