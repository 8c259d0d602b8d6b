/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * a multi-object message: a the text, b the image, c the web page.
 */
package com.sina.weibo.sdk.api;

public class i {
	public TextObject a;
	public ImageObject b;
	public WebpageObject c;

	@Override
	public String toString() {
		return "multiMessage{" + a + ", " + b + ", " + c + "}";
	}
}
