/*
 * Runnable that passes its stored parameter map to the list fragment's addLocalItem when run.
 */
package com.tormelia.nearby.remd;

import java.util.HashMap;

final class ReloadRunnable implements Runnable {
	final RemdListFmt listFmt;
	final HashMap  params;

	ReloadRunnable(RemdListFmt fmt, HashMap map){
		super();
		listFmt = fmt;
		params = map;
	}
	@Override
	public void run() {
		listFmt.addLocalItem(params);
	}
}
