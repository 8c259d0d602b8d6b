/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the request carrying a single-object message c.
 */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.h;

public class e extends BaseRequest {
	public h c;

	@Override
	public String toString() {
		return "request{transaction=" + a + ", " + c + "}";
	}
}
