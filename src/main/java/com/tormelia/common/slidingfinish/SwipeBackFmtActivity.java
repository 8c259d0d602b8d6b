/*
 * FragmentActivity base that finishes on a right swipe starting at the left edge, using
 * SwipeBackActivity's tracker.
 */
package com.tormelia.common.slidingfinish;

import android.view.MotionEvent;

import com.tormelia.common.BaseFragmentActivity;

/**
 * 右滑关闭的FragmentActivity基类, with the same edge swipe as SwipeBackActivity.
 */
public class SwipeBackFmtActivity extends BaseFragmentActivity {
    protected boolean swipeEnabled = true;
    private final SwipeBackActivity.SwipeTracker tracker = new SwipeBackActivity.SwipeTracker();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finishing swipe consumes its event; with swipeEnabled false the tracker is skipped.
        return swipeEnabled && tracker.finished(this, ev) || super.dispatchTouchEvent(ev);
    }
}
