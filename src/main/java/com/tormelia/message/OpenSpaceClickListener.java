/*
 * Click listener for a row in CommActivity's adapter. It copies five user fields from the row's
 * map into a new map and opens SpaceNewActivity with the activity's context.
 */
package com.tormelia.message;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;
import java.util.Map;

final class OpenSpaceClickListener
    implements android.view.View.OnClickListener
{

    OpenSpaceClickListener(CommActivity.CommAdapter commadapter, Map map)
    {
        adapter = commadapter;
        userInfo = map;
    }

    public void onClick(View view)
    {
        NBSEventTrace.onClickEvent(view);
        // The new map carries only these fields to the space screen.
        HashMap userMap = new HashMap();
        userMap.put("user_id", userInfo.get("user_id"));
        userMap.put("user_name", userInfo.get("user_name"));
        userMap.put("sex", userInfo.get("sex"));
        userMap.put("age", userInfo.get("age"));
        // The "imgUrl" value is passed on under the key "imageUrl".
        userMap.put("imageUrl", userInfo.get("imgUrl"));
        SpaceNewActivity.start(adapter.activity.context, userMap);
    }

    final CommActivity.CommAdapter adapter;
    final Map userInfo;
}
