package com.tormelia.plugin;

import android.animation.TypeEvaluator;

/**
 * A slide that runs past its end value by the set distance and comes back: the first 80% of the
 * time moves to end + distance (in the direction of travel), the rest settles on end.
 */
public class SlideEvaluator implements TypeEvaluator<Float> {
	private float distance;

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float start = startValue;
		float end = endValue;
		float over = end + Math.signum(end - start) * distance;
		if (fraction < 0.8f) {
			return start + (over - start) * (fraction / 0.8f);
		}
		return over + (end - over) * ((fraction - 0.8f) / 0.2f);
	}
}
