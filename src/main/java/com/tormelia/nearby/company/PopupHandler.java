/*
 * Receives share requests for CompanyListFmt on its handler thread. A message with what 0 carries
 * a list position in arg1. That position is stored as the fragment's current position, and then a
 * share popup opens centered on the screen. Taps inside that popup go to an ActionHandler built on
 * this handler.
 */
package com.tormelia.nearby.company;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.share.SharePopupWindow;

/**
 * 分享消息处理。
 */
final class PopupHandler extends Handler {
    final CompanyListFmt fragment;

    PopupHandler(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // 分享
            // Logs before the assignment below, so the logged value is the previous position.
            AppLog.debug("CompanyListFmt", "分享handler,position=" + fragment.position);
            // The share callbacks read fragment.position to pick the entry, so it must be set
            // before the popup opens.
            fragment.position = msg.arg1;
            SharePopupWindow shareView = new SharePopupWindow(fragment.context);
            shareView.setHandler(new ActionHandler(PopupHandler.this));
            // Kept on the fragment so other listeners, such as the touch listener, can close it.
            fragment.popupWindow = shareView.getPopupWindow();
            fragment.popupWindow.showAtLocation((android.view.View) fragment.rootView.findViewById(R.id.popup_layout),
                    Gravity.CENTER, 0, 0);
            break;
        }
    }

}
