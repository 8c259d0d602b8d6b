/*
 * Handles a failed Volley request from CompanyListAdapter by logging the error with its throwable
 * and showing a network-failure toast in the adapter's context.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.ToastUtil;

final class CompanyListErrorListener implements Response.ErrorListener {
    final CompanyListAdapter adapter;

    CompanyListErrorListener(CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("CompanyListAdapter", error.getMessage(), error);
        ToastUtil.showToast(adapter.context, "网络不给力，请稍候再试");
    }
}
