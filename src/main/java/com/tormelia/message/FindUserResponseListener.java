/*
 * Volley listener for FindUserActivity's user list request. It logs the reply's text length,
 * empties activity.users and passes the text to parseUserList with false, so the list is built
 * from this reply alone.
 */
package com.tormelia.message;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class FindUserResponseListener
    implements Response.Listener
{

    FindUserResponseListener(FindUserActivity finduseractivity)
    {
        activity = finduseractivity;
    }

    public void onResponse(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobj)
    {
        Log.i("FindUserActivity", (new StringBuilder()).append("getFellowList:\u8BF7\u6C42\u7ED3\u679C:\u4E32\u957F\u5EA6\uFF1A").append((!(jsonobj instanceof JSONObject) ? jsonobj.toString() : NBSJSONObjectInstrumentation.toString(jsonobj)).length()).toString());
        // Clearing first keeps results from an earlier request from sitting alongside the new
        // ones.
        activity.users.clear();
        activity.parseUserList(!(jsonobj instanceof JSONObject) ? jsonobj.toString() : NBSJSONObjectInstrumentation.toString(jsonobj), false);
    }

    final FindUserActivity activity;
}
