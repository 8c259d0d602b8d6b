/*
 * Volley error listener for CompanyDetailActivity that writes the error message and stack trace to
 * the error log under the CompanyDetailActivity tag and does nothing else.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoadErrorListener implements Response.ErrorListener {

    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("CompanyDetailActivity", error.getMessage(), error);
    }
    
    LoadErrorListener(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
