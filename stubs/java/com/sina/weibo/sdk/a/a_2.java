/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the auth info sent along with a share (app key, redirect URL, scope).
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
	final String appKey, redirectUrl, scope;

	public a_2(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	@Override
	public String toString() {
		return "auth{appKey=" + appKey + ", redirect=" + redirectUrl + ", scope=" + scope + "}";
	}
}
