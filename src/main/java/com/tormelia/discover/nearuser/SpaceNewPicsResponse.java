/*
 * Handles the reply to SpaceNewActivity's pictures request. The JSON text is rendered with
 * renderFeedList and, unless the request was a refresh, written to the recent cache for userId.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class SpaceNewPicsResponse implements Response.Listener {

    final SpaceNewActivity activity;

    /**
     * Stored as a boxed Boolean, so a null passed to the constructor throws when unboxed in
     * handleResult.
     */
    final Boolean isRefresh;

    SpaceNewPicsResponse(SpaceNewActivity activity, Boolean refresh) {
        this.activity = activity;
        isRefresh = refresh;
    }

    @Override
    public void onResponse(Object jsonobj) {
        handleResult((JSONObject) jsonobj);

    }

    public void handleResult(JSONObject jsonobjresult)
    {
        String addr = (jsonobjresult instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonobjresult) : jsonobjresult.toString());
        Log.i("SpaceNewActivity", "----renderPicsFromRequest:请求结果:串长度:" + addr.length());
        activity.renderFeedList(addr, isRefresh);
        if (!isRefresh)
        {
            activity.cacheStore.writeRecent(false, activity.userId, addr);

        }
    }
}
