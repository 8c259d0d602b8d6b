/*
 * Error side of the upload-token request: prints the failure's stack trace and shows a "network
 * cannot connect" toast on the given activity.
 */
package com.tormelia.api;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.ToastUtil;

final class TokenErrorListener
        implements Response.ErrorListener {

    final Activity activity;

    TokenErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        ToastUtil.showToast(activity, "网络无法连接");
    }
}
