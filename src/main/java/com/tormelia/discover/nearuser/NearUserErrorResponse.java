/*
 * Volley error listener for the nearby-users list request. It reports a network failure to
 * NearUserListFmt through onListFailed, passing the refresh flag and no extra data, then logs the
 * error.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NearUserErrorResponse implements Response.ErrorListener {

    final NearUserListFmt fmt;

    final boolean isRefresh;

    NearUserErrorResponse(NearUserListFmt nearUserListFmt,
            boolean isRefresh) { 
        fmt=nearUserListFmt;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fmt.onListFailed("网络不给力, 请求不到数据~", isRefresh,
                null);
        Log.e("NearUserListFmt", "----连接不到服务器: "
                + error.getMessage(), error);
    }

}
