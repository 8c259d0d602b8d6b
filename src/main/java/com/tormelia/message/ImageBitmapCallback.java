/*
 * Receives the finished chat image that ImageProgressListener requested, draws it into the left or
 * right bubble frame at 300 by 300, and sets the result on the row's image view. A null bitmap
 * shows a toast instead, and load errors are ignored.
 */
package com.tormelia.message;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.storage.image.ImageLoader;

final class ImageBitmapCallback implements ImageLoader.ImageListener {
    final ImageProgressListener parent;
    final Bitmap frameBitmap;

    ImageBitmapCallback(ImageProgressListener parent, Bitmap frameBitmap) {
        this.parent = parent;
        this.frameBitmap = frameBitmap;
    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int percent, com.android.volley.toolbox.ImageLoader.ImageContainer response) {
        AppLog.debug("ChatMsgViewAdapter", "ImageCallBack bmp=" + bmp);
        if (bmp != null) {
            Bitmap chatImage = BitmapUtils.applyFrame(this.frameBitmap,
                    bmp, 300, 300);
            // The loading overlay is hidden only after a framed image is set. When applyFrame
            // returns null, the plain thumbnail and the overlay stay as they were.
            if (chatImage != null) {
                parent.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                parent.imageView.setImageBitmap(chatImage);
                if (parent.frameLayout != null) {
                    parent.frameLayout.setVisibility(View.GONE);
                }
            }
        } else {
            ToastUtil.showToast(this.parent.adapter.context, "获取不到图片");
        }
    }
}
