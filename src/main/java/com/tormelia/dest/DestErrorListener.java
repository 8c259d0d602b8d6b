/*
 * Handles a failed destination list request. It logs the error, shows the network error message
 * through showError and turns off pull-to-refresh.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class DestErrorListener implements Response.ErrorListener {

    final DestActivity activity;

    DestErrorListener(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("DestActivity", "请求失败:" + arg0.getMessage(), arg0);
        activity.showError("网络不给力, 请求不到数据~", false, false);
        // With the mode DISABLED the user can no longer pull to retry in this view.
        activity.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
}
