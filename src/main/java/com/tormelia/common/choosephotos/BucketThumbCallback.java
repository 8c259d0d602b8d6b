/*
 * Puts a loaded bucket thumbnail on its ImageView only while the view's tag still matches the
 * requested path, so a recycled row never receives a late bitmap meant for another bucket.
 */
package com.tormelia.common.choosephotos;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class BucketThumbCallback implements LruPhotoCache.BitmapCallback {
	final ImageView view;
	final BucketAdapter adapter;
	final String tag;

	BucketThumbCallback(BucketAdapter adpt, ImageView v, String tag) {
		this.adapter = adpt;
		this.view = v;
		this.tag = tag;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (view != null && tag != null && tag.equals(view.getTag())) {
			view.setImageBitmap(bitmap);
		}
	}
};
