/*
 * Polls the list's scroll offset and hides or shows the activity's staticLayout. Each matching
 * message compares computeScrollY with the last stored value. An unchanged value ends the chain. A
 * changed one re-posts the message 5 ms later and recomputes visibility: staticLayout is hidden
 * while moveLayout sits more than 38 dp below it and the first visible position is at most 1.
 */
package com.tormelia.discover.nearuser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tormelia.common.util.DensityUtils;

final class ScrollPositionHandler extends Handler {
    final ListScrollListener owner;

    ScrollPositionHandler(ListScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other what values and an unchanged offset both return here without re-posting, which is
        // what ends the 5 ms loop.
        if (msg.what != owner.scrollMessageWhat || owner.lastFirstVisible == owner.activity.computeScrollY(owner.listView)) {
            return;
        }
        // The message object is not read; owner.listView is used instead.
        owner.handler.sendMessageDelayed(owner.handler.obtainMessage(owner.scrollMessageWhat, owner.listView), 5);
        owner.lastFirstVisible = owner.activity.computeScrollY(owner.listView);
        owner.activity.moveLayout.getLocationOnScreen(owner.activity.viewLocation);
        owner.activity.staticLayout.getLocationOnScreen(owner.activity.anchorLocation);
        // A y of 0 or less is replaced by 60, so the comparison below has a positive threshold.
        if (owner.activity.anchorLocation[1] <= 0) {
            owner.activity.anchorLocation[1] = 60;
        }
        Log.d("SpaceNewActivity", "move location[1]=" + owner.activity.viewLocation[1] + ",location2=" + owner.activity.anchorLocation[1]);

        // Example: moveLayout at y 300 with 38 dp being 76 px gives 224, which is above an anchor
        // of 60, so staticLayout is hidden when the first visible position is 0 or 1.
        if (owner.activity.viewLocation[1] - DensityUtils.dipToPx(owner.activity.context, 38) > owner.activity.anchorLocation[1]
                && owner.activity.listView.getRefreshableView().getFirstVisiblePosition() <= 1) {
            owner.activity.staticLayout.setVisibility(View.GONE);
        } else {
            owner.activity.staticLayout.setVisibility(View.VISIBLE);
        }

    }
}
