/*
 * Runs once the image loader delivers the share thumbnail. It builds the share text from the item
 * at fragment.position and hands the text and bitmap to the share manager for the target. A null
 * bitmap ends the share with a toast for either target.
 */
package com.tormelia.nearby.remd;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.storage.image.ImageLoader;

import java.util.Map;

/**
 * Shares one item to WeChat (scene 0 or 1), or to Weibo (WEIBO), once its thumbnail bitmap has loaded.
 */
final class ShareImageCallBack implements ImageLoader.ImageListener {
    final String remdId;
    /**
     * WEIBO selects Weibo; any other value is passed to shareWebpage as the WeChat scene.
     */
    final int shareType;
    final RemdListFmt fragment;

    ShareImageCallBack(RemdListFmt fragment, String remdId, int shareType) {
        this.fragment = fragment;
        this.remdId = remdId;
        this.shareType = shareType;
    }

    /**
     * -1 lies outside the WeChat scene values 0 and 1, so it can mark Weibo in the same field.
     */
    static final int WEIBO = -1;

    ShareImageCallBack(RemdListFmt fragment, String remdId) {
        this(fragment, remdId, WEIBO);
    }

    /**
     * Left empty: a load error shows no toast from this callback.
     */
    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int imageWidth, com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer) {
        AppLog.debug("RemdListFmt", "ImageCallBack bmp=" + bmp);
        if(bmp != null && shareType == WEIBO) {
            String shareContent = "我在围观“街角”的推荐哦：" + ValueUtil.toTrimmedString(((Map) fragment.dataList.get(fragment.position)).get("desc"));
            // The prefix counts toward the limit, and longer text is cut to 80 characters plus
            // "...", so 100 characters become 83.
            if (shareContent.length() > 80) {
                shareContent = shareContent.substring(0, 80) + "...";
            }
            new WeiboShareManager(fragment.context).shareWeibo(1, remdId, "我分享了街角里的一条有趣的内容，速度围观", shareContent, bmp);
        } else if(bmp != null) {
            WeChatShareManager weChatMgr = new WeChatShareManager(this.fragment.context);
            String desc = ValueUtil.toTrimmedString(((Map)this.fragment.items.get(this.fragment.position)).get("desc"));
            // A false return is taken to mean WeChat is not installed, so the toast asks the user
            // to install it.
            if(!weChatMgr.shareWebpage(1, this.remdId, "我分享了城迹里的一条有趣的内容，速度围观！", desc, bmp, this.shareType)) {
                ToastUtil.showToast(this.fragment.context, "分享失败，请先安装微信客户端");
            }
        } else {
            AppLog.debug("RemdListFmt", "分享到微信,获取不到图片，分享失败");
            ToastUtil.showToast(this.fragment.context, "获取不到图片，分享失败");
        }

    }
}
