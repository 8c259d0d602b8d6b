/*
 * Runnable queued by ImageCache.loadAsync. On a pool thread it loads the bitmap through
 * loadBitmap, then posts it to the handler as a message with what 0 and obj the bitmap, which may
 * be null.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ImageDecodeTask implements Runnable {
	
	final ImageCache owner;
	final String key;
	final int width;
	final int height;
	final Handler handler;
	
	ImageDecodeTask(ImageCache owner, String key, int width, int height, Handler handler) {
		this.owner = owner;
		this.key = key;
		this.width = width;
		this.height = height;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		Bitmap bitmap = owner.loadBitmap(key, width, height);
		if(handler != null) {
			Message msg = handler.obtainMessage(0, bitmap);
			handler.sendMessage(msg);
		} else {
			bitmap.recycle();
		}
	}
	
}
