/*
 * Handles the response to a single destination lookup. It logs the result length and parses the
 * text again to check status and num. It shows a toast when the lookup failed or found nothing.
 * The string is still passed to updateDestList without appending, and pull-to-refresh is turned
 * off.
 */
package com.tormelia.dest;

import android.util.Log;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class DestInfoResponseListener implements Response.Listener<JSONObject> {

    final DestActivity activity;

    DestInfoResponseListener(DestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {
        String result = NBSJSONObjectInstrumentation.toString(response);
        Log.i("DestActivity", "请求结果:串长度:" + result.length());
        JSONObject object = null;
        try {
            // The opt getters below fall back to defaults, so a missing status counts as false and
            // a missing num counts as 0.
            object = NBSJSONObjectInstrumentation.init(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!object.optBoolean("status") || object.optInt("num") == 0) {
            ToastUtil.showToast(activity.context, "没有该景点，请重新搜索");
        }
        // This runs even after the not-found toast, with append false and the third argument true.
        activity.updateDestList(result, false, true);
        //禁用下拉刷新
        activity.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

}
