/*
 * Opens the soft keyboard for the comment input of the company detail screen and gives that input
 * focus.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.util.KeyboardUtils;

final class ShowKeyboardRunnable implements Runnable {
	final CompanyDetailActivity activity;

	ShowKeyboardRunnable(CompanyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		KeyboardUtils.showSoftKeyboard(this.activity.commentInput, this.activity.context);
		this.activity.commentInput.requestFocus();
	}
}
