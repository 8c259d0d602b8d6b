/*
 * Logs a failed updateVisit request for CompanyListFmt; nothing is shown to the user and the
 * request is not retried.
 */
package com.tormelia.nearby.company;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

/**
 * 错误回调。
 */
final class VisitErrorListener implements Response.ErrorListener {
    final CompanyListFmt fragment;

    VisitErrorListener(CompanyListFmt fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        AppLog.error("CompanyListFmt", "----updateVisit:请求失败:" + error.getMessage(), error);
    }

}
