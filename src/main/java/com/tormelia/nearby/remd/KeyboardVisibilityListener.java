/*
 * Tells the detail activity when a layout pass suggests the soft keyboard is open over the watched
 * view.
 */
package com.tormelia.nearby.remd;

import android.view.View;
import android.view.ViewTreeObserver;

import com.tormelia.common.AppLog;

final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RemdDetailActivity activity;
    final View watchedView;

    KeyboardVisibilityListener(RemdDetailActivity activity, View view) {
        this.activity = activity;
        this.watchedView = view;
    }

    @Override
    public void onGlobalLayout() {
        int heightDiff = watchedView.getRootView().getHeight() - watchedView.getHeight();
        AppLog.debug("RemdDetailActivity", "addOnGlobalLayoutListener = " + heightDiff);
        // A large height difference means the soft keyboard is covering the view
        if (heightDiff > 100) {
            // This fires on each layout pass while the gap exceeds 100 px, so repeated calls can
            // happen; for example, a root of 1920 minus a view of 1200 gives 720.
            activity.onKeyboardShown();
        }
    }
}
