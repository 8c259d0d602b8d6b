/*
 * A photo-cache callback that ignores the loaded bitmap and puts the default placeholder image
 * into the ImageView. It does nothing when the view is null.
 */
package com.tormelia.nearby.company;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.storage.image.LruPhotoCache;

final class DefaultImageCallback implements LruPhotoCache.BitmapCallback {
	final ImageView imageView;
	final CompanyWriteActivity.PhotoGridAdapter adapter;

	DefaultImageCallback(CompanyWriteActivity.PhotoGridAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if(this.imageView != null) {
			this.imageView.setImageResource(R.drawable.img_default);
		}

	}
}
