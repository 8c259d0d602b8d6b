/*
 * Posted after a successful post flagged shareWeixin; calls shareByType with 1, as share choice 1
 * does.
 */
package com.tormelia.nearby.remd;

final class ShareWeixinRunnable implements Runnable {
	final SendRemdCallBack parent;

	ShareWeixinRunnable(SendRemdCallBack callBack){
		super();
		parent = callBack;
	}
	@Override
	public void run() {
		RemdListFmt.shareByType(parent.listFmt, 1);
	}
}
