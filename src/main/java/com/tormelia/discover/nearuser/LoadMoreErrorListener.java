/*
 * Handles a failed load-more request by logging the Volley error only. Unlike the album error
 * path, it neither finishes the refresh nor shows anything.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoadMoreErrorListener implements Response.ErrorListener {
    final SpaceNewActivity activity;

    LoadMoreErrorListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("SpaceNewActivity", "----loadMoreData:请求错误: " + error.getMessage(), error);
    }

}
