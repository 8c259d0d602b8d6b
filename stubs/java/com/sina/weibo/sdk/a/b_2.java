/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the access token read from an auth answer's values; c() is the token.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public class b_2 {
	private String token;

	public static b_2 a(Bundle values) {
		b_2 t = new b_2();
		t.token = values.getString("access_token");
		return t;
	}

	public String c() {
		return token;
	}
}
