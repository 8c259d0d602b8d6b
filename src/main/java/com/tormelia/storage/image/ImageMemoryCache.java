/*
 * Memory LruCache for ImageCache whose size unit is bytes. Each entry counts its bitmap's
 * getByteCount, so the 10 MB maxSize from ImageCache is a byte budget.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.util.LruCache;

final class ImageMemoryCache extends LruCache<String, Bitmap> {
	
	final ImageCache owner;
	
	ImageMemoryCache(ImageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
	
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}
	
	protected int sizeOfBitmap(String key, Bitmap value) {
		return value.getByteCount();
	}
	
}
