/*
 * Stand-in for the Weibo share SDK (not served by any registry; the app calls it by its obfuscated names):
 * an image object; b(Bitmap) sets the picture (kept as PNG bytes).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void b(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}

	@Override
	public String toString() {
		return "image=" + imageData.length + " bytes";
	}
}
