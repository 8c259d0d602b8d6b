/*
 * Writes one bitmap into ImageCache's shared disk cache on its own thread, encoding it as PNG into
 * the entry's single value stream. When edit returns null because another editor holds the key,
 * nothing is written, and I/O errors are only printed.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

final class DiskWriteThread extends Thread {
	
	final ImageCache owner;
	final String key;
	final Bitmap bitmap;
	
	DiskWriteThread(ImageCache owner, String key, Bitmap bitmp) {
		this.owner = owner;
		this.key = key;
		this.bitmap = bitmp;
	}
	
	@Override
	public void run() {	
		try {
			DiskLruCache.Editor edit = ImageCache.diskCache.edit(key);
			if(edit != null) {
				try {
					OutputStream output = edit.newOutputStream(0);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, output);
					} finally {
						output.close();
					}
					edit.commit();
				} finally {
					// Runs after a successful commit as well; it discards the partial entry only
					// if compress, close or commit threw.
					edit.abortUnlessCommitted();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
