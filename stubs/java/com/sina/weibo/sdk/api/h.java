/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * a single-object message; a is its one object.
 */
package com.sina.weibo.sdk.api;

public class h {
	public BaseMediaObject a;

	@Override
	public String toString() {
		return "message{" + a + "}";
	}
}
