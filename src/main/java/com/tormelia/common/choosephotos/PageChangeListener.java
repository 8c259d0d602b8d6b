/*
 * Pager listener that keeps the activity's currentPosition equal to the selected page, which
 * DoneClickListener reads to pick the photo to remove; scroll callbacks do nothing.
 */
package com.tormelia.common.choosephotos;

import android.support.v4.view.ViewPager;

final class PageChangeListener
        implements ViewPager.OnPageChangeListener {
    final PhotoActivity activity;

    PageChangeListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
