package com.tormelia.message;

import android.widget.ListView;

/**
 * Identical to ListBottomScrollRunnable; either can be posted to move the chat list to its end.
 */
final class ListBottomScrollTask implements Runnable {
    final ChatActivity activity;

    ListBottomScrollTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ListView) this.activity.refreshListView.getRefreshableView()).setSelection(((ListView) this.activity.refreshListView.getRefreshableView()).getCount() - 1);
    }
}
