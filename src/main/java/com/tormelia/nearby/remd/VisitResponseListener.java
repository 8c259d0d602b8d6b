/*
 * Volley listener for the visit-update request that turns the JSON reply into text and logs it.
 * The fragment it holds is not touched, so a successful reply has no effect beyond the log.
 */
package com.tormelia.nearby.remd;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import com.android.volley.Response;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

final class VisitResponseListener implements Response.Listener{
	final RemdListFmt listFmt;

	VisitResponseListener(RemdListFmt fmt){
		super();
		listFmt = fmt;
	}

	@Override
	public void onResponse(Object obj) {
		handleVisitResponse((JSONObject) obj);
	}

	public void handleVisitResponse(JSONObject response) {
        String resposeText = null;

        if( response instanceof JSONObject ){
            resposeText = NBSJSONObjectInstrumentation.toString( response );
        }else{
            resposeText = response.toString();
        }
        AppLog.info("RemdListFmt", "----updateRemdVisit:请求结果:" + resposeText);
	}
}
