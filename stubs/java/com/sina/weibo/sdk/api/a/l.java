/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the factory of the share API. Weibo counts as installed when the device has its package
 * (com.sina.weibo). A request handed to it is printed and kept in `sent`; one sent with auth info is
 * answered on the main looper: with an access token (access_token, uid, expires_in) when Weibo is
 * installed, else with the SDK's exception.
 */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class l {
	/** The requests Weibo was handed, oldest first. */
	public static final List<BaseRequest> sent = new ArrayList<BaseRequest>();

	public static d a(final Context context, final String appKey) {
		return new d() {
			private boolean registered;

			@Override
			public boolean a() {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public int b() {
				return a() ? 10351 : -1;
			}

			@Override
			public boolean c() {
				registered = a();
				return registered;
			}

			@Override
			public boolean a(Activity activity, BaseRequest request) {
				if (!a()) {
					return false;
				}
				System.out.println("[Weibo stand-in] " + appKey + " handed " + request);
				sent.add(request);
				return true;
			}

			@Override
			public boolean a(Activity activity, BaseRequest request, a_2 authInfo, String token, final c listener) {
				Handler main = new Handler(Looper.getMainLooper());
				if (!a()) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.a(new com.sina.weibo.sdk.c.c("Weibo is not installed"));
						}
					});
					return false;
				}
				System.out.println("[Weibo stand-in] " + appKey + " handed " + request + " with " + authInfo);
				sent.add(request);
				final Bundle values = new Bundle();
				values.putString("access_token", token == null || token.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : token);
				values.putString("uid", String.valueOf(Math.abs(appKey.hashCode())));
				values.putString("expires_in", "157679999");
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.a(values);
					}
				});
				return true;
			}
		};
	}
}
