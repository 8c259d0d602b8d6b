/*
 * Hands a successful list reply to CompanyListFmt as a string, together with the refresh flag. The
 * same string is cached only for a plain load, when neither refresh nor loadMore is set.
 */
package com.tormelia.nearby.company;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 正常结果响应回调。
 */
final class ListResponseListener implements Response.Listener {
    /**
     * True for a pull-to-refresh request; passed on to handleListResult and also used in the
     * caching check.
     */
    final boolean refresh;
    /**
     * True for a load-more request; it only affects whether the reply is cached.
     */
    final boolean loadMore;
    final CompanyListFmt fragment;

    ListResponseListener(CompanyListFmt fragment, boolean refresh, boolean loadMore) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.loadMore = loadMore;
    }

    @Override
    public void onResponse(Object response) {
        handleList((JSONObject)response);
    }
    
    public void handleList(JSONObject jsonResult) {
        String response = (jsonResult instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jsonResult)
                : jsonResult.toString();
        // The third argument is always true from this listener.
        fragment.handleListResult(response, refresh, true);
        // For example, refresh=false and loadMore=false writes the cache, while either flag set to
        // true skips it, so a refresh or a later page never overwrites the cached reply.
        if (!refresh && !loadMore) {
            // 缓存请求到的JSON字符串，下次使用。
            // 如果是下拉刷新或加载更多，不缓存
            fragment.cacheStore.writeCompanyCache(response, fragment.cacheKey, fragment.cacheTag, null);
        }
    }

}
