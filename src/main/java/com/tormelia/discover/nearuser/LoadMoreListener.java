package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class LoadMoreListener implements Response.Listener {
    final SpaceNewActivity activity;

    LoadMoreListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject)response);
    }

    /**
     * Renders the counts, then writes the same string into the "more" cache that loadMoreFeeds
     * reads. Unlike the album load, it never calls finishRefresh.
     */
    public void handleResponse(JSONObject json) {
        String jsonStr = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
        Log.d("SpaceNewActivity","----loadMoreData:请求结果:" + jsonStr);

        activity.renderCounts(jsonStr);
        activity.cacheStore.writeMore(activity.isSelf, activity.userId, jsonStr);
    }
}
