/*
 * Handles the server reply to a shield-private-chat request from ChatSettingActivity: on success
 * it writes value 1 for the chat user to the chat store, and otherwise it shows a toast.
 */
package com.tormelia.message;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 屏蔽私聊回调
 * 
 */
final class ShieldChatCallback implements JSONCallBack {
	final ChatSettingActivity activity;
	
	ShieldChatCallback(ChatSettingActivity cs){
		this.activity=cs;
	}

	@Override
	public void response(Object response) {
		handleResult((JSONObject) response);
	};

	public void handleResult(JSONObject result) {
		// An absent status reads as false, so it is treated as failure.
		if (result.optBoolean("status")) {
			AppLog.debug("ChatSettingActivity", "屏蔽私聊成功");
			activity.chatStore.updateBlack(activity.chatUserId, 1);
		} else {
			ToastUtil.showToast(activity.context, "操作失败,请稍后再试~");
		}
	}

	/**
	 * A network error shows a different toast from a rejected request.
	 */
	@Override
	public void error(Exception e) {
		ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
	}
}
