/*
 * Keeps the page indicator text in step with the detail image pager. Only page selection is
 * handled.
 */
package com.tormelia.dest;

import android.support.v4.view.ViewPager;

final class DestDetailPageChangeListener implements ViewPager.OnPageChangeListener {

    final DestDetailActivity activity;

    DestDetailPageChangeListener(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The modulo maps the pager position onto the image list, so position 7 with 5 images
        // shows 3/5. The list must not be empty here.
        activity.pageIndicator.setText((arg0 % activity.imageList.size() + 1)
                + "/" + activity.imageList.size());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
