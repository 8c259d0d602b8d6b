/*
 * Handles a failed Volley list request for CompanyListFmt by logging the error under the given tag
 * and showing a network error in the fragment.
 */
package com.tormelia.nearby.company;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

/**
 * 错误回调
 */
final class ListErrorListener implements Response.ErrorListener {
    /**
     * Label placed before the message in the log line, naming which request failed.
     */
    final String tag;
    final CompanyListFmt fragment;

    ListErrorListener(CompanyListFmt fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        AppLog.error("CompanyListFmt", tag+" 错误:" + error.getMessage(), error);
        // 显示错误信息
        fragment.showError("网络不给力, 请求不到数据~", false, null);
    }

}
