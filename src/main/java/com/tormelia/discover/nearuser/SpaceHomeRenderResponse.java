/*
 * Applies the profile reply for the space home screen. The reply's JSON text replaces the contents
 * of userMap, the UI is redrawn from it, and the result is then cached.
 */
package com.tormelia.discover.nearuser;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

final class SpaceHomeRenderResponse implements Response.Listener {

    final SpaceHomeActivity activity;

    SpaceHomeRenderResponse(SpaceHomeActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onResponse(Object jsonobj) {
        render((JSONObject) jsonobj);
    }

    public void render(JSONObject jsonobjresult)
    {
        String addr = (jsonobjresult instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonobjresult) : jsonobjresult.toString());
        AppLog.info("SpaceHomeActivity", "----renderFromRequest" + ":请求结果:串长度：\n" + addr.toString());
        // 更新页面的数据内容
        activity.userMap.clear();
        activity.refreshUserMap(addr);
        activity.refreshSpaceUI();
        // 存入缓存
        if (activity.isSelf)
            activity.userCache.writeMyspaceMap(activity.myUserId, activity.userMap);
        else
            activity.userCache.writeProfile(activity.userId, addr);
        AppLog.debug("SpaceHomeActivity", "----renderFromRequest" + ":done!");
    }

}
