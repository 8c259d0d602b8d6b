/*
 * Opens the profile screen of a list entry's author, copying user_id, user_name, sex, age and the
 * image URL from the entry into a new map.
 */
package com.tormelia.nearby.company;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;
import java.util.Map;

final class ProfileClickListener implements View.OnClickListener {
    final Map item;
    final CompanyListAdapter adapter;

    ProfileClickListener(CompanyListAdapter adapter, Map item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(final View v) {
        NBSEventTrace.onClickEvent(v);
        Map userInfo = new HashMap();
        userInfo.put("user_id", item.get("user_id"));
        userInfo.put("user_name", item.get("user_name"));
        userInfo.put("sex", item.get("sex"));
        userInfo.put("age", item.get("age"));
        // The key is renamed here from "imgUrl" in the entry to "imageUrl" in the map passed on.
        userInfo.put("imageUrl", item.get("imgUrl"));
        // A new map is built on each click, so the entry map itself is neither passed on nor
        // changed.
        SpaceNewActivity.open(adapter.context, (HashMap) userInfo);
    }
}
