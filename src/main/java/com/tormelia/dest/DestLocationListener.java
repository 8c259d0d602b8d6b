/*
 * Handles location fixes for the destination list. It stores the located city only when no city
 * has been set by a search. It then shows the stored location in the tag view's switch title.
 */
package com.tormelia.dest;

import android.text.TextUtils;
import android.util.Log;

import com.tormelia.services.SyncLocationCallback;

final class DestLocationListener implements SyncLocationCallback {

    final DestActivity activity;

    DestLocationListener(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Boolean success, final Double longitude,
                           final Double latitude, final String city,
                           String addr) {
        Log.d("DestActivity", "景点，定位成功回调:" + city);
        if (TextUtils.isEmpty(activity.cityName)) {
            //避免定位覆盖搜索城市
            activity.location = city;
        }
        // The success flag is never read. The title updates whenever the stored location is
        // non-empty, whether it came from this fix or from an earlier one.
        if (!TextUtils.isEmpty(activity.location)) {
            activity.tagView.showSwitchTitle("同城" , activity.location);
        }
    }

}
