/*
 * Error listener for SpaceNewActivity's pictures request. It logs the error and ends the refresh
 * state through finishRefresh with a network-failure message.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SpaceNewPicsError implements Response.ErrorListener {

    final SpaceNewActivity activity;

    SpaceNewPicsError(SpaceNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("SpaceNewActivity", "----renderPicsFromRequest:请求错误: " + error.getMessage(), error);

        activity.finishRefresh("亲,网络不给力~获取不到数据");

    }

}
