/*
 * Runnable that, when run, calls onBackPressed on the RemdTypeActivity it was built with.
 */
package com.tormelia.nearby.remd;

final class BackPressedRunnable implements Runnable {
	final RemdTypeActivity activity;

	BackPressedRunnable(RemdTypeActivity owner){
		super();
		activity = owner;
	}
	@Override
	public void run() {
		activity.onBackPressed();
	}
}
