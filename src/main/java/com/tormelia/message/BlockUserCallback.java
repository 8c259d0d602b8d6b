/*
 * Handles the server reply to a block request made from ChatSettingActivity: on success it writes
 * value 2 for the chat user to the chat store, and otherwise it shows a toast.
 */
package com.tormelia.message;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 拉黑回调
 */
final class BlockUserCallback implements JSONCallBack {
	final ChatSettingActivity activity;
	
	BlockUserCallback(ChatSettingActivity act){
		this.activity=act;
	}
	
	@Override
	public void response(Object response) {
		handleResult((JSONObject) response);
	};

	public void handleResult(JSONObject result) {
		// A missing status reads as false, so it takes the failure branch.
		if (result.optBoolean("status")) {
			AppLog.debug("ChatSettingActivity", "拉黑成功");
			activity.chatStore.updateBlack(activity.chatUserId, 2);
		} else {
			ToastUtil.showToast(activity.context, "操作失败,请稍后再试~");
		}
	}

	/**
	 * Network failures get their own toast message, separate from a server-side failure.
	 */
	@Override
	public void error(Exception e) {
		ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
	}
}
