/*
 * Handles a page of destination search results. It logs the length with the request tag and passes
 * the JSON string to updateDestList with the append flag. When the call was a first load, it also
 * caches the result.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class DestSearchResponseListener implements Response.Listener<JSONObject> {

    final DestActivity activity;
    final String tag;
    final boolean append;
    final boolean skipCache;

    DestSearchResponseListener(DestActivity activity, String tag, boolean append, boolean skipCache) {
        this.activity = activity;
        this.tag = tag;
        this.append = append;
        this.skipCache = skipCache;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        String result = NBSJSONObjectInstrumentation.toString(response);
        Log.i("DestActivity", tag + "请求结果:串长度:" + result.length());
        activity.updateDestList(result, append, true);
        // It caches only when not appending and not told to skip. The key uses the activity's page
        // and cityName, or location when cityName is null. An empty cityName is still used as it
        // is.
        if(!append && !skipCache) {
            //缓存第一页景点
            activity.historyCache.writeDestination(result, activity.page,
                    activity.cityName != null ? activity.cityName : activity.location);
        }
    }
}
