package com.tormelia.my;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * Click handler for one blacklist row. A click asks the adapter's owning activity to unblock the
 * user at that row's position.
 */
final class BlackListItemClickListener implements android.view.View.OnClickListener {
    /**
     * Row index fixed when the listener is built and passed unchanged to unblockUser.
     */
    final int position;

    final BlackListActivity.BlackListAdapter adapter;

    BlackListItemClickListener(BlackListActivity.BlackListAdapter blacklistadapter, int i) {
        adapter = blacklistadapter;
        position = i;
    }

    @Override
    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);
        adapter.activity.unblockUser(position);
    }
}
