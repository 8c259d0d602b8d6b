/*
 * Opens the profile screen when a chat row's avatar is tapped, and the row's chat_type decides
 * whose profile it is. For rows with chat_type 1 a map is built from the application's current
 * user; other rows pass the adapter's chat-partner map.
 */
package com.tormelia.message;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.nearuser.SpaceNewActivity;

import java.util.HashMap;
import java.util.Map;

final class AvatarClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final Map user;

    AvatarClickListener(ChatMessageAdapter adapter, Map user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        HashMap userMap;
        // chat_type 1 is the signed-in user's own message, the same rows for which
        // ChatMessageAdapter.getView draws the user's own avatar.
        if (ValueUtil.toInteger(this.user.get("chat_type")) == 1) {
            userMap = new HashMap();
            userMap.put("user_id", BaseApplication.getCurrentUser().getUserId());
            userMap.put("user_name", BaseApplication.getCurrentUser().getName());
            userMap.put("imageUrl", BaseApplication.getCurrentUser().getPtKey());
        } else {
            // The cast needs the adapter's partner map to be a HashMap at runtime.
            userMap = (HashMap) this.adapter.currentUser;
        }
        SpaceNewActivity.start(this.adapter.context, userMap);
    }
}
