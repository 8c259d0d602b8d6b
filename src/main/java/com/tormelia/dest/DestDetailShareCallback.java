/*
 * Shares the destination once its image has loaded. A bitmap goes to the share manager with type
 * 3, the destination id, a fixed message and a caption made of the destination name and address
 * joined by a colon. A null bitmap shows a failure toast instead. Load errors are ignored, so that
 * path shows no toast.
 */
package com.tormelia.dest;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.storage.image.ImageLoader;

final class DestDetailShareCallback implements ImageLoader.ImageListener {

    final DestDetailActivity activity;
    final WeiboShareManager shareManager;

    DestDetailShareCallback(DestDetailActivity activity, WeiboShareManager shareManager) {
        this.activity = activity;
        this.shareManager = shareManager;
    }

    @Override
    public void onBitmapLoaded(Bitmap b, int imageWidth, com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer) {
        // Logs the bitmap, including null, to tell a missing image apart from a failed share.
        AppLog.debug("DestDetailActivity", "ImageCallBack bmp=" + b);
        if (b != null) {
            shareManager.shareWeibo(3, activity.destId,
                    "我分享了城迹里的一个美丽的景点，速度围观！",
                    activity.destName + ":" +activity. address, b);
        } else {
            ToastUtil.showToast(activity.context, "获取不到图片，分享失败");
        }
    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError e) {
    }

}
