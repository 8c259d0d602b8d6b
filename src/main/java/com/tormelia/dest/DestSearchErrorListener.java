/*
 * Handles a failed keyword search. It logs the keyword with the error and shows the network error
 * message through showError. It passes null as the third argument, where DestErrorListener passes
 * false, and leaves pull-to-refresh as it was.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DestSearchErrorListener implements Response.ErrorListener {

    final DestActivity activity;
    final String keyword;

    DestSearchErrorListener(DestActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("DestActivity", keyword+"请求失败:" + arg0.getMessage(), arg0);
        activity.showError("网络不给力, 请求不到数据~", false, null);
    }
}
