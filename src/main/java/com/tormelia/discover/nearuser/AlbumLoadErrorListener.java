/*
 * Handles a failed album request by logging the Volley error and ending the activity's refresh
 * with a network-failure message, where AlbumLoadListener passes null on success.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AlbumLoadErrorListener implements Response.ErrorListener {
    final SpaceNewActivity activity;

    AlbumLoadErrorListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("SpaceNewActivity", "----loadAlbumData:请求错误: " + error.getMessage(), error);
        activity.finishRefresh("亲,网络不给力~获取不到数据");
    }

}
