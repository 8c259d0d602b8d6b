/*
 * Starts the guide screen from the owner's logo activity, then finishes that activity so back
 * navigation does not return to it.
 */
package com.tormelia.main;

import android.content.Intent;

import com.tormelia.account.GuideActivity;

final class GuideRunnable implements Runnable {
	final LogoHandlerCallback owner;

	GuideRunnable(LogoHandlerCallback callback) {
		this.owner = callback;
	}

	@Override
	public void run() {
		Intent intent = new Intent(owner.logoActivity, GuideActivity.class);
		owner.logoActivity.startActivity(intent);
		owner.logoActivity.finish();
	}
}
