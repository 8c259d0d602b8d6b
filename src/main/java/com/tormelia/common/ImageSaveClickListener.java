/*
 * Saves the image currently drawn in a page's PhotoView to the gallery as a jpg named from the
 * url, after recording the click with NBS tracing.
 */
package com.tormelia.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.plugin.photoview.PhotoView;
import com.tormelia.storage.image.ImageLoader;

/**
 * @Description: 保存图片按钮的点击事件
 */
final class ImageSaveClickListener implements View.OnClickListener {

    final ImageBrowserAdapter adapter;
    final LinearLayout loadingView;
    final String imageUrl;
    final PhotoView photoView;

    ImageSaveClickListener(ImageBrowserAdapter adapter, LinearLayout loadingView, String imageUrl, PhotoView photoView) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.imageUrl = imageUrl;
        this.photoView = photoView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        //保存图片
        if (loadingView.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(imageUrl)) {
            // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
            String outfilename = BitmapUtils.getFileName(imageUrl) + ".jpg";
            ImageLoader.saveToGallery(adapter.context, bitmap, outfilename);
        } else {
            ToastUtil.showToast(adapter.context, "图片正在加载，请稍候再试");
        }
    }
}
