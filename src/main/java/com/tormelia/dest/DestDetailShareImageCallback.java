/*
 * Shares the destination as a web page once its cover image has loaded. It uses a new share
 * manager for each load and the share type chosen at construction. A null bitmap and a share that
 * returns false each end in a different toast. Load errors are ignored.
 */
package com.tormelia.dest;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.storage.image.ImageLoader;

final class DestDetailShareImageCallback implements ImageLoader.ImageListener {

    final DestDetailActivity activity;
    /**
     * Passed unchanged as the last argument of shareWebpage, so one class serves each share target
     * that the caller picks.
     */
    final int shareType;

    DestDetailShareImageCallback(DestDetailActivity activity, int shareType) {
        this.activity = activity;
        this.shareType = shareType;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int what, com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer) {
        AppLog.debug("DestDetailActivity", "ImageCallBack bmp=" + bmp
                + "coverImgUrl=" + activity.imageUrl);
        if (bmp != null) {
            boolean success = new WeChatShareManager(activity.context).shareWebpage(
                    3, activity.destId,
                    "我分享了城迹里的一个美丽的景点，速度围观！",
                    activity.destName + ":" + activity.address,
                    bmp, shareType);
            // Only a false result from shareWebpage shows a toast; success shows nothing more
            // here.
            if (!success) {
                ToastUtil.showToast(activity.context, "分享失败，请先安装微信客户端");
            }
        } else {
            ToastUtil.showToast(activity.context, "获取不到图片，分享失败");
        }
    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError e) {
    }

}
