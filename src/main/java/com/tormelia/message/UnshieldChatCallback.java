/*
 * Handles the server reply to an unshield-private-chat request from ChatSettingActivity: on
 * success it writes value 0 for the chat user to the chat store, and otherwise it shows a toast.
 */
package com.tormelia.message;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 取消屏蔽私聊回调
 * 
 */
final class UnshieldChatCallback implements JSONCallBack {
	final ChatSettingActivity activity;
	
	UnshieldChatCallback(ChatSettingActivity cs){
		this.activity=cs;
	}

	@Override
	public void response(Object response) {
		handleResult((JSONObject) response);
	};

	public void handleResult(JSONObject result) {
		// An absent status reads as false, so it takes the failure branch.
		if (result.optBoolean("status")) {
			AppLog.debug("ChatSettingActivity", "取消屏蔽私聊成功");
			// This is the same value 0 that UnblockUserCallback writes after an unblock.
			activity.chatStore.updateBlack(activity.chatUserId, 0);
		} else {
			ToastUtil.showToast(activity.context, "操作失败,请稍后再试~");
		}
	}
	
	@Override
	public void error(Exception e) {
		ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
	}
}
