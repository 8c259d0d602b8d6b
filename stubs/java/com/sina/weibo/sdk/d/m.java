/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * its utility; a() makes a unique id for a media object.
 */
package com.sina.weibo.sdk.d;

import java.util.UUID;

public class m {
	public static String a() {
		return UUID.randomUUID().toString();
	}
}
