/*
 * Logs a failed Volley request for the space screen, with its message and the error itself;
 * nothing else happens, so the user sees nothing.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 响应 失败的侦听器
 */
final class MySpaceErrorListener implements Response.ErrorListener {

    final MySpaceActivity activity;

    MySpaceErrorListener(MySpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.i("MySpaceActivity", "----loadMoreData:请求错误: " + volleyError.getMessage(), volleyError);
    }
}
