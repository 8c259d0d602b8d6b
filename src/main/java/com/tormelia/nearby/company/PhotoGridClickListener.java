/*
 * Handles taps on the photo grid of CompanyWriteActivity, where the image cells are followed by
 * one extra cell for adding a photo.
 */
package com.tormelia.nearby.company;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.R;
import com.tormelia.my.PhotoFullEditActivity;

import java.util.ArrayList;

/**
 * 照片宫格点击事件。
 */
final class PhotoGridClickListener implements AdapterView.OnItemClickListener {
    final CompanyWriteActivity activity;
    
    PhotoGridClickListener(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // With 3 images, positions 0 to 2 open the full-size editor at that photo and position 3
        // is the add cell. For the add cell, the popup is built first and then shown at the bottom
        // of the popup_layout view.
        if (position == activity.images.size()) {
            // 点击了添加照片的“+”按钮
            // 初始化弹出窗
            activity.showAddPicPopup();
            // 在屏幕底部呈现弹出窗
            activity.addPicPopup.showAtLocation((View) activity.findViewById(R.id.popup_layout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // 可编辑查看大图
            PhotoFullEditActivity.open(activity, (ArrayList) activity.images, (ArrayList) activity.images, position);
        }
    }

}
