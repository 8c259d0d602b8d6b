/*
 * Handles a failed request for nearby destinations on the map screen. It logs the error under the
 * activity's tag and shows a short network error toast.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.ToastUtil;

final class MapNearErrorListener implements Response.ErrorListener {

    final MapNearDestActivity activity;

    MapNearErrorListener(MapNearDestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        Log.e("MapNearDestActivity", arg0.getMessage(), arg0);
        ToastUtil.showToast(activity.context, "网络不给力~");
    }
}
