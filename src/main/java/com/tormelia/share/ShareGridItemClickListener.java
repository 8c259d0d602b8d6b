/*
 * Forwards taps on the share grid to the handler set on SharePopupWindow as a message with what 0
 * and the tapped position in arg1; taps made before setHandler are only logged.
 */
package com.tormelia.share;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.AppLog;

final class ShareGridItemClickListener implements AdapterView.OnItemClickListener {
    final SharePopupWindow popupWindow;

    ShareGridItemClickListener(SharePopupWindow sharePopupWindow) {
        popupWindow = sharePopupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AppLog.debug("SharePopupWin", "share grid onItemClick position" + i);
        if (popupWindow.handler != null) {
            // Message.obtain binds the message to the handler, so sendToTarget needs no other
            // target.
            Message msg = Message.obtain(popupWindow.handler, 0);
            msg.arg1 = i;

            msg.sendToTarget();
        }
    }
}
