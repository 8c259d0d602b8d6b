/*
 * On a Volley error, logs it and has RemdListFmt.loadData show a network-failure message, with its
 * last two arguments false and null.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ListErrorListener implements Response.ErrorListener{
	final RemdListFmt listFmt;

	ListErrorListener(RemdListFmt fmt){
		super();
		listFmt = fmt;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		Log.e("RemdListFmt", error.getMessage(), error);

        RemdListFmt.loadData(listFmt, "网络不给力, 请求不到数据~", false, null);
	}
}
