/*
 * Keeps the photo editor's position in step with its pager: each selected page writes its position
 * into both currentIndex and currentPage, and scroll callbacks do nothing.
 */
package com.tormelia.my;

import android.support.v4.view.ViewPager;

final class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

	final PhotoFullEditActivity activity;

	PhotoPageChangeListener(PhotoFullEditActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 分页时调用
		activity.currentIndex = activity.currentPage = position;
	}
}
