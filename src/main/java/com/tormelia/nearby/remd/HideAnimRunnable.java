/*
 * Slides the target view down by animating translationY from 0 to 600 over 200 ms through a
 * SlideEvaluator with distance 100. It then attaches a HideAnimatorListener that is handed this
 * runnable. ShowAnimRunnable plays the reverse slide.
 */
package com.tormelia.nearby.remd;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.tormelia.plugin.SlideEvaluator;

final class HideAnimRunnable implements Runnable {
	final RemdTypeActivity activity;
	final View  view;

	HideAnimRunnable(RemdTypeActivity owner, View target){
		super();
		activity = owner;
		view = target;
	}
	@Override
	public void run() {
			view.setVisibility(View.VISIBLE);
			//注意：translationYfrom->to是说屏幕的上头是0,下方是height，
			ValueAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0,600});
			animator.setDuration(200);
			SlideEvaluator evaluator = new SlideEvaluator();
			evaluator.setDistance(100);
			animator.setEvaluator(evaluator);
			animator.start();
			animator.addListener(new HideAnimatorListener(this));
	}
}
