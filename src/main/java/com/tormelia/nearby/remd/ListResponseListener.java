/*
 * Volley listener for list requests: converts the JSON reply to a string and hands it to
 * RemdListFmt.applyResponse with the load-more flag. First-page network results are also stored in
 * the list's cache.
 */
package com.tormelia.nearby.remd;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import com.android.volley.Response;
import com.tormelia.common.AppLog;

import org.json.JSONObject;

final class ListResponseListener implements Response.Listener {
	final RemdListFmt listFmt;
	final String tag;
	final boolean loadMore;
	final boolean fromCache;

	ListResponseListener(RemdListFmt fmt, String requestTag, boolean isLoadMore, boolean isFromCache){
		super();
		listFmt = fmt;
		tag = requestTag;
		loadMore = isLoadMore;
		fromCache = isFromCache;
	}

    @Override
    public void onResponse(Object obj){
        handleResponse((JSONObject) obj);
    }

	public void handleResponse(JSONObject response) {
		String responseStr = null;
		if( response instanceof JSONObject ){
            responseStr = NBSJSONObjectInstrumentation.toString( response );
		}else{
			responseStr = response.toString();
		}

		
		AppLog.info("RemdListFmt",tag + "请求结果: 串长度：" + responseStr.length());
		
		//这儿在UI线程中，解析比较耗时的JSON串
        RemdListFmt.applyResponse(listFmt, responseStr, loadMore, true);

		// Only a fresh first page is cached: load-more pages and replies that came from the cache
		// are not written back.
		if( !loadMore && !fromCache ){
			listFmt.cache.writeRemd(responseStr, listFmt.city, listFmt.type, listFmt.keyword, listFmt.sortOrder);
		}
	}
}
