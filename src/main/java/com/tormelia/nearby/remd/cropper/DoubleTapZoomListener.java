/*
 * Handles double taps on the crop image: it zooms to the maximum scale around the tap point, or
 * returns to the initial scale once at the maximum.
 */
package com.tormelia.nearby.remd.cropper;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
    final ClipImageView imageView;

    DoubleTapZoomListener(ClipImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The isAutoScaling flag ignores double taps while an animation is pending, so a second
        // scale runnable isn't posted from here meanwhile.
        if (!imageView.isAutoScaling) {
            float x = event.getX();
            float y = event.getY();
            // Zoom in up to the maximum scale, otherwise return to the initial scale
            if (imageView.getScale() < ClipImageView.SCALE_MAX) {
                imageView.postDelayed(imageView.new AutoScaleRunnable(ClipImageView.SCALE_MAX, x, y), 16L);
                imageView.isAutoScaling = true;
            } else {
                imageView.postDelayed(imageView.new AutoScaleRunnable(imageView.initScale, x, y), 16L);
                imageView.isAutoScaling = true;
            }
        }
        // Returning true consumes the double tap, even when it is ignored.
        return true;
    }
}
