/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * a web page object: a the link, c its id, d the title, e the description, g the default text,
 * a(Bitmap) the thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String a, c, d, e, g;
	public Bitmap thumb;

	public void a(Bitmap bitmap) {
		thumb = bitmap;
	}

	@Override
	public String toString() {
		return "webpage{url=" + a + ", title=" + d + ", description=" + e + ", defaultText=" + g
				+ ", thumb=" + (thumb == null ? "none" : thumb.getWidth() + "x" + thumb.getHeight()) + "}";
	}
}
