/*
 * Cache callback bound to one image view, which receives each bitmap that the photo cache delivers
 * through onLoaded.
 */
package com.tormelia.common.choosephotos;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormelia.storage.image.LruPhotoCache;

final class ImageBitmapCallback implements LruPhotoCache.BitmapCallback {
    final PhotoActivity activity;
    final ImageView imageView;

    ImageBitmapCallback(PhotoActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }
}
