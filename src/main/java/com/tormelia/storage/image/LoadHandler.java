/*
 * Handler for prefetch decodes. When the result message arrives it only logs the key; the decode
 * has already put the bitmap in the memory cache.
 */
package com.tormelia.storage.image;

import android.os.Handler;
import android.os.Message;

import com.tormelia.common.AppLog;

final class LoadHandler extends Handler {
	
	final ImageLoader owner;
	final String key;
	
	LoadHandler(ImageLoader owner, String key) {
		this.owner = owner;
		this.key = key;
	}
	
	@Override
	public void handleMessage(Message msg) {
		AppLog.debug("LruImageLoader", "----loadImageView: hit handler\n" + key );
	}
	
}
