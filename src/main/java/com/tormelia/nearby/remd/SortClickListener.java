/*
 * Opens the sort window anchored to the tapped view, but only when the adapter's activity is a
 * NearByActivity. With any other host, or with no activity, the tap does nothing.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.nearby.NearByActivity;

final class SortClickListener implements View.OnClickListener {
    final RemdListAdapter adapter;

    SortClickListener(RemdListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if(this.adapter.activity != null && this.adapter.activity instanceof NearByActivity) {
            NearByActivity activity = (NearByActivity)this.adapter.activity;
            activity.showSortWindow(v);
        }

    }
}
