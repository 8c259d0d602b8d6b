package com.tormelia.nearby.remd;

import android.os.Handler;
import android.os.Message;

/**
 * Switches on msg.arg1 (the share grid position), not msg.what: 0 and 1 share to WeChat (friend,
 * timeline), 2 to Weibo, 3 to QZone, 4 to QQ; each case then closes the popup. Other values are
 * ignored. It is bound to the creating thread's Looper.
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
