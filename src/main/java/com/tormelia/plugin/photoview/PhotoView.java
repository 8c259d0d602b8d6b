/*
 * Shows a photo that zooms through the view's own scaleX/scaleY and pans through its translation,
 * not through an image matrix. Both detectors see every touch, and every zoom goes through zoomTo,
 * which clamps the scale to 1..3 and keeps the translation inside the range where the scaled view
 * still fills its bounds. onTouchEvent also stops the parent from taking the touch while zoomed.
 */
package com.tormelia.plugin.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for full-screen photos: pinch zooms (1x to 3x), a drag pans the zoomed photo, a
 * double tap zooms back out and a single tap counts as a click.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	/**
	 * Current zoom. zoomTo keeps it within 1..MAX_SCALE.
	 */
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(scale * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a tap that isn't the start of a double tap reaches here; performClick then
				// runs any OnClickListener.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles between 1x and 2x.
				zoomTo(scale > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x nothing pans, so the scroll is left unhandled.
				if (scale <= 1f) {
					return false;
				}
				// Scaling about the view centre pushes each edge out by width * (scale - 1) / 2.
				// Example: width 1080 at 2x gives ±540.
				float maxX = getWidth() * (scale - 1) / 2;
				float maxY = getHeight() * (scale - 1) / 2;
				// distanceX is the previous position minus the new one, so it is subtracted to
				// follow the finger.
				setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
				setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
				return true;
			}
		});
	}

	private void zoomTo(float newScale) {
		scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		setScaleX(scale);
		setScaleY(scale);
		if (scale == 1f) {
			// Back at 1x the photo is recentred.
			setTranslationX(0);
			setTranslationY(0);
		} else {
			float maxX = getWidth() * (scale - 1) / 2;
			float maxY = getHeight() * (scale - 1) / 2;
			// Zooming out narrows the allowed range (at 1080 wide, 3x allows ±1080 but 2x only
			// ±540), so the translation is clamped again.
			setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
			setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, the parent (a pager) leaves the drag to this view.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
