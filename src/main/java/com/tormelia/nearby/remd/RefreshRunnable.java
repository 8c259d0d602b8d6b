/*
 * Posted by SendRemdCallBack to call the list fragment's refreshList after a delay.
 */
package com.tormelia.nearby.remd;

final class RefreshRunnable implements Runnable {
	final SendRemdCallBack parent;

	RefreshRunnable(SendRemdCallBack callBack){
		super();
		parent = callBack;
	}
	@Override
	public void run() {
		parent.listFmt.refreshList();
	}
}
