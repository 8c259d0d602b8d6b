package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache for LruPhotoCache whose limit is measured in bytes of bitmap data, not in entry
 * count.
 */
final class PhotoMemoryCache extends LruCache<String, Bitmap> {
	
	final LruPhotoCache owner;
	
	PhotoMemoryCache(LruPhotoCache owner, int maxSize) {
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
