/*
 * Cropping widget that stacks a zoomable image under a shaded crop overlay and gives both the same
 * horizontal padding so the frame matches the image. It returns the cropped bitmap.
 */
package com.tormelia.nearby.remd.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
	private ClipImageView imageView;
	private CropOverlayView overlayView;
	private int padding = 2;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageView = new ClipImageView(context);
		overlayView = new CropOverlayView(context);

		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

		this.addView(imageView, lp);
		// The overlay is added second so it draws on top of the image.
		this.addView(overlayView, lp);

		// The default of 2 dp becomes pixels here; for example, it becomes 6 px at a density of 3.
		padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding, getResources()
						.getDisplayMetrics());
		imageView.setHorizontalPadding(padding);
		overlayView.setHorizontalPadding(padding);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		// This takes pixels directly and, unlike the constructor's default, is not converted from
		// dp.
		this.padding = mHorizontalPadding;
		imageView.setHorizontalPadding(padding);
		overlayView.setHorizontalPadding(padding);
	}

	public Bitmap getClippedBitmap() {
		return imageView.clip();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.imageView.setImageBitmap(bitmap);
	}

}
