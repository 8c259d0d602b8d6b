/*
 * When run, scrolls the chat activity's list to its last item, using the inner list view's count
 * at that moment.
 */
package com.tormelia.message;

final class ListBottomScrollRunnable implements Runnable {
    final ChatActivity activity;

    ListBottomScrollRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshListView.getRefreshableView().setSelection(this.activity.refreshListView.getRefreshableView().getCount() - 1);
    }
}
