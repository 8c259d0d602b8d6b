/*
 * Builds the staticLayout background when the lookup delivered none. The avatar bitmap is scaled
 * to the callback's width by 40 pixels, saved to the image cache under blurUrl at that size, then
 * set as the background.
 */
package com.tormelia.discover.nearuser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tormelia.common.util.BitmapUtils;

final class BackgroundRunnable implements Runnable {
    final BackgroundImageCallback owner;

    BackgroundRunnable(BackgroundImageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bitmap cachePic = BitmapUtils.scaleBitmap(owner.bitmap, null, owner.width, 40);
        // Uses the same key and width-by-40 size that BlurProgressCallback requests for this
        // lookup.
        owner.owner.activity.imageLoader.saveCache(cachePic, owner.blurUrl, owner.width, 40);
        owner.owner.activity.staticLayout.setBackgroundDrawable(new BitmapDrawable(owner.owner.activity.getResources(), cachePic));
    }
}
