/*
 * Handles a successful profile request. The JSON string refills the activity's userMap through
 * parseUserJson, and the user view is redrawn. The same string is then written to the profile
 * cache for userId.
 */
package com.tormelia.discover.nearuser;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

final class RenderListener implements Response.Listener {
    final SpaceNewActivity activity;

    RenderListener(SpaceNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject json) {
        String newJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
        AppLog.info("SpaceNewActivity", "----renderFromRequest:请求结果:串长度：\n" + newJson.toString());

        // Cleared before parsing, so userMap holds only what parseUserJson adds from this
        // response.
        activity.userMap.clear();
        activity.parseUserJson(newJson);
        activity.refreshUserView();
        activity.cacheStore.writeProfile(activity.userId, newJson);

        AppLog.debug("SpaceNewActivity", "----renderFromRequest:done!");

    }
}
