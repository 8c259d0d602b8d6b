/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * the base of the requests handed to Weibo; a is the transaction.
 */
package com.sina.weibo.sdk.api.a;

public abstract class BaseRequest {
	public String a;
}
