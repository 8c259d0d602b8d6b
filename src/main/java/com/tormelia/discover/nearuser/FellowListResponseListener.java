/*
 * Handles a successful fellow-list reply. It replaces the activity's fellows with the parsed
 * entries and writes the raw JSON text to the page cache, keyed by the activity's type and target
 * id.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

final class FellowListResponseListener implements Response.Listener {

    final FellowListActivity activity;

    FellowListResponseListener(FellowListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {
        Log.i("FellowListActivity", "getFellowList:请求结果:串长度：" + result.toString());
        // Old entries are dropped first, so this reply replaces the list instead of adding to it.
        activity.fellows.clear();
        activity.parseFellows(result.toString(), false);
        activity.pageCache.writeByType(activity.type, activity.targetId, result.toString());
    }
}
