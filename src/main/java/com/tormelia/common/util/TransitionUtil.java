package com.tormelia.common.util;

/**
 * Stands where Activity.overridePendingTransition would follow startActivity. Having no
 * Activity, it cannot apply the animations, so the default transition is used.
 */
public class TransitionUtil {

	public static void overrideTransition(int animIn, int animOut) {
	}
}
