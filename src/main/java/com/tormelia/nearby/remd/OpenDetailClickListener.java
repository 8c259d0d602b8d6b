/*
 * Opens the detail screen for the item at position, passing that item's map, which must be a
 * HashMap for the cast, and true as the last argument.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;

final class OpenDetailClickListener implements View.OnClickListener {
    final int position;
    final RemdListAdapter adapter;

    OpenDetailClickListener(RemdListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        RemdDetailActivity.launchWithMap(adapter.activity, (HashMap)adapter.items.get(position), Boolean.valueOf(true));
    }
}
