/*
 * Decides whether staticLayout is shown by reading the screen positions of moveLayout and
 * staticLayout. It must run after layout, since before that the positions are not yet set.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;
import android.view.View;

final class SpaceNewLocationRunnable implements Runnable {
    final SpaceNewActivity activity;

    SpaceNewLocationRunnable(SpaceNewActivity activity){
        this.activity = activity;
    }
 
    @Override
    public void run()
    {
        activity.moveLayout.getLocationOnScreen(activity.viewLocation);
        // 再获取非滚动元素的坐标
        activity.staticLayout.getLocationOnScreen(activity.anchorLocation);

        Log.d("SpaceNewActivity", "location[1]" + activity.viewLocation[1] + ",location2[1]" + activity.anchorLocation[1]);
        // 判断是否需要定制浮动
        if (activity.viewLocation[1] > 0 && activity.listView.getRefreshableView().getFirstVisiblePosition() <= 1) {
            activity.staticLayout.setVisibility(View.GONE);
        } else {
            activity.staticLayout.setVisibility(View.VISIBLE);
        }

    }

}
