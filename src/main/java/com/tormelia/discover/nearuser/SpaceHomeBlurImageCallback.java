/*
 * Receives the result of the blurred-background request started by ImageProgressCallback. A bitmap
 * from the loader is shown at full opacity. If none came back and the avatar had finished loading
 * (progress 100), it blurs the captured avatar bitmap to the requested size, shows it, and stores
 * it under the same blurUrl.
 */
package com.tormelia.discover.nearuser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.storage.image.ImageLoader;

final class SpaceHomeBlurImageCallback implements ImageLoader.ImageListener {

    final ImageProgressCallback owner;

    final String blurUrl;

    final int progress;

    final Bitmap bitmap;

    final int width,height;
    
    SpaceHomeBlurImageCallback(ImageProgressCallback callback,String url,int progress,Bitmap bmp,int w,int h){
        owner=callback;
        blurUrl=url;
        this.progress=progress;
        bitmap=bmp;
        width=w;
        height=h;
    }
    @Override
    public void onBitmapLoaded(Bitmap bmp, int status, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        AppLog.debug("SpaceHomeActivity", "ImageCallBack " + "bmp=" + bmp + ",blurUrl=" + blurUrl);
        if (bmp != null) {
            owner.activity.spaceBgLayout.setAlpha(1f);
            //给层数设置背景
            owner.activity.spaceBgLayout.setBackgroundDrawable(new BitmapDrawable(owner.activity.getResources(), bmp));
        } else if (progress == 100) {
            // If blurring returns null, nothing is drawn or cached and the placeholder remains.
            Bitmap outBitmap = BitmapUtils.blur(bitmap, null, width, height);
            if (outBitmap != null) {
                owner.activity.spaceBgLayout.setAlpha(1f);
                owner.activity.spaceBgLayout.setBackgroundDrawable(new BitmapDrawable(owner.activity.getResources(), outBitmap));
                //存入缓存
                owner.activity.imageLoader.saveCache(outBitmap, blurUrl, width, height);
            }
        }
    }

    /**
     * Errors are ignored here; the placeholder set before the request is left in place.
     */
    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }
}
