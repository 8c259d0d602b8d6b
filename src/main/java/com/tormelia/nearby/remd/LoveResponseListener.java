package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞的REQ回调
 *
 */
final class LoveResponseListener implements Response.Listener<JSONObject> {
    final RemdListAdapter adapter;

    LoveResponseListener(RemdListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResponse(JSONObject object) {
        handleResponse(object);
    }

    public void handleResponse(JSONObject response) {
        Log.i("RemdListAdapter", "请求结果:" + response);
        try {
            // Because the string copy is parsed, a missing status field throws JSONException,
            // which is only printed, and no toast is shown in that case.
            JSONObject respObj = new JSONObject(response.toString());
            boolean status = respObj.getBoolean("status");
            if (!status) {
                //显示错误
                String msg = respObj.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(adapter.context, msg);
                } else {
                    ToastUtil.show(adapter.context, "点赞操作失败");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
