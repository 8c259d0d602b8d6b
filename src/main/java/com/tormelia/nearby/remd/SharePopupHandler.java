/*
 * Receives the share popup's choice in arg1, not in what, runs the matching share on the list
 * fragment and closes the popup. Choices 0 and 1 go through shareByType with that same number; 2
 * to 4 call shareWeibo, shareQQ and shareOther. Any other value does nothing.
 */
package com.tormelia.nearby.remd;

import android.os.Handler;
import android.os.Message;

final class SharePopupHandler extends Handler {
	final ShareHandler handler;

	SharePopupHandler(ShareHandler parent){
		super();
		handler = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.arg1){
			case 0:
				RemdListFmt.shareByType(handler.listFmt, 0);
				handler.listFmt.closeSharePopup();
				break;
			case 1:
				RemdListFmt.shareByType(handler.listFmt, 1);
				handler.listFmt.closeSharePopup();
				break;
			case 2:
				handler.listFmt.shareWeibo();
				handler.listFmt.closeSharePopup();
				break;
			case 3:
				handler.listFmt.shareQQ();
				handler.listFmt.closeSharePopup();
				break;
			case 4:
				handler.listFmt.shareOther();
				handler.listFmt.closeSharePopup();
				break;
			default:
				break;
		}
	}
}
