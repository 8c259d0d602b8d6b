/*
 * Places a loaded thumbnail on a grid cell only while the view's tag still equals the requested
 * path, so a cell recycled for another image keeps the newer picture.
 */
package com.tormelia.common.choosephotos;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class ImageGridThumbCallback implements LruPhotoCache.BitmapCallback {
	final ImageView view;
	final ImageGridAdapter adapter;
	final String tag;

	ImageGridThumbCallback(ImageGridAdapter adpt, ImageView v, String tag) {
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
