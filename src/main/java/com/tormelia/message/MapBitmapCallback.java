/*
 * Receives the finished static map that MapProgressListener requested, draws it into the map
 * bubble frame at 681 by 381, and sets it on the row's map view. A null bitmap shows a toast. A
 * null framed result leaves the view unchanged, and load errors are ignored.
 */
package com.tormelia.message;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.storage.image.ImageLoader;

final class MapBitmapCallback implements ImageLoader.ImageListener {
    final MapProgressListener parent;
    final Bitmap frameBitmap;

    MapBitmapCallback(MapProgressListener parent, Bitmap frameBitmap) {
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
                    bmp, 681, 381);
            // Unlike the image path, no loading overlay is involved here.
            if (chatImage != null) {
                this.parent.imageView.setImageBitmap(chatImage);
            }
        } else {
            ToastUtil.showToast(this.parent.adapter.context, "获取不到图片");
        }
    }
}
