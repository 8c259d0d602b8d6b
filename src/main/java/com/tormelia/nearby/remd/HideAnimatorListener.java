/*
 * Hides the view held by the given HideAnimRunnable and finishes its activity when the animation
 * ends, while the start, cancel and repeat callbacks do nothing.
 */
package com.tormelia.nearby.remd;

import android.animation.Animator;
import android.view.View;

/**
 * Ends the type chooser once its panel has slid down.
 */
final class HideAnimatorListener implements Animator.AnimatorListener {
	final HideAnimRunnable runnable;

	HideAnimatorListener(HideAnimRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		runnable.view.setVisibility(View.GONE);
		runnable.activity.finish();
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
