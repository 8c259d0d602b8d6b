/*
 * Checks the server reply to a like request. The JSON is serialized and parsed again, and a false
 * status shows a toast with the server's msg or a fallback failure text. A true status shows
 * nothing.
 */
package com.tormelia.nearby.company;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class LikeResponseListener implements Response.Listener {
	final CompanyDetailActivity activity;

	LikeResponseListener(CompanyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object result) {
		this.handleResponse((JSONObject) result);
	}

	public void handleResponse(JSONObject result) {
		Log.i("LoginActivity getJSON", "请求结果:" + (result instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(result) : result.toString()));

		try {
			JSONObject resultJSON = NBSJSONObjectInstrumentation.init(result instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(result) : result.toString());
			// A missing status throws JSONException, which is only printed, so no toast appears in
			// that case.
			boolean success = resultJSON.getBoolean("status");
			if (!success) {
				String msg = resultJSON.optString("msg");
				// optString returns an empty string for a missing msg, which leads to the fallback
				// text.
				if (!TextUtils.isEmpty(msg)) {
					ToastUtil.showToast(this.activity.context, msg);
				} else {
					ToastUtil.showToast(this.activity.context, "点赞操作失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
