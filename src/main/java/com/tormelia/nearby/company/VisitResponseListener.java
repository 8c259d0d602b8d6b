/*
 * Logs the reply to an updateVisit request and does nothing more; no state on the fragment is read
 * or changed.
 */
package com.tormelia.nearby.company;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

/**
 * 正常响应回调。
 */
final class VisitResponseListener implements Response.Listener {
    final CompanyListFmt fragment;

    VisitResponseListener(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes a JSONObject reply; any other type throws ClassCastException before
        // anything is logged.
        handleVisit((JSONObject) response);
    }
    
    public void handleVisit(JSONObject jsonResult) {
        AppLog.info("CompanyListFmt", "----updateVisit:请求结果:"
                + ((jsonResult instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonResult) : jsonResult.toString()));
    }

}
