/*
 * Builds the blurred title background after a cache miss. It blurs the source bitmap at the stored
 * width and 40, keeps the result in the activity's bitmap field and writes it to the image
 * loader's cache. It then sets the result as the title layout's background.
 */
package com.tormelia.dest;

import android.graphics.drawable.BitmapDrawable;

import com.tormelia.common.util.BitmapUtils;

final class DestDetailBlurRunnable implements Runnable {

    final DestDetailBlurImageCallback callback;

    DestDetailBlurRunnable(DestDetailBlurImageCallback destDetailBlurImageCallback) {
        callback = destDetailBlurImageCallback;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        callback.blurCallback.adapter.activity.bitmap = BitmapUtils.blurBitmap(callback.bitmap,
                null, callback.width, 40);
        // Saving under the same key, width and 40 as the lookup lets the next lookup find it and
        // take the direct path in DestDetailBlurImageCallback.
        callback.blurCallback.adapter.activity.imageLoader.saveCache(callback.blurCallback.adapter.activity.bitmap, callback.cacheKey,
                callback.width, 40);
        callback.blurCallback.adapter.activity.titleLayout.setBackgroundDrawable(new BitmapDrawable(
                callback.blurCallback.adapter.activity.getResources(), callback.blurCallback.adapter.activity.bitmap));
    }
}
