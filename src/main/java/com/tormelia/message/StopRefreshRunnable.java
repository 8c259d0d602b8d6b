/*
 * When run, ends the pull-to-refresh state of the chat activity's list.
 */
package com.tormelia.message;

final class StopRefreshRunnable implements Runnable {
    final ChatActivity activity;

    StopRefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshListView.onRefreshComplete();
    }
}
