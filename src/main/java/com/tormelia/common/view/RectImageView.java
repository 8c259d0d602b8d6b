/*
 * Lets WordImageButton measure as usual, then sets the height to the measured width, so a button
 * 120 px wide is also 120 px tall.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A square WordImageButton: its height follows its measured width.
 */
public class RectImageView extends WordImageButton {

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
