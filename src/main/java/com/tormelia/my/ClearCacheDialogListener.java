/*
 * Dialog button handler that clears the image disk cache and the cache manager's store, shows a
 * fixed toast, then refreshes the cache-size label on the settings screen.
 */
package com.tormelia.my;

import android.content.DialogInterface;

import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.FileUtils;
import com.tormelia.storage.cache.CacheManager;
import com.tormelia.storage.image.ImageCache;

import java.io.File;

final class ClearCacheDialogListener implements android.content.DialogInterface.OnClickListener {
    final MySettingActivity activity;

    ClearCacheDialogListener(MySettingActivity mysettingactivity) {
        activity = mysettingactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        ImageCache.getInstance().clearDisk();
        CacheManager.peekInstance().delete((File) null);
        ToastUtil.showToast(activity.context, "\u7F13\u5B58\u5DF2\u5220\u9664");
        // The size is read after both clears, so the label shows what is left.
        activity.cacheSizeView.setText(FileUtils.getCacheSize(activity.context));
    }
}
