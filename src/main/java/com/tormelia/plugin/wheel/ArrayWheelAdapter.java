/*
 * Wheel adapter over a fixed array: the count is the array length, and each item's text is its
 * element's toString.
 */
package com.tormelia.plugin.wheel;

import android.content.Context;

/**
 * Items are the given objects, shown by their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			// getItem in the base class already blanks any index out of range, so this null is
			// seen only by direct callers.
			return null;
		}
		return items[index].toString();
	}
}
