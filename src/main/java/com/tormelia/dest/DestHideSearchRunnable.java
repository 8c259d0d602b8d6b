/*
 * Hides the search bar and closes the soft keyboard tied to the search field.
 * DestShowSearchRunnable reverses both steps.
 */
package com.tormelia.dest;

import android.view.View;

import com.tormelia.common.util.KeyboardUtils;

final class DestHideSearchRunnable implements Runnable {

    final DestActivity activity;

    DestHideSearchRunnable(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftKeyboard(activity.searchEdit, activity.context);
    }

}
