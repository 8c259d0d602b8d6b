package com.tormelia.nearby.company;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.image.ImageLoader.ImageListener;

final class ShareImageCallback implements ImageListener {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    final int position;
    
    /**
     * The WeChat share runs only once a bitmap has loaded. A null bitmap ends in a toast instead.
     */
    @Override
    public void onBitmapLoaded(Bitmap bmp, int eventType, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
        
        AppLog.debug("CompanyDetailActivity", "ImageCallBack bmp=" + bmp);
        
        // WEIXIN
        if (bmp != null) {
            
            String desc = ValueUtil.toTrimmedString(activity.data.get("desc"));
            
            WeChatShareManager manager = new WeChatShareManager(activity.context);
            // A false return is taken to mean the WeChat client is missing, and that toast is
            // shown.
            if(!manager.shareWebpage(2, activity.objId, "城迹--分享", desc, bmp, position)) {
                ToastUtil.showToast(activity.context, "分享失败，请先安装微信客户端");
            } 
            
        } else {
            // 获取不到照片
            ToastUtil.showToast(activity.context, "获取不到图片，分享失败");
        }
    }

    /**
     * A load error is ignored here, so this path shows no failure toast.
     */
    @Deprecated
    @Override
    public void onErrorResponse(VolleyError error) {
    
    }

    ShareImageCallback(CompanyDetailActivity activity, int position) {
        super();
        this.activity = activity;
        this.position = position;
    }
    
}
