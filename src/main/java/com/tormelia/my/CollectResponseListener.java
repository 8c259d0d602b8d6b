/*
 * Receives the collection list JSON and turns it into text. The activity parses that text, and on
 * a non-refresh load the same text is stored in the cache store under the activity's cache key.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class CollectResponseListener implements Response.Listener {
    final CollectActivity activity;

    /**
     * True for a refresh load; the reply is then parsed but not written to the cache.
     */
    final boolean refresh;

    CollectResponseListener(CollectActivity collectactivity, boolean flag) {
        activity = collectactivity;
        refresh = flag;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        String responseText = null;
        if(!(jsonobject instanceof JSONObject))
            responseText = jsonobject.toString();
        else
            responseText = NBSJSONObjectInstrumentation.toString(jsonobject);
        // Only the length is logged, not the body.
        Log.i("CollectActivity", (new StringBuilder("请求结果:串长度:")).append(responseText.length()).toString());
        // The refresh flag is passed through; the third argument is true on this path.
        activity.parseResponse(responseText, refresh, true);
        if(!refresh)
            activity.cacheStore.writeSecondaryEntry(activity.cacheKey, responseText);
    }
}
