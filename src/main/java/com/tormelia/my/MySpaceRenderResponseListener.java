/*
 * Rebuilds the space screen's user data from a fresh reply. The map is cleared, refilled from the
 * reply text, rendered, and then saved to the user cache under the user id.
 */
package com.tormelia.my;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

final class MySpaceRenderResponseListener implements Response.Listener {
    final MySpaceActivity activity;

    MySpaceRenderResponseListener(MySpaceActivity myspaceactivity) {
        activity = myspaceactivity;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleRenderResponse((JSONObject)obj);
    }

    public void handleRenderResponse(JSONObject jsonobject)
    {
        String responseText = null;
        if(!(jsonobject instanceof JSONObject))
            responseText = jsonobject.toString();
        else
            responseText = NBSJSONObjectInstrumentation.toString(jsonobject);
        // The whole reply text is logged, although the label mentions its length.
        AppLog.info("MySpaceActivity", (new StringBuilder("----renderFromRequest:请求结果:串长度：\n")).append(responseText).toString());
        // Clearing first keeps keys that are missing from the new reply from lingering from an
        // earlier load.
        activity.userMap.clear();
        activity.refreshUserMap(responseText);
        activity.renderUserInfo();
        // The cache write comes last and stores the map exactly as it was rendered.
        activity.userCache.writeMyspaceMap(activity.userId, activity.userMap);
    }
}
