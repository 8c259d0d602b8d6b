/*
 * Toasts the outcome of a report request. response() shows the submitted message when status is
 * true and a network-failure message otherwise, which includes a missing status. error() shows the
 * network-failure message.
 */
package com.tormelia.discover.nearuser;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class ReportCallback implements JSONCallBack {
	final SpaceNewActivity activity;

	ReportCallback(SpaceNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void response(Object obj) {
		handleResponse((JSONObject) obj);
	}

	public void handleResponse(JSONObject jsonObject) {
		if (jsonObject.optBoolean("status", false)) {
			ToastUtil.showToast(activity.context, "举报已提交，感谢您的举报");
		} else {
			ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
		}
	}

	@Override
	public void error(Exception ex) {
		ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
	}
}
