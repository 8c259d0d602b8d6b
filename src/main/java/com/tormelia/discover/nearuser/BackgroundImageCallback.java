/*
 * Sets the background of the activity's staticLayout from the narrow lookup started by
 * BlurProgressCallback. A delivered bitmap is used directly. When no bitmap arrives, a
 * BackgroundRunnable is posted 100 ms later to build the image from the avatar bitmap, cache it
 * under blurUrl and apply it.
 */
package com.tormelia.discover.nearuser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.tormelia.storage.image.ImageLoader;

final class BackgroundImageCallback implements ImageLoader.ImageListener {
    final BlurProgressCallback owner;

    /**
     * Avatar bitmap, target width and cache key, kept only for BackgroundRunnable, which reads
     * them through its owner field.
     */
    final Bitmap bitmap;
    final int width;
    final String blurUrl;

    BackgroundImageCallback(BlurProgressCallback owner, Bitmap bitmap, int width, String blurUrl) {
        this.owner = owner;

        this.bitmap = bitmap;
        this.width = width;
        this.blurUrl = blurUrl;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int errCode, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        if (bmp != null) {
            owner.activity.staticLayout.setBackgroundDrawable(new BitmapDrawable(owner.activity.getResources(), bmp));
        } else {
            // 无缓存时延迟100ms生成背景图
            new Handler().postDelayed(new BackgroundRunnable(this), 100);
        }

    }

    /**
     * Errors are ignored; only onBitmapLoaded changes the view.
     */
    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }
}
