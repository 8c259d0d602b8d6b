/*
 * Volley error listener for the visit-update request; it only logs the failure and leaves the
 * fragment unchanged.
 */
package com.tormelia.nearby.remd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

final class VisitErrorListener implements Response.ErrorListener{
	final RemdListFmt listFmt;

	VisitErrorListener(RemdListFmt fmt){
		super();
		listFmt = fmt;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		AppLog.error("RemdListFmt", "----updateRemdVisit:请求失败:" + error.getMessage(), error);
	}
}
