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
                activity.updateState(0);
                activity.refreshView();
                break;

            case 1:
                activity.updateState(1);
                activity.refreshView();
                break;

            case 2:
                activity.refreshLikes();
                activity.refreshView();
                break;

            case 3:
                activity.refreshComments();
                activity.refreshView();
                break;

            case 4:
                activity.refreshShares();
                activity.refreshView();
                break;

            default:
                break;
        }
    }
}
