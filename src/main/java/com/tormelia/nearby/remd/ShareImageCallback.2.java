package com.tormelia.nearby.remd;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.i;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.storage.image.ImageLoader;

import java.util.Map;

/**
 * 分享图片下载回调
 */
final class ShareImageCallback implements ImageLoader.ImageListener {
	final RemdListFmt listFmt;
	final String  shareTitle;

	ShareImageCallback(RemdListFmt fmt, String title){
		super();
		listFmt = fmt;
		this.shareTitle = title;
	}

    @Override
    @Deprecated
    public void onErrorResponse(VolleyError error) {
    }

	/**
	 * Shares the item at listFmt.position, so position must be set before the image load starts. A
	 * null bitmap only shows a failure toast, and nothing is shared.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, int status, i.c container) {
        AppLog.debug("RemdListFmt", "ImageCallBack bmp=" + bitmap);
		if(bitmap != null){
			String shareContent;
			WeiboShareManager ShareFmt;
			ShareFmt = new WeiboShareManager(listFmt.context);
            shareContent = "我在围观“街角”的推荐哦：" + ValueUtil.toTrimmedString(((Map) listFmt.dataList.get(listFmt.position)).get("desc"));
            //分享内容最多80个字
            if (shareContent.length() > 80) {
                // Example: a 95-character text keeps its first 80 characters plus "...", 83 in
                // all.
                shareContent = shareContent.substring(0, 80) + "...";
            }
			ShareFmt.shareWeibo(1, shareTitle, "我分享了街角里的一条有趣的内容，速度围观", shareContent, bitmap);

		}else{
			ToastUtil.showToast(listFmt.context, "获取不到图片，分享失败");
		}
	}
}
