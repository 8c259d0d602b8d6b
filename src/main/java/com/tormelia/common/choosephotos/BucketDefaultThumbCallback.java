/*
 * Fallback callback for a bucket thumbnail. It ignores the bitmap it receives and shows
 * ChoosePhotosActivity.defaultBitmap, but only while the view's tag still equals its path.
 */
package com.tormelia.common.choosephotos;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class BucketDefaultThumbCallback implements LruPhotoCache.BitmapCallback {
	final ImageView view;
	final BucketAdapter adapter;
	final String tag;

	BucketDefaultThumbCallback(BucketAdapter adpt, ImageView v, String tag) {
		this.adapter = adpt;
		this.view = v;
		this.tag = tag;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (view != null && tag != null && tag.equals(view.getTag())) {
			view.setImageBitmap(ChoosePhotosActivity.defaultBitmap);
		}
	}
};
