/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the SDK's exception, handed to the auth answer on failure.
 */
package com.sina.weibo.sdk.c;

public class c extends RuntimeException {
	public c(String message) {
		super(message);
	}
}
