/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * a text object; g is the text.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String g;

	@Override
	public String toString() {
		return "text=" + g;
	}
}
