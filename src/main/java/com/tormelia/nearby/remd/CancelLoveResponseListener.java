package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消点赞的reqResponse回调
 *
 */
final class CancelLoveResponseListener implements Response.Listener<JSONObject> {
    final RemdListAdapter adapter;

    CancelLoveResponseListener(RemdListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResponse(JSONObject object) {
        handleResponse(object);
    }

    public void handleResponse(JSONObject response) {
        Log.i("RemdListAdapter", "请求结果:" + response);
        try {
            // The reply is re-parsed from its string form, so a missing or non-boolean status
            // raises JSONException, which is printed and otherwise swallowed with no toast.
            JSONObject respObj = new JSONObject(response.toString());
            boolean status = respObj.getBoolean("status");
            if (!status) {
                ToastUtil.show(adapter.context, "取消点赞操作失败，请检查网络");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
