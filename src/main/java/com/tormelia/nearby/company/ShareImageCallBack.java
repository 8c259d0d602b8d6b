/*
 * Runs once a share image has loaded and serves two callers. Built with a CompanyDetailActivity,
 * it shares that detail as a WeChat web page, using the stored position as the scene. Built with
 * CompanyListFmt and a URL, it shares the entry at the fragment's current position to Weibo. A
 * null bitmap ends in a failure toast in both cases.
 */
package com.tormelia.nearby.company;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.storage.image.ImageLoader;

/**
 * 指定位置图片获取完毕。
 * 新浪微博分享 (from the list), or WeChat with the given scene (from CompanyDetailActivity).
 */
final class ShareImageCallBack implements ImageLoader.ImageListener {
    /**
     * Set only by the list constructor; null when activity is set.
     */
    final CompanyListFmt fragment;
    final String url;
    final CompanyDetailActivity activity;
    /**
     * WeChat scene for the detail case; the list constructor sets it to 0 and the list branch does
     * not read it.
     */
    final int position;

    ShareImageCallBack(CompanyListFmt fragment, String url) {
        this.fragment = fragment;
        this.url = url;
        this.activity = null;
        this.position = 0;
    }

    ShareImageCallBack(CompanyDetailActivity activity, int position) {
        this.fragment = null;
        this.url = null;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, int position, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        AppLog.debug("CompanyListFmt", "ImageCallBack bmp=" + bmp);
        // activity alone selects the branch, so the list branch relies on fragment being set, as
        // the list constructor does.
        if (activity != null) {
            if (bmp != null) {
                String desc = ValueUtil.toTrimmedString(activity.data.get("desc"));
                WeChatShareManager manager = new WeChatShareManager(activity.context);
                // Uses this.position, not the callback's own position parameter of the same name;
                // a false return shows a toast asking for the WeChat client.
                if(!manager.shareWebpage(2, activity.objId, "城迹--分享", desc, bmp, this.position)) {
                    ToastUtil.showToast(activity.context, "分享失败，请先安装微信客户端");
                }
            } else {
                // 获取不到照片
                ToastUtil.showToast(activity.context, "获取不到图片，分享失败");
            }
        } else if (bmp != null) {
            // 发起微博分享
            WeiboShareManager shareManager = new WeiboShareManager(fragment.context);
            // The description comes from the entry at fragment.position, as set when the share
            // popup opened.
            String msg = "我在围观“城迹”的约伴哦："
                    + ValueUtil.toTrimmedString(fragment.dataList.get(fragment.position).get("desc"));
            // A 95-character message keeps its first 80 characters and gets "..." appended, 83 in
            // all; a message of 80 characters or fewer stays as it is.
            if (msg.length() > 80) {
                msg = msg.substring(0, 80) + "...";
            }
            shareManager.shareWeibo(2, url, "城迹--分享约伴", msg, bmp);
        } else {
            ToastUtil.showToast(fragment.context, "获取不到图片，分享失败");
        }
    }

    /**
     * Load errors are dropped here; nothing is reported from this method.
     */
    @Override
    @Deprecated
    public void onErrorResponse(VolleyError arg0) {
        // ignored
    }

}
