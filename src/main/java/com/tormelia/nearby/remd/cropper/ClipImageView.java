/*
 * Shows a photo under a fixed crop frame (the view's width less horizontalPadding on each side,
 * 260dp high, centred) and lets the user zoom and pan it, then cuts that frame out. onLayout fits
 * the bitmap once so that it covers the frame. Pinch (onScale), one-finger drag (onTouchEvent) and
 * AutoScaleRunnable all change the one shared matrix, and each then calls keepFrameCovered to pull
 * the photo back over the frame. clip renders the view and crops the frame rectangle.
 */
package com.tormelia.nearby.remd.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo under the crop frame: fitted to cover the frame, zoomed by pinch or double tap and
 * moved by drag; clip() cuts the frame that CropOverlayView draws.
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Highest zoom, compared with the matrix's absolute X scale rather than with initScale.
	 */
	static float SCALE_MAX = 4.0F;
	/**
	 * Lowest zoom: the smallest scale at which the photo covers the frame, set in onLayout.
	 */
	float initScale = 1.0F;
	/**
	 * AutoScaleRunnable clears this once it reaches its target.
	 */
	boolean isAutoScaling;
	private int horizontalPadding;
	/**
	 * The fit runs once per bitmap, so later layouts don't undo the user's zoom.
	 */
	private boolean fitted;
	private float lastX, lastY;
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for reading the matrix, reused by getScale and keepFrameCovered.
	 */
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ClipImageView(Context context) {
		super(context);
		// With MATRIX, the drawable is drawn only through setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, new DoubleTapZoomListener(this));
	}

	public void setHorizontalPadding(int padding) {
		horizontalPadding = padding;
	}

	private int frameHeight() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, getResources().getDisplayMetrics());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing fitted and asking for layout makes onLayout fit the new bitmap.
		fitted = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (fitted || d == null || getWidth() == 0) return;
		fitted = true;
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The larger ratio wins so both sides cover the frame. Example: view 1080 wide, padding
		// 40, frame 780px, photo 2000x1500 gives max(0.5, 0.52) = 0.52, so the photo is 1040x780.
		initScale = Math.max((getWidth() - 2f * horizontalPadding) / dw, (float) frameHeight() / dh);
		matrix.reset();
		matrix.postScale(initScale, initScale);
		// Centring the scaled photo in the view also centres it on the frame.
		matrix.postTranslate((getWidth() - dw * initScale) / 2, (getHeight() - dh * initScale) / 2);
		setImageMatrix(matrix);
	}

	public float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		// Clamps to [initScale, SCALE_MAX]. Example: initScale 0.52, scale 2 and factor 3 give 6,
		// which is clamped to 4.
		float target = Math.max(initScale, Math.min(SCALE_MAX, getScale() * factor));
		// The factor is recomputed from the clamped target so that postScale lands exactly on it
		// (4 / 2 = 2 in that example).
		factor = target / getScale();
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepFrameCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) return true;
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning only with one finger and no pinch, so a pinch's moving focus doesn't also
			// drag the photo.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepFrameCovered();
			}
			// The position is updated even when not panning, so the first move after a pinch
			// doesn't jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	/** Moves the photo back so that it covers the whole frame. */
	void keepFrameCovered() {
		Drawable d = getDrawable();
		if (d == null) return;
		matrix.getValues(values);
		float s = values[Matrix.MSCALE_X], x = values[Matrix.MTRANS_X], y = values[Matrix.MTRANS_Y];
		float w = d.getIntrinsicWidth() * s, h = d.getIntrinsicHeight() * s;
		float left = horizontalPadding, right = getWidth() - horizontalPadding;
		float top = (getHeight() - frameHeight()) / 2f, bottom = top + frameHeight();
		// A gap at the left edge is closed first, then a gap at the right. Example: left 40 and x
		// 60 give dx -20.
		float dx = x > left ? left - x : (x + w < right ? right - x - w : 0);
		float dy = y > top ? top - y : (y + h < bottom ? bottom - y - h : 0);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** Cuts the frame: full width less the padding, 260dp high, centred. */
	public Bitmap clip() {
		int height = frameHeight();
		// Bitmap.createBitmap rejects a zero size, so clip needs a view that has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return Bitmap.createBitmap(bitmap, horizontalPadding, (getHeight() - height) / 2,
				getWidth() - 2 * horizontalPadding, height);
	}

	/** Steps the zoom towards targetScale around (x, y), one frame at a time. */
	class AutoScaleRunnable implements Runnable {
		final float targetScale, x, y;
		final float step;

		AutoScaleRunnable(float targetScale, float x, float y) {
			this.targetScale = targetScale;
			this.x = x;
			this.y = y;
			// The direction is fixed once: each frame zooms by 7% in or out.
			step = getScale() < targetScale ? 1.07F : 0.93F;
		}

		@Override
		public void run() {
			matrix.postScale(step, step, x, y);
			keepFrameCovered();
			float scale = getScale();
			// Example: from 1 to 2, eleven steps reach 1.07^11 ≈ 2.10, which passes the target and
			// ends the loop.
			if ((step > 1 && scale < targetScale) || (step < 1 && scale > targetScale)) {
				postDelayed(this, 16L);
			} else {
				// The final correction (2 / 2.10 ≈ 0.95 in that example) leaves the scale exactly
				// on targetScale.
				float last = targetScale / scale;
				matrix.postScale(last, last, x, y);
				keepFrameCovered();
				isAutoScaling = false;
			}
		}
	}
}
