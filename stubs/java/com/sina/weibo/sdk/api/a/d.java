/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the share API: a() Weibo installed, b() its supported API level, c() register the app,
 * a(activity, request) send, a(activity, request, auth, token, listener) send with auth info.
 */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

public interface d {
	boolean a();

	int b();

	boolean c();

	boolean a(Activity activity, BaseRequest request);

	boolean a(Activity activity, BaseRequest request, a_2 authInfo, String token, c listener);
}
