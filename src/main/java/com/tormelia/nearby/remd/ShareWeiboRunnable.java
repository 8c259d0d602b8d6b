/*
 * Posted by SendRemdCallBack after a successful post flagged shareWeibo, to call shareWeibo.
 */
package com.tormelia.nearby.remd;

final class ShareWeiboRunnable implements Runnable {
	final SendRemdCallBack parent;

	ShareWeiboRunnable(SendRemdCallBack callBack){
		super();
		parent = callBack;
	}
	@Override
	public void run() {
		parent.listFmt.shareWeibo();
	}
}
