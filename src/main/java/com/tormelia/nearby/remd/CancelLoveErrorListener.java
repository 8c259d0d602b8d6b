/*
 * Handles a failed unlike request by logging the Volley error under the RemdListAdapter tag.
 * Unlike the like error path, it shows the user nothing.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 取消点赞的reqResponse失败回调
 *
 */
final class CancelLoveErrorListener implements Response.ErrorListener {
    final RemdListAdapter adapter;

    CancelLoveErrorListener(RemdListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RemdListAdapter", error.getMessage(), error);
    }
}
