/*
 * Posted by SendRemdCallBack after a successful post flagged shareQQ, to call shareQQ.
 */
package com.tormelia.nearby.remd;

final class ShareQQRunnable implements Runnable {
	final SendRemdCallBack parent;

	ShareQQRunnable(SendRemdCallBack callBack){
		super();
		parent = callBack;
	}
	@Override
	public void run() {
		parent.listFmt.shareQQ();
	}
}
