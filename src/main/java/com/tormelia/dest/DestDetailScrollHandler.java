/*
 * Shows or hides the title bar by polling the detail layout's screen position. Each message whose
 * what equals the activity's touchWhat posts the next one 5 ms later and then compares the current
 * position with the stored one.
 */
package com.tormelia.dest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tormelia.common.util.DensityUtils;

final class DestDetailScrollHandler extends Handler {

    final DestDetailActivity activity;

    DestDetailScrollHandler(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == activity.touchWhat) {
            // Posting again before the check keeps the loop running every 5 ms. To stop it,
            // touchWhat messages must be removed from activity.handler.
            activity.handler.sendMessageDelayed(
                    activity.handler.obtainMessage(
                            activity.touchWhat, null), 5);
            activity.detailLayout.getLocationOnScreen(activity.windowLocation);
            // The title hides once the layout's y on screen is more than the dpToPx(55) offset
            // below the stored location's y. Otherwise it stays visible.
            if (activity.windowLocation[1] > activity.location[1]
                    + DensityUtils.dpToPx(activity.context, 55)) {
                activity.titleLayout.setVisibility(View.GONE);
            }else{
                activity.titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
