/*
 * A single scroll offset drives the view: drags and flings change it through scrollRow, which
 * clamps it and asks for a new layout, and onLayout places every child left to right, shifted by
 * it. Children are rebuilt from the adapter only while dataChanged is set, by setAdapter or the
 * data observer, at the start of onMeasure. contentWidth, the full width of the row, is learned in
 * onLayout and bounds how far scrolling can go.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one horizontal row. It scrolls and flings by touch, and a tap on an item is
 * passed to the OnItemClickListener. All items are made at once, which suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set when the adapter or its data changes; makeChildren clears it after rebuilding, and
	 * onLayout measures again while it is still set.
	 */
	private boolean dataChanged;
	/** How far the row is scrolled to the left, in pixels. */
	private int scrollOffset;
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data is handled the same way as changed data, with a full rebuild.
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling still running, so the row halts under the finger.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once dragging starts, the parent may no longer take the gesture away.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current x, positive when the finger moves
				// left, so it adds to the offset.
				scrollRow((int) (scrollOffset + distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a finger moving left must raise the offset; the
				// fling is bounded to 0..maxOffset and y stays at 0.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				// The Scroller only computes positions; flingRunnable applies them step by step.
				post(flingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position, which holds because
						// every item is a child in adapter order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				// A tap that lands on no item is not handled.
				return false;
			}
		});
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollRow(scroller.getCurrX());
				// Steps about 16 ms apart; the loop ends when the Scroller finishes or onDown
				// stops it.
				postDelayed(this, 16);
			}
		}
	};

	private int maxOffset() {
		// Example: content 900 px wide in a 400 px view allows offsets 0 to 500; content narrower
		// than the view gives 0, so no scrolling.
		return Math.max(0, contentWidth - getWidth());
	}

	private void scrollRow(int x) {
		// Clamps into 0..maxOffset, so x = 620 with a maximum of 500 becomes 500, and a negative x
		// becomes 0.
		scrollOffset = Math.max(0, Math.min(maxOffset(), x));
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			// The old adapter is unregistered so that its later changes no longer rebuild this
			// view.
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts scrolled to the left edge.
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void makeChildren() {
		if (!dataChanged) {
			return;
		}
		dataChanged = false;
		// All children are dropped and made again, with no views reused, since getView receives
		// null.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Children without params take their own width and fill the height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		makeChildren();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is kept exactly; otherwise the child may take any width it needs.
			int childWidth = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The width is what the parent offers; the height is the tallest child plus vertical
		// padding, limited by the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			// The data changed after measuring: measure again before placing the items.
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Each child's left edge is its place in the row minus scrollOffset, so a larger
			// offset moves every item left.
			child.layout(x - scrollOffset, getPaddingTop(), x - scrollOffset + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		// contentWidth includes both paddings, so at maxOffset the last item ends at the right
		// padding.
		contentWidth = x + getPaddingRight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The detector always sees the event; it counts as handled if either the children or the
		// detector took it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
