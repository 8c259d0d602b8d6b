/*
 * Fetches pending messages from the server and hands each to storage or to an in-app broadcast.
 * pullMsg queues a Volley request whose success listener calls back into handleMsgList on this
 * same manager; the handler given at construction is then told once that a batch arrived.
 */
package com.tormelia.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.storage.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullMsgManager {
	private Context context;
	private Handler handler;
	
	public PullMsgManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void pullMsg(){
		User user = BaseApplication.getCurrentUser();
		String userId = user.getUserId();
		// No request is sent until a user id is set; getCurrentUser itself must return a user
		// here.
		if (TextUtils.isEmpty(userId)) {
			return ;
		}
		
		String url = ApiUrls.pullMsgUrl();
		
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The request body holds only the device information UserApi adds to the map.
		UserApi.putDeviceInfo(context, paramsMap);
		Map<String, String> params = ApiUrls.buildJsonParams(new JSONObject(paramsMap));
		
		JsonMapRequest request = new JsonMapRequest(url, params, new PullResponseListener(this), new PullErrorListener(this));
		BaseApplication.getInstance().addRequest(request);
	}
	
	void handleMsgList(JSONObject resultObj){
		JSONArray msgList = resultObj.optJSONArray("list");
		if (msgList != null && msgList.length() > 0) {
			JSONObject msg;
			
			for (int i = 0; i < msgList.length(); i++) {
				msg = msgList.optJSONObject(i);
				// Class 9 and above are not stored. They are broadcast with action
				// "com.tormelia.message" and the raw JSON as the "message" extra.
				if(msg.optInt("message_class") >= 9){
					AppLog.debug("PullMsgManager", "FORCE_LOGOUT msg=" + NBSJSONObjectInstrumentation.toString(msg));
					Intent it = new Intent();
			        it.setAction("com.tormelia.message");
			        it.setPackage(context.getPackageName());
			        it.putExtra("message", NBSJSONObjectInstrumentation.toString(msg));
					context.sendBroadcast(it);
				} else {
					// Stored classes are both saved and broadcast with the same action and extra
					// as class 9 and above, so receivers see every pulled message.
					MsgRequest.saveMessage(msg);
					// 与推送一样在应用内广播, 打开的聊天和列表随即刷新
					context.sendBroadcast(new Intent("com.tormelia.message").setPackage(context.getPackageName())
							.putExtra("message", NBSJSONObjectInstrumentation.toString(msg)));
				}
			}
			
			// What 1 is sent once per non-empty batch, after all messages are handled; an empty or
			// missing list sends nothing.
			if(handler != null){
				Message.obtain(handler, 1).sendToTarget();
			}
		}
	}
}
