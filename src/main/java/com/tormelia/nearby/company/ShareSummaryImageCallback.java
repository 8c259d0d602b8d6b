/*
 * Image callback for sharing from CompanyDetailActivity. Once a bitmap loads, it builds a summary
 * from the desc in activity.data and shares it to Weibo through WeiboShareManager with
 * activity.objId and that bitmap. A null bitmap shows a failure toast instead.
 */
package com.tormelia.nearby.company;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.image.ImageLoader.ImageListener;

final class ShareSummaryImageCallback implements ImageListener {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void onBitmapLoaded(Bitmap bmp, int eventType, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        
        AppLog.debug("CompanyDetailActivity", "ImageCallBack bmp=" + bmp);
        
        // WEIBO
        if (bmp != null) {
            WeiboShareManager manager = new WeiboShareManager(activity.context);
            String summary = "我在围观“城迹”的约伴哦：" + ValueUtil.toTrimmedString(activity.data.get("desc"));
            // Summaries longer than 80 characters are cut to 80 and given ..., so a 100-character
            // summary becomes 83 characters.
            if(summary.length() > 80) summary = summary.substring(0,80) + "...";
            manager.shareWeibo(2, activity.objId, "城迹--分享约伴", summary, bmp);
        } else {
            // 获取不到照片
            ToastUtil.showToast(activity.context, "获取不到图片，分享失败");
        }
        
    }

    @Deprecated
    @Override
    public void onErrorResponse(VolleyError error) {
    
    }

    ShareSummaryImageCallback(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
