/*
 * Handles the reply to a blacklist request for one user: a JSON reply whose status is true calls
 * updateBlack(userId, 0) on the activity's store, a false or missing status shows a failure toast,
 * and a network error shows a separate toast.
 */
package com.tormelia.my;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class BlackListCallback implements JSONCallBack {


	final BlackListActivity activity;

	final String userId;

	BlackListCallback(BlackListActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void response(Object response) {
		handleResult((JSONObject) response);
	}

	public void handleResult(JSONObject result) {
		boolean status = result.optBoolean("status");
		if (status) {
			activity.blackListStore.updateBlack(userId, 0);
		} else {
			ToastUtil.showToast(activity.context, "操作失败,请稍后再试~");
		}
	}


	@Override
	public void error(Exception exception) {
		ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
	}
}
