/*
 * Delivers a bitmap from the photo cache into a grid ImageView, but only if that view still
 * carries the tag it had when the load was requested.
 */
package com.tormelia.nearby.company;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class BitmapTagCallback implements LruPhotoCache.BitmapCallback {
	final String tag;
	final ImageView imageView;
	final CompanyWriteActivity.PhotoGridAdapter adapter;

	BitmapTagCallback(CompanyWriteActivity.PhotoGridAdapter adapter, ImageView imageView, String tag) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.tag = tag;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		// Tags are compared by reference, so the view must still hold the very same String
		// instance; a view re-tagged in the meantime is left alone.
		if(this.imageView != null && this.tag == this.imageView.getTag()) {
			this.imageView.setImageBitmap(bitmap);
		}

	}
}
