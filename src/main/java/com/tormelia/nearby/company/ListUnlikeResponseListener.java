/*
 * Handles the server reply to an unlike request from CompanyListAdapter: a true status is silent,
 * and a false status shows a failure toast.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class ListUnlikeResponseListener implements Response.Listener {
    final CompanyListAdapter adapter;

    ListUnlikeResponseListener(CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResponse(Object response) {
        // Volley delivers the raw Object, which must be a JSONObject or this cast throws.
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        Log.i("CompanyListAdapter", "请求结果:" + response.toString());
        JSONObject jsonObject;
        try {
            // Re-parses the text form into a new object. A missing or non-boolean status throws
            // JSONException, which is only printed, so no toast appears.
            jsonObject = new JSONObject(response.toString());
            boolean isSuccess = jsonObject.getBoolean("status");

            if (isSuccess) {
                // DO NOTHING
            } else {
                ToastUtil.showToast(adapter.context, "取消点赞操作失败，请检查网络");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
