/*
 * Removes the photo at activity.currentIndex from both the photo list and the page list, rebuilds
 * the gallery, moves to a neighbouring photo that still exists, and finishes the activity once no
 * photos remain.
 */
package com.tormelia.my;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 删除 当前照片的 点击事件
 */
final class DeletePhotoClickListener implements View.OnClickListener {

    final PhotoFullEditActivity activity;

    DeletePhotoClickListener(PhotoFullEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Both lists are removed at the same index, so they must keep the same length and order.
        if (activity.photoList.size() > 0) {
            // 移除集合
            activity.photoList.remove(activity.currentIndex);
            activity.photoPageList.remove(activity.currentIndex);

            // 清理现有的appGallery
            activity.appGallery.removeAllViews();

            // 让appGallery刷新
            activity.appGallery.setAdapter(activity.galleryAdapter);

            // 移动到下一项
            if (activity.currentIndex < activity.photoPageList.size()) {
                activity.appGallery.setCurrentItem(activity.currentIndex);
            }
            // 移到的上一项
            else {
                // When the removed photo was the last one, the index steps back by one: with 3
                // photos at index 2, 2 photos remain and index 2 is out of range, so index 1 is
                // shown.
                activity.currentIndex--;
                activity.appGallery.setCurrentItem(activity.currentIndex);
            }

        }

        // 如果集合中没有任何元素, 则销毁Activity
        if (activity.photoList.isEmpty()) {
            activity.finish();
        }
    }
}
