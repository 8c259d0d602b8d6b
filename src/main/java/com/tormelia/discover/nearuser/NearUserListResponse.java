/*
 * Receives the nearby-users list reply, logs the length of its JSON text, and passes that text to
 * NearUserListFmt.onListLoaded with the refresh flag.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class NearUserListResponse implements Response.Listener {

    final NearUserListFmt fmt;

    final String url;

    final boolean isRefresh;

    NearUserListResponse(NearUserListFmt nearUserListFmt,
            String url, boolean isRefresh) {
        fmt=nearUserListFmt;
        this.url = url;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onResponse(Object jsonobj) {
        handleResult((JSONObject) jsonobj);
    }
    public void handleResult(JSONObject jsonobjresult){
        String result=jsonobjresult instanceof JSONObject?NBSJSONObjectInstrumentation.toString(jsonobjresult):jsonobjresult.toString() ;
        Log.i("NearUserListFmt", "----" + url + "请求结果:串长度" + result.length());
        fmt.onListLoaded(jsonobjresult instanceof JSONObject?NBSJSONObjectInstrumentation.toString(jsonobjresult):jsonobjresult.toString() ,isRefresh);
        // Only non-refresh results are written to listCache; a refresh result is shown but leaves
        // the cache as it was.
        if (!isRefresh)
            fmt.listCache.writeNearUsers(result);
    }

}
