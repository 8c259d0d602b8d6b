/*
 * Shows long toasts; the string methods skip a null context or null text, while showToastResource
 * passes its arguments straight to Toast.makeText.
 */
package com.tormelia.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void showToastResource(Context context, int text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
