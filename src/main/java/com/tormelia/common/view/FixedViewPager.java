/*
 * Sends every touch that reaches the pager to a GestureDetector, alongside normal paging, and
 * calls the listener set by setOnSingleTouchListener on each single tap. Swipes still page,
 * because the events are passed on unchanged.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that reports a single tap on its pages to an OnItemClickListener.
 */
public class FixedViewPager extends ViewPager {
	private OnItemClickListener singleTouchListener;
	private final GestureDetector tapDetector;

	public FixedViewPager(Context context) {
		this(context, null);
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTouchListener != null) {
					singleTouchListener.onItemClick();
				}
				// This true is only the detector's own answer; dispatchTouchEvent discards it.
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the pager does, and its result is ignored, so it
		// never takes a swipe away from paging.
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnItemClickListener listener) {
		singleTouchListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick();
	}
}
