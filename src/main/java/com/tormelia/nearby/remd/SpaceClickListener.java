/*
 * Opens a user's space screen from a list row. It copies the row's user fields and the avatar URL
 * into a fresh map, then applies a slide-in transition.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;
import java.util.Map;

final class SpaceClickListener implements View.OnClickListener {
    final Map userMap;
    final RemdListAdapter adapter;
    final String imageUrl;

    SpaceClickListener(RemdListAdapter adapter, Map userMap, String imageUrl) {
        this.adapter = adapter;
        this.userMap = userMap;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // A fresh map is built so the screen receives only these five keys, and later puts on the
        // row's map do not reach it.
        HashMap userMap = new HashMap();
        userMap.put("user_id", this.userMap.get("user_id"));
        userMap.put("user_name", this.userMap.get("user_name"));
        userMap.put("sex", this.userMap.get("sex"));
        userMap.put("age", this.userMap.get("age"));
        // The avatar URL comes from the constructor, not from userMap.
        userMap.put("imageUrl", this.imageUrl);
        SpaceNewActivity.start(adapter.context, userMap);
        // Runs right after start so the slide-in and stay-in-place animations apply to this
        // transition.
        adapter.activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }
}
