/*
 * Starts the blurred title background from the first pager image. Once page 0 reports a progress
 * of 100, it takes the bitmap shown in the PhotoView and asks the activity's image loader for a
 * cached copy at that bitmap's width and 40. The result goes to a DestDetailBlurImageCallback,
 * which receives this object, the bitmap, the width and the cache key.
 */
package com.tormelia.dest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tormelia.plugin.photoview.PhotoView;
import com.tormelia.storage.image.ImageLoader;

final class DestDetailBlurCallback implements ImageLoader.ProgressListener {

    final DestDetailActivity.ImagePagerAdapter adapter;
    final int position;
    final PhotoView photoView;
    final String imageUrl;

    DestDetailBlurCallback(DestDetailActivity.ImagePagerAdapter adapter, int position, PhotoView photoView, String imageUrl) {
        this.adapter = adapter;
        this.position = position;
        this.photoView = photoView;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onProgress(int progress) {
        // Only a finished load of the first page goes on; every other progress value and every
        // other position is ignored.
        if (progress == 100 && position == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) adapter.activity.context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            Drawable drawable = photoView.getDrawable();
            // The PhotoView must hold a BitmapDrawable by now, or this cast throws.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // The suffix gives the blurred copy its own cache entry, apart from the plain
                // image stored under the same URL.
                String cacheKey = imageUrl + "#destblur";
                int width = bitmap.getWidth();
                adapter.activity.imageLoader.loadWithCallback(cacheKey, width, 40,
                        new DestDetailBlurImageCallback(this, bitmap, width, cacheKey));
            }
        }
    }

}
