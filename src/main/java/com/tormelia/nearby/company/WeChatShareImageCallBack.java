/*
 * Shares the entry at the fragment's current position to WeChat as a web page once its image has
 * loaded, using the URL and scene fixed at construction.
 */
package com.tormelia.nearby.company;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.storage.image.ImageLoader;

/**
 * 微信分享。
 */
final class WeChatShareImageCallBack implements ImageLoader.ImageListener {
    final String url;
    /**
     * WeChat target scene, passed unchanged to shareWebpage.
     */
    final int scene;
    final CompanyListFmt fragment;

    WeChatShareImageCallBack(CompanyListFmt fragment, String url, int scene) {
        this.fragment = fragment;
        this.url = url;
        this.scene = scene;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int position, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        AppLog.debug("CompanyListFmt", "ImageCallBack bmp=" + bmp);
        if (bmp != null) {
            // 发起微信分享
            WeChatShareManager shareManager = new WeChatShareManager(fragment.context);
            // desc is read through fragment.position, so the position must not change between
            // starting the image load and this callback.
            String desc = ValueUtil.toTrimmedString(fragment.dataList.get(fragment.position).get("desc"));
            // A false return from shareWebpage is reported to the user as a missing WeChat client.
            if (!shareManager.shareWebpage(2, url, "城迹--分享约伴", desc, bmp, scene)) {
                ToastUtil.showToast(fragment.context, "分享失败，请先安装微信客户端");
            }
        } else {
            // A null bitmap stops the share with a toast, and no share is attempted.
            ToastUtil.showToast(fragment.context, "获取不到图片，分享失败");
        }
    }

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError arg0) {
        // ignored
    }

}
