/*
 * Takes the cache lookup for the blurred title background. A cached bitmap goes straight onto the
 * activity's title layout. On a miss it schedules DestDetailBlurRunnable, which builds, caches and
 * applies the bitmap using the source bitmap, width and key held here.
 */
package com.tormelia.dest;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.tormelia.storage.image.ImageLoader;

final class DestDetailBlurImageCallback implements ImageLoader.ImageListener {

    final DestDetailBlurCallback blurCallback;
    final Bitmap bitmap;
    final int width;
    final String cacheKey;

    DestDetailBlurImageCallback(DestDetailBlurCallback blurCallback, Bitmap bitmap, int width, String cacheKey) {
        this.blurCallback = blurCallback;
        this.bitmap = bitmap;
        this.width = width;
        this.cacheKey = cacheKey;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBitmapLoaded(Bitmap bmp, int imageWidth, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        if (bmp != null) {
            blurCallback.adapter.activity.titleLayout.setBackgroundDrawable(new BitmapDrawable(blurCallback.adapter.activity.getResources(), bmp));
        } else {
            //缓存中没有时稍后生成背景图并缓存
            new Handler().postDelayed(new DestDetailBlurRunnable(this), 100L);
        }
    }

    /**
     * Load errors are dropped, and the title background stays as it was.
     */
    @Override
    @Deprecated
    public void onErrorResponse(VolleyError e) {
    }

}
