/*
 * Watches the avatar load on the space home screen and fills the background layer once that load
 * ends, either with 100 (done) or -1 (failed). With a non-empty URL it requests a blurred copy
 * sized to the screen width and 250 dp high. It passes SpaceHomeBlurImageCallback the current
 * avatar bitmap so a blurred version can be made locally. With no URL, only the light background
 * colour is set.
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

final class ImageProgressCallback implements ImageLoader.ProgressListener {

    final SpaceHomeActivity activity;

    final String imageUrl;

    ImageProgressCallback(SpaceHomeActivity activity, String url) {
        this.activity = activity;
        imageUrl = url;
    }

    @Override
    public void onProgress(int progress) {
        AppLog.debug("SpaceHomeActivity", "ImageCallBack " + "propress=" + progress);
        // Intermediate progress values are only logged. Nothing is drawn until 100 or -1 arrives,
        // and nothing at all if spaceBgLayout is null.
        if (activity.spaceBgLayout != null && (progress == 100 || progress == -1)) {
            //给层数设置背景
            // 获取背景的大小
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) activity.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // The height is a fixed 250 dp converted to pixels, for example 750 px at a density of
            // 3, while the width follows the display.
            int height = DensityUtils.dipToPx(activity.context, 250.0F);
            // Assumes avatarView holds a BitmapDrawable; its bitmap is captured now so
            // SpaceHomeBlurImageCallback can blur it locally when no blurred copy is cached.
            Bitmap bitmap = ((BitmapDrawable) activity.avatarView.getDrawable()).getBitmap();
            //加载处理后的背景图片
            if (imageUrl != null && !"".equals(imageUrl)) {
                // The "#blur" suffix gives the blurred version its own cache key, separate from
                // the plain avatar URL.
                String blurUrl = imageUrl + "#blur";
                // Shows a light placeholder at 0.8 alpha until a result arrives;
                // SpaceHomeBlurImageCallback sets alpha back to 1 when it draws a bitmap.
                activity.spaceBgLayout.setAlpha(0.8f);
                activity.spaceBgLayout.setBackgroundResource(R.color.listview_pic_background_light);
                activity.imageLoader.loadWithCallback(blurUrl, width, height, new SpaceHomeBlurImageCallback(this, blurUrl, progress, bitmap, width, height));

            } else {
                //给层数设置背景浅色
                activity.spaceBgLayout.setBackgroundResource(R.color.listview_pic_background_light);
            }

        }
    }
}
