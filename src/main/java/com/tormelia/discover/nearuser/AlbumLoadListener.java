/*
 * Handles a successful album request. The JSON is turned into a string and handed to renderAlbum
 * with the useCache flag. The string is then written to the album cache only when useCache is
 * false, and the refresh is finished with a null message.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class AlbumLoadListener implements Response.Listener {
    final SpaceNewActivity activity;

    /**
     * Passed through to renderAlbum; when it is false, handleResponse also writes the result to
     * the album cache.
     */
    final Boolean useCache;

    AlbumLoadListener(SpaceNewActivity space, Boolean useCache) {
        this.activity = space;

        this.useCache = useCache;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject json) {
        String newJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
        Log.i("SpaceNewActivity", "----loadAlbumData:请求结果:串长度:"+newJson.length());
        activity.renderAlbum(newJson, useCache);

        if (!useCache) {
            activity.cacheStore.writeAlbum(activity.isSelf, activity.userId, newJson);
        }
        // Called last, after render and cache write, with null meaning no error text to show.
        activity.finishRefresh(null);
    }
}
