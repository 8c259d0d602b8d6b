package com.tormelia.common.slidingfinish;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.tormelia.common.BaseApplication;
import com.tormelia.storage.User;

/**
 * 右滑关闭的activity基类: a drag from the left edge to the right, over a third of the width,
 * finishes the activity. Subclasses set swipeEnabled before super.onCreate to turn it off.
 */
public class SwipeBackActivity extends Activity {
    protected boolean swipeEnabled = true;
    private final SwipeTracker tracker = new SwipeTracker();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return swipeEnabled && tracker.finished(this, ev) || super.dispatchTouchEvent(ev);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public BaseApplication getApp() {
        return (BaseApplication) getApplication();
    }

    public BaseApplication getBaseApplication() {
        return getApp();
    }

    public BaseApplication getSession() {
        return getApp();
    }

    public User getCurrentUser() {
        return BaseApplication.getCurrentUser();
    }

    /** Follows one touch sequence: down near the left edge, up far enough to the right finishes. */
    static class SwipeTracker {
        private float downX = -1;

        boolean finished(Activity activity, MotionEvent ev) {
            int width = activity.getWindow().getDecorView().getWidth();
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() < width / 10f ? ev.getX() : -1;
                return false;
            case MotionEvent.ACTION_UP:
                boolean far = downX >= 0 && ev.getX() - downX > width / 3f;
                downX = -1;
                if (far) {
                    activity.finish();
                }
                return far;
            default:
                return false;
            }
        }
    }
}
