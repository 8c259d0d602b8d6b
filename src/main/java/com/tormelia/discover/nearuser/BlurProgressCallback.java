/*
 * Reacts to the end of an image download, reported as progress 100 or -1, by setting up the header
 * backgrounds from the avatar. It puts bgLayout on a placeholder colour and then starts two
 * lookups under blurUrl plus "#blur". One asks for window width by 250 dp and feeds bgLayout
 * through BlurImageCallback. The other asks for the avatar's width by 40 pixels and feeds
 * staticLayout through BackgroundImageCallback. A null or empty blurUrl stops after the
 * placeholder colour.
 */
package com.tormelia.discover.nearuser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.storage.image.ImageLoader;

final class BlurProgressCallback implements ImageLoader.ProgressListener {
    final SpaceNewActivity activity;
    final String blurUrl;

    BlurProgressCallback(SpaceNewActivity activity, String blurUrl) {
        this.activity = activity;
        this.blurUrl = blurUrl;
    }

    @Override
    public void onProgress(int progress) {
        AppLog.debug("SpaceNewActivity", "ImageCallBack propress=" + progress);
        // Intermediate progress values are ignored; both end states run the same setup.
        if (progress == 100 || progress == -1) {

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) (activity.context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int winWidth = dm.widthPixels;
            int winHeight = DensityUtils.dipToPx(activity.context, 250);
            // The avatar view has to hold a BitmapDrawable for this cast; its bitmap is the source
            // for both fallbacks.
            Bitmap tmpBmp = ((BitmapDrawable) activity.avatarView.getDrawable()).getBitmap();
            if (blurUrl == null || "".equals(blurUrl)) {
                activity.bgLayout.setBackgroundResource(R.color.listview_pic_background_light);
                return;
            }
            // Both lookups share this key and differ only in the requested size.
            String cacheKey = blurUrl + "#blur";
            activity.bgLayout.setAlpha(0.8f);
            activity.bgLayout.setBackgroundResource(R.color.listview_pic_background_light);

            activity.imageLoader.loadWithCallback(cacheKey, winWidth, winHeight, new BlurImageCallback(this, cacheKey, progress, tmpBmp, winWidth,
                    winHeight));
            int sw = tmpBmp.getWidth();
            activity.imageLoader.loadWithCallback(cacheKey, sw, 40, new BackgroundImageCallback(this, tmpBmp, sw, cacheKey));
        }
    }

}
