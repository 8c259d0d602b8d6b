/*
 * Delivers a PhotoLoadTask result to the BitmapCallback on the thread whose Looper this handler
 * was created on. msg.obj is the bitmap, which is null when decoding failed.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class PhotoCallbackHandler extends Handler {
	
	final LruPhotoCache owner;
	final LruPhotoCache.BitmapCallback callback;
	
	PhotoCallbackHandler(LruPhotoCache owner, LruPhotoCache.BitmapCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void handleMessage(Message msg) {
		callback.onLoaded((Bitmap) msg.obj);
	}
	
}
