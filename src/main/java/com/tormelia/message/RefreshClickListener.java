/*
 * Click listener that restarts a refresh of FellowLoveFmt's list from the top. It ends any refresh
 * in progress, sets pulling from the start, then starts refreshing in code.
 */
package com.tormelia.message;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class RefreshClickListener
    implements android.view.View.OnClickListener
{

    RefreshClickListener(FellowLoveFmt fellowlovefmt)
    {
        fragment = fellowlovefmt;
    }

    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);
        fragment.refreshList.onRefreshComplete();
        // The mode is set before setRefreshing, so the refresh starts from the top whatever mode
        // the list had before.
        fragment.refreshList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        fragment.refreshList.setRefreshing(true);
    }

    final FellowLoveFmt fragment;
}
