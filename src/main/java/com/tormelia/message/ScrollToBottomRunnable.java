/*
 * Calls KeyboardUtils.getKeyboardHeight on the chat activity, then scrolls the list to its last
 * item using the current count.
 */
package com.tormelia.message;

import com.tormelia.common.util.KeyboardUtils;

final class ScrollToBottomRunnable implements Runnable {
    final ChatActivity activity;

    ScrollToBottomRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        KeyboardUtils.getKeyboardHeight(this.activity);
        this.activity.refreshListView.getRefreshableView().setSelection(this.activity.refreshListView.getRefreshableView().getCount() - 1);
    }
}
