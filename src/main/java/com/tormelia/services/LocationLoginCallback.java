/*
 * Logs the server's reply to a location and login-time update for one user name; both the reply
 * and any error are only logged.
 */
package com.tormelia.services;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;

import org.json.JSONObject;

final class LocationLoginCallback implements JSONCallBack {

	LocationLoginCallback(LocationAlarm owner, String userName) {
		this.owner = owner;
		this.userName =  userName ;
	}

	@Override
	public void response(Object data) {
		// A null reply is logged as a failed request.
		logResult((JSONObject)data);
	}

	public void logResult(JSONObject json) {
			AppLog.info("LocationAlarmService", "----用户[" + this.userName
					+ "]向系统更新登录时间地点:" + "结果:"
					+ ((json != null) ? json : "请求失败"));
	}

	public void error(Exception e) {
		AppLog.info("LocationAlarmService",  "----用户["+this.userName+"]向系统更新登录时间地点:结果: " +
				e.getMessage(),e);
	}




	final LocationAlarm owner;
	final String userName;
}
