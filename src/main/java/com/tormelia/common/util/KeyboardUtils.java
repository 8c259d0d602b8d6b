/*
 * Soft-keyboard, clipboard and layout-height helpers for activities that lay out around the input
 * method. getKeyboardHeight prefers a height saved in preferences and otherwise measures it from
 * the window's visible frame, saving a plausible result for later calls. adjustLayoutHeight and
 * resetLayoutHeight shrink a RelativeLayout down to the top of an input bar and then restore it.
 */
package com.tormelia.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormelia.common.AppLog;

public class KeyboardUtils {
	public static void showSoftKeyboard(EditText editText, Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 2);
		inputMethodManager.toggleSoftInput(2, 1);
	}

	public static void hideSoftKeyboard(EditText editText, Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = editText.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// A toast confirms the copy after the text is set.
		clipboardManager.setText(text);
		ToastUtil.showToast(context, "已复制");
	}


	@SuppressWarnings("deprecation")
	public static int getKeyboardHeight(Activity activity) {

		int i = 0;
		// A saved value other than 0 is returned without measuring.
		i = getSavedKeyboardHeight(activity);
		if (i == 0) {
			// Keyboard height is the screen height minus the visible frame's top and its height;
			// for example 1920 - 60 - 1100 gives 760, which is saved.
			i = DensityUtils.getScreenHeight(activity)
					- getStatusBarHeight(activity)
					- getVisibleHeight(activity);
			AppLog.debug("getKeyboardHeight", "screen="
					+ DensityUtils.getScreenHeight(activity) + ",status="
					+ getStatusBarHeight(activity) + ",app="
					+ getVisibleHeight(activity));

			AppLog.debug("getKeyboardHeight", "paramActivity:" + activity);


			// Results below 100 are treated as a failed measurement and not saved; the re-read
			// saved value is then what is returned, 0 if nothing was ever stored.
			if (i < 100) {
				AppLog.debug("getKeyboardHeight", "获取键盘高度出错"
						+ "height=" + i);
				i = getSavedKeyboardHeight(activity);
			} else {
				saveKeyboardHeight(activity, i);
			}
		}
		return i;
	}

	public static void saveKeyboardHeight(Context context,
			int height) {
		PrefsUtil.putInt2(context, "default_softkeyboard_height",
				height);
	}

	public static int getSavedKeyboardHeight(Context context) {
		return PrefsUtil.getInt2(context, "default_softkeyboard_height", 0);
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is used as the status bar height.
		return rect.top;
	}

	public static int getVisibleHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		return rect.height();
	}

	public static void adjustLayoutHeight(RelativeLayout layout,
			LinearLayout inputLayout) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		AppLog.debug("KeyboardUtils", "EmoteInput top="
				+ inputLayout.getTop());


		int top=inputLayout.getTop();
		// The height is changed only when the bar's top lies strictly between 100 and 1800, so a
		// layout that is not yet measured, where top is 0, is left alone.
		if (top > 100 && top < 1800 ) {
			layoutParams.height = inputLayout.getTop();
			layout.setLayoutParams(layoutParams);
		}

	}

	public static void resetLayoutHeight(RelativeLayout layout) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		// -1 is the value of LayoutParams.MATCH_PARENT, so the layout fills its parent again.
		layoutParams.height = -1;
		layout.setLayoutParams(layoutParams);
	}
}
