/*
 * Shows a page's loading view while the full image loads and hides it when progress is 100 or -1.
 * For example, 40 shows it and 100 hides it.
 */
package com.tormelia.common;

import android.view.View;
import android.widget.LinearLayout;

import com.tormelia.storage.image.ImageLoader;

/**
 * @Description: 图片加载状态监听 listener
 */
final class ImageLoadStateListener implements ImageLoader.ProgressListener {

    final ImageBrowserAdapter adapter;
    final LinearLayout loadingView;

    ImageLoadStateListener(ImageBrowserAdapter adapter, LinearLayout loadingView) {
        this.adapter = adapter;
        this.loadingView = loadingView;
    }

    @Override
    public void onProgress(int progress) {
        if (progress != 100 && progress != -1) {
            loadingView.setVisibility(View.VISIBLE);//显示正在加载
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
