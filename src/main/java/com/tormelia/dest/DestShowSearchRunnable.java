/*
 * Shows the search bar, opens the soft keyboard for the search field and gives the field focus.
 * DestHideSearchRunnable undoes the first two steps.
 */
package com.tormelia.dest;

import android.view.View;

import com.tormelia.common.util.KeyboardUtils;

final class DestShowSearchRunnable implements Runnable {

    final DestActivity activity;

    DestShowSearchRunnable(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.showSoftKeyboard(activity.searchEdit, activity.context);
        // The field is made focusable first so that requestFocus can succeed.
        activity.searchEdit.setFocusable(true);
        activity.searchEdit.requestFocus();
    }
}
