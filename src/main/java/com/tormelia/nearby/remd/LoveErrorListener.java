package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.ToastUtil;

/**
 * 点赞的REQ错误回调
 *
 */
final class LoveErrorListener implements Response.ErrorListener {
    /**
     * Transport-level failure of a like: it is logged, and the user gets a retry message.
     */
    final RemdListAdapter adapter;

    LoveErrorListener(RemdListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("RemdListAdapter", error.getMessage(), error);
        ToastUtil.show(adapter.context, "网络不给力，请稍候再试");
    }
}
