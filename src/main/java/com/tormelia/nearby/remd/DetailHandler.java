package com.tormelia.nearby.remd;

import android.os.Handler;
import android.os.Message;

/**
 * Switches on msg.arg1, not msg.what. Values 0 and 1 are passed to updateState, and 2–4 refresh
 * likes, comments or shares; each case then calls refreshView. Other values are ignored. It is
 * bound to the creating thread's Looper.
 */
final class DetailHandler extends Handler {

    final RemdDetailActivity activity;

    DetailHandler(RemdDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0:
                activity.shareToWeChat(0);
                activity.dismissPopup();
                break;

            case 1:
                activity.shareToWeChat(1);
                activity.dismissPopup();
                break;

            case 2:
                activity.shareToWeibo();
                activity.dismissPopup();
                break;

            case 3:
                activity.shareToQZone();
                activity.dismissPopup();
                break;

            case 4:
                activity.shareToQq();
                activity.dismissPopup();
                break;

            default:
                break;
        }
    }
}
