/*
 * Handler whose message 0 records the tapped row from arg1 as the list's share position. It builds
 * a SharePopupWindow wired to a SharePopupHandler, keeps that popup in listFmt.popupWindow and
 * shows it centred. Other message codes are ignored.
 */
package com.tormelia.nearby.remd;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.share.SharePopupWindow;

final class ShareHandler extends Handler {
	final RemdListFmt listFmt;

	ShareHandler(RemdListFmt fmt){
		super();
		listFmt = fmt;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				listFmt.position = msg.arg1;

				AppLog.debug("RemdListFmt", "分享handler,position=" + listFmt.position);
				SharePopupWindow sharePopupWindow = new SharePopupWindow(listFmt.context);
				sharePopupWindow.setHandler(new SharePopupHandler(this));
				listFmt.popupWindow = sharePopupWindow.getPopupWindow();

				listFmt.popupWindow.showAtLocation((android.view.View) listFmt.rootView.findViewById(R.id.popup_layout),
												   Gravity.CENTER, 0, 0);
				break;

			default:
				break;
		}
	}
}
