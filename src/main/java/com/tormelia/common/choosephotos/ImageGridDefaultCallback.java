/*
 * Fallback callback for grid thumbnails. It ignores the bitmap it receives and sets
 * ChoosePhotosActivity.defaultBitmap, checking only that the view is non-null, not its tag.
 */
package com.tormelia.common.choosephotos;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class ImageGridDefaultCallback implements LruPhotoCache.BitmapCallback {
	final ImageView view;
	final ImageGridAdapter adapter;

	ImageGridDefaultCallback(ImageGridAdapter adpt, ImageView v) {
		this.adapter = adpt;
		this.view = v;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (view != null) {
			view.setImageBitmap(ChoosePhotosActivity.defaultBitmap);
		}
	}
};
