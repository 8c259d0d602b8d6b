/*
 * Handles the load-more reply for the personal space screen. The JSON is turned into text and
 * logged in full. The activity updates its counts from the text, and the same text is written to
 * the user cache for the current user id.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class MySpaceLoadMoreListener implements Response.Listener {
    final MySpaceActivity activity;

    MySpaceLoadMoreListener(MySpaceActivity myspaceactivity) {
        activity = myspaceactivity;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleLoadMoreResponse((JSONObject)obj);
    }

    public void handleLoadMoreResponse(JSONObject jsonobject)
    {
        String responseText = null;
        if(!(jsonobject instanceof JSONObject))
            responseText = jsonobject.toString();
        else
            responseText = NBSJSONObjectInstrumentation.toString(jsonobject);
        Log.d("MySpaceActivity", (new StringBuilder("----loadMoreData:请求结果:")).append(responseText).toString());
        // Counts are updated before the cache write, so the cache holds the same text the screen
        // was built from.
        activity.updateCounts(responseText);
        // The entry is tied to the activity's userId, with true as writeMore's first argument.
        activity.userCache.writeMore(true, activity.userId, responseText);
    }
}
