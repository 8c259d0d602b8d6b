/*
 * Network error handler for the collection list. It logs the failure with its message and puts a
 * could-not-fetch text in the list footer.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CollectErrorListener implements Response.ErrorListener {
    final CollectActivity activity;

    CollectErrorListener(CollectActivity collectactivity) {
        activity = collectactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        Log.e("CollectActivity", (new StringBuilder("请求失败:")).append(volleyerror.getMessage()).toString(), volleyerror);
        // The footer text tells the user no data could be loaded; the other two arguments are
        // fixed for this path.
        activity.updateFooter("网络不给力, 请求不到数据~", false, null);
    }
}
