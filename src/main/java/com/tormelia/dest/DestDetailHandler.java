/*
 * Runs the share choice that a message carries on the detail activity. Each known code runs one
 * share action and then closes the popup. Unknown codes are ignored.
 */
package com.tormelia.dest;

import android.os.Handler;
import android.os.Message;

final class DestDetailHandler extends Handler {

    final DestDetailActivity activity;

    DestDetailHandler(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The code is read from arg1, not from what, so senders must set arg1. Codes 0 and 1 pass
        // their own value to shareImage, 2 shares with a preview, and 3 and 4 go to the two other
        // share methods. Any other value leaves the popup open.
        switch (msg.arg1) {
            case 0:
                activity.shareImage(0);
                activity.dismissPopup();
                break;
            case 1:
                activity.shareImage(1);
                activity.dismissPopup();
                break;
            case 2:
                activity.shareWithPreview();
                activity.dismissPopup();
                break;
            case 3:
                activity.shareImageListToQZone();
                activity.dismissPopup();
                break;
            case 4:
                activity.shareImageToQZone();
                activity.dismissPopup();
                break;
            default:
                break;
        }

    }
}
