/*
 * Wheel adapter for the inclusive range minValue..maxValue, with an optional label after each
 * number.
 */
package com.tormelia.plugin.wheel;

import android.content.Context;

/**
 * Items are the numbers minValue..maxValue, each followed by the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Example: minValue 2000, index 5 and label "y" give "2005y"; with no label, "2005".
		return label == null ? String.valueOf(minValue + index) : (minValue + index) + label;
	}
}
