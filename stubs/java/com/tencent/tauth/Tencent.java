/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry). QQ counts as installed when the
 * device has its package (com.tencent.mobileqq). Shares and logins are printed, kept in `shared`, and
 * answered on the main looper: onComplete with {"ret":0} (a login also with openid and access_token), or
 * onError when QQ is not installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
	/** What QQ was handed (share params; a login as {"scope"}), oldest first. */
	public static final List<Bundle> shared = new ArrayList<Bundle>();

	private final QQToken token;
	private String openId;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		Bundle request = new Bundle();
		request.putString("scope", scope);
		JSONObject answer = new JSONObject();
		if (installed(activity)) {
			openId = UUID.randomUUID().toString().replace("-", "");
			try {
				answer.put("ret", 0).put("openid", openId).put("access_token", UUID.randomUUID().toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		hand("login", activity, request, answer, listener);
		return 0;
	}

	public void logout(Context context) {
		openId = null;
	}

	/** Hands a request to QQ and answers the listener as QQ would. */
	public static void hand(String what, Context context, Bundle params, JSONObject answer, final IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		if (!installed(context)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(-6, "未安装手机QQ", null));
				}
			});
			return;
		}
		System.out.println("[QQ stand-in] " + what + " handed " + params);
		shared.add(params);
		final JSONObject reply = answer.length() > 0 ? answer : ok();
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(reply);
			}
		});
	}

	private static JSONObject ok() {
		try {
			return new JSONObject().put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean installed(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
