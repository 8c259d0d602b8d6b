/*
 * Opens a user's space page when a commenter's view in CommentAdapter is tapped, passing the
 * adapter's context and the user's details to SpaceNewActivity.start.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;
import java.util.Map;

final class UserSpaceClickListener implements View.OnClickListener {
    final CommentAdapter owner;
    /**
     * Raw user map from the tapped comment; only its user_id, user_name, sex, age and imageUrl
     * keys are read.
     */
    final Map user;

    UserSpaceClickListener(CommentAdapter owner,final Map user) {
        this.owner=owner;
        this.user = user;
    }

    @Override
    public void onClick(final View view) {
        NBSEventTrace.onClickEvent(view);
        // Copies five fields into a new map for SpaceNewActivity.start; absent keys become null values.
        final HashMap userMap = new HashMap();
        userMap.put("user_id", user.get("user_id"));
        userMap.put("user_name", user.get("user_name"));
        userMap.put("sex", user.get("sex"));
        userMap.put("age", user.get("age"));
        userMap.put("imageUrl", user.get("imageUrl"));
        SpaceNewActivity.start(owner.context, userMap);
    }
}
