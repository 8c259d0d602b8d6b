/*
 * Measures the view so its height follows the drawable's aspect ratio at the given width, capped
 * at twice the width; with no drawable the default ImageView measuring applies.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AdaptiveImageView extends ImageView {

	public AdaptiveImageView(Context context) {
		super(context);
	}

	public AdaptiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptiveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(getDrawable() == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Height is the width scaled by intrinsic height over intrinsic width; a 400 px width with
		// a 100x300 drawable gives 1200, which the cap below cuts to 800.
		int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
		if(height > width * 2) {
			height = width * 2;
		}
		setMeasuredDimension(width, height);
	}
	
}
