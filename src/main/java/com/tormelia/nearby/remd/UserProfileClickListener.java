/*
 * Opens the profile screen of the user who posted the recommendation shown in the detail activity,
 * passing a small map of that user's fields.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;

final class UserProfileClickListener implements View.OnClickListener {
    final RemdDetailActivity activity;

    UserProfileClickListener(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Values are read from remdData when the click happens; the keys keep their names.
        HashMap userData = new HashMap();
        userData.put("user_id", activity.remdData.get("user_id"));
        userData.put("user_name", activity.remdData.get("user_name"));
        userData.put("sex", activity.remdData.get("sex"));
        userData.put("age", activity.remdData.get("age"));
        userData.put("imageUrl", activity.remdData.get("imageUrl"));
        // The new map holds just these five entries, each stored as remdData returns it, null
        // included, since HashMap accepts null values.
        SpaceNewActivity.start(activity.context, userData);
    }
}
