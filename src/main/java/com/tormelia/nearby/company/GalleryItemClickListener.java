/*
 * Item-click listener for a CompanyDetailActivity picture grid that opens ImageBrowserActivity
 * with the big and small image lists.
 */
package com.tormelia.nearby.company;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    final List bigImages;
    
    final List smallImages;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 调用图片浏览
        ImageBrowserActivity.start((Activity)activity.context, (ArrayList)bigImages, (ArrayList)smallImages);
    }

    GalleryItemClickListener(CompanyDetailActivity activity, List bigImages, List smallImages) {
        super();
        this.activity = activity;
        this.bigImages = bigImages;
        this.smallImages = smallImages;
    }
    
}
