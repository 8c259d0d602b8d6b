/*
 * ViewPager whose touch paging can be switched off with setEnableTouchScroll. When it is off, the
 * pager takes every touch event from its children and then ignores it.
 */
package com.tormelia.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止滑动效果的viewpager
 * 
 *
 */
public class ScrollViewPager extends ViewPager {

	private boolean touchScrollEnabled = true;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchScrollEnabled) {
			// Returning true intercepts the gesture, so child views receive no touches while
			// scrolling is disabled.
			return true;
		}
		try {
			// An IllegalArgumentException from the pager's own handling is swallowed and reported
			// as not intercepted.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// 忽略该异常，不拦截事件
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchScrollEnabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setEnableTouchScroll(boolean enabled) {
		touchScrollEnabled = enabled;
	}
}
