/*
 * Sets the background of the activity's bgLayout from the wide lookup started by
 * BlurProgressCallback. A delivered bitmap is shown at full opacity. With no bitmap and a progress
 * of 100, the avatar bitmap is cropped to width by height, shown, and saved to the cache under
 * blurUrl. With no bitmap and a progress of -1 nothing changes, so bgLayout keeps the 0.8 alpha
 * and placeholder colour set before the lookup.
 */
package com.tormelia.discover.nearuser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.storage.image.ImageLoader;

final class BlurImageCallback implements ImageLoader.ImageListener {
    final BlurProgressCallback owner;

    final String blurUrl;
    /**
     * Progress value that started the lookup, either 100 or -1; only 100 allows the crop fallback.
     */
    final int progress;
    final Bitmap bitmap;
    /**
     * Window width in pixels and 250 dp in pixels, used as the crop size and the cache entry size.
     */
    final int width;
    final int height;

    BlurImageCallback(BlurProgressCallback owner, String blurUrl, int progress, Bitmap bitmap, int width, int height) {
        this.owner = owner;
        this.blurUrl = blurUrl;
        this.progress = progress;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int errCode, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        AppLog.debug("SpaceNewActivity", "ImageCallBack bmp=" + bmp + ",blurUrl=" + blurUrl);
        if (bmp != null) {
            // Alpha goes back to 1 because BlurProgressCallback dims the layout to 0.8 before
            // starting the lookup.
            owner.activity.bgLayout.setAlpha(1f);
            owner.activity.bgLayout.setBackgroundDrawable(new BitmapDrawable(owner.activity.getResources(), bmp));
        } else if (progress == 100) {
            bmp = BitmapUtils.cropBitmap(bitmap, null, width, height);
            owner.activity.bgLayout.setAlpha(1f);
            owner.activity.bgLayout.setBackgroundDrawable(new BitmapDrawable(owner.activity.getResources(), bmp));
            // Saved under the same key and size that BlurProgressCallback requests.
            owner.activity.imageLoader.saveCache(bmp, blurUrl, width, height);
        }
    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }
}
