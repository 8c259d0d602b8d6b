/*
 * Reports a failed city-list request by showing a toast through the activity and logging the
 * Volley error with its message. The city list is left as it was.
 */
package com.tormelia.nearby.city;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CityListErrorListener implements Response.ErrorListener {
    final CityListActivity activity;

    CityListErrorListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast("获取不到数据");
        Log.e("CityListActivity", "----getCityList:请求错误：" + error.getMessage(), error);
    }
}
