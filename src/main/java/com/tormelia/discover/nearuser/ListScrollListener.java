/*
 * Starts the polling that keeps the activity's staticLayout in step with scrolling. Each onScroll
 * call posts a message to a ScrollPositionHandler 5 ms later. That handler keeps re-posting every
 * 5 ms while the offset from computeScrollY changes, and stores the last offset in
 * lastFirstVisible.
 */
package com.tormelia.discover.nearuser;

import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final SpaceNewActivity activity;
    final ListView listView;

    /**
     * Holds the last value from computeScrollY, not a list position; the handler stops polling
     * when the same value comes back.
     */
    int lastFirstVisible;

    /**
     * Message what value the handler checks, so it ignores any other message.
     */
    int scrollMessageWhat;
    Handler handler;

    ListScrollListener(SpaceNewActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;

        lastFirstVisible = 0;
        scrollMessageWhat = -9983761;
        handler = new ScrollPositionHandler(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("SpaceNewActivity", "onScroll,firstVisibleItem=" + firstVisibleItem + ",totalItemCount="+ totalItemCount);
        handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, view), 5);
    }
}
