/*
 * Wraps a BroadcastReceiver that listens for one intent action on a given Context. Subclasses
 * supply onReceive, and register must come before unregister on the same Context.
 */
package com.tormelia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ActionReceiver extends BroadcastReceiver {

	protected Context context = null;
	protected ActionReceiver receiver;
	public final String action;

	public ActionReceiver(Context _context, String action) {
		context = _context;
		receiver = this;
		this.action = action;
	}

	/**
	 * Builds a filter that holds only this receiver's action. With a null context nothing is
	 * registered.
	 */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		if (context != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregister() {
		if (context != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
