/*
 * Opens the image browser when a pager item is tapped. It passes the URL and name lists given at
 * construction, and the pager's current item as the starting index.
 */
package com.tormelia.dest;

import com.tormelia.common.ImageBrowserActivity;
import com.tormelia.common.view.FixedViewPager;

import java.util.ArrayList;

final class DestDetailImageClickListener implements FixedViewPager.OnItemClickListener {

    final DestDetailActivity activity;
    final ArrayList imageUrls;
    final ArrayList imageNames;

    DestDetailImageClickListener(DestDetailActivity activity, ArrayList imageUrls, ArrayList imageNames) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.imageNames = imageNames;
    }

    @Override
    public void onItemClick() {
        // The current item is read at click time, so the browser opens on the page the user is
        // viewing.
        ImageBrowserActivity.start(activity,
                imageUrls,
                imageNames,
                activity.imageViewPager.getCurrentItem());
    }

}
