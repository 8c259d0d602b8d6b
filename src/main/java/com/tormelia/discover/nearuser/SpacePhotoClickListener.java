/*
 * Opens the image browser for a tapped photo on the space home screen, passing both URL lists and
 * the tapped position. A tap only opens the browser when userMap holds a non-empty "imgBigList"
 * and the position falls inside it; with 3 entries, positions 0 to 2 open and 3 is ignored.
 */
package com.tormelia.discover.nearuser;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.ImageBrowserActivity;

import java.util.ArrayList;

final class SpacePhotoClickListener implements AdapterView.OnItemClickListener {

    final SpaceHomeActivity.SpaceHomePhotoHolder holder;
    
    final ArrayList imageUrls;
    
    final ArrayList thumbUrls;
    
    SpacePhotoClickListener(SpaceHomeActivity.SpaceHomePhotoHolder holder,ArrayList imageUrls,ArrayList thumbUrls){
        this.holder=holder;
        this.imageUrls=imageUrls;
        this.thumbUrls=thumbUrls;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (holder.activity.userMap.get("imgBigList") != null && ((ArrayList) holder.activity.userMap.get("imgBigList")).size() > 0
                && position < ((ArrayList) holder.activity.userMap.get("imgBigList")).size()) {
            // 图片预览
            ImageBrowserActivity.open((Activity) holder.activity.context, imageUrls, thumbUrls, position);
        } 

    }

}
