/*
 * Removes one destination from the activity's list when its delete control is clicked, then
 * refreshes the adapter.
 */
package com.tormelia.nearby.company;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class RemoveItemClickListener implements View.OnClickListener {
	final int position;
	final DestSettingActivity.DestSettingAdapter adapter;

	RemoveItemClickListener(DestSettingActivity.DestSettingAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// The position is fixed when the listener is created, so it names the intended item only
		// while the list is unchanged since then.
		adapter.activity.dests.remove(this.position);
		adapter.notifyDataSetChanged();
	}
}
