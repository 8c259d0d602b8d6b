/*
 * Checks the server reply to an unlike request from the detail screen and warns the user only when
 * the reply reports failure.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class UnlikeResponseListener implements Response.Listener {
    final RemdDetailActivity activity;

    UnlikeResponseListener(RemdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {
        onResponse((JSONObject) obj);
    }

    public void onResponse(JSONObject response) {
        Log.i("RemdDetailActivity", "请求结果:" + (!(response instanceof JSONObject) ? response.toString() : NBSJSONObjectInstrumentation.toString(response)));
        try {
            // The response is turned back into text and parsed into a fresh JSONObject. getBoolean
            // throws when status is missing or not a boolean, which lands in the catch with no
            // toast.
            if (!NBSJSONObjectInstrumentation.init(!(response instanceof JSONObject) ? response.toString() : NBSJSONObjectInstrumentation.toString(response)).getBoolean("status"))
                ToastUtil.showToast(activity.context, "取消点赞操作失败，请检查网络");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
