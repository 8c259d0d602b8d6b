/*
 * Scroll listener installed on GroupListView that records the first visible item, refreshes the
 * pinned title view when there is one, and passes both scroll callbacks on to the owner's own
 * listener if set.
 */
package com.tormelia.account.register;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final GroupListView owner;

    ListScrollListener(GroupListView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (owner.onScrollListener != null) {
            owner.onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        owner.firstVisibleItem = firstVisibleItem;
        // The title is refreshed on every scroll callback, before the owner's listener sees the
        // event.
        if (owner.titleView != null) {
            owner.refreshTitle();
        }

        if (owner.onScrollListener != null) {
            owner.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


}
