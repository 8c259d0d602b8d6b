/*
 * Pool-thread job for LruPhotoCache. It runs loadBitmap with the path, size and orientation (held
 * in format) and posts the bitmap as the message obj to the handler. With no handler, a non-null
 * result is recycled instead.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class PhotoLoadTask implements Runnable {
	
	final LruPhotoCache owner;
	final String key;
	final int width;
	final int height;
	final Integer format;
	final Handler handler;
	
	PhotoLoadTask(LruPhotoCache owner, String key, int width, int height, Integer format, Handler handler) {
		this.owner = owner;
		this.key = key;
		this.width = width;
		this.height = height;
		this.format = format;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		Bitmap bitmap = owner.loadBitmap(key, width, height, format);
		if(handler != null) {
			Message msg = handler.obtainMessage(0, bitmap);
			handler.sendMessage(msg);
		} else if(bitmap != null) {
			bitmap.recycle();
		}
	}
	
}
