/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the request carrying a multi-object message c.
 */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.i;

public class f extends BaseRequest {
	public i c;

	@Override
	public String toString() {
		return "request{transaction=" + a + ", " + c + "}";
	}
}
