/*
 * A picker wheel that draws its adapter's items one row at a time with a single reused item view,
 * placing currentItem in the centre band shifted by scrollingOffset. Drags feed doScroll directly.
 * Flings and snaps run a Scroller that the animation runnable polls every 16 ms, passing each
 * change to doScroll. When the motion stops, justify snaps to the nearest row. doScroll changes
 * the current item through setCurrentItem, which tells the listeners.
 */
package com.tormelia.plugin.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: it draws the visible items of its adapter around the current item,
 * which sits in the centre band, and scrolls or flings by touch. Listeners hear every change of
 * the current item.
 */
public class WheelView extends View {
	/**
	 * Length of a snap scroll, in milliseconds.
	 */
	private static final int SNAP_DURATION = 200;

	private AbstractWheelTextAdapter adapter;
	/**
	 * Index shown in the band; stays below the item count whenever the adapter has items.
	 */
	private int currentItem;
	/**
	 * Sets the measured height: visibleItems rows.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Cached row height; 0 means not yet measured, and setViewAdapter resets it.
	 */
	private int itemHeight;
	/** How far the items are drawn below their rest place, in pixels. */
	private int scrollingOffset;
	/**
	 * The one view that every row is bound to, measured and drawn in turn.
	 */
	private View itemView;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint bandPaint = new Paint();
	/**
	 * Translucent white laid over the rows outside the band.
	 */
	private final Paint fadePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Scroller position already passed to doScroll, so each frame passes only the change.
	 */
	private int lastScrollY;
	/**
	 * Set while a snap is running, so that the next justify ends instead of snapping again.
	 */
	private boolean justifying;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new WheelGestureListener());
		bandPaint.setColor(0xFF33B5E5);
		bandPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		fadePaint.setColor(0xAAFFFFFF);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// A shorter adapter pulls the current item back to its last row (current 10, count 5 gives
		// 4; empty gives 0) without telling the listeners.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
			scrollingOffset = 0;
		}
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item; an index out of range wraps on a cyclic wheel and is ignored
	 * otherwise. The animated flag only marks a change made by the user's scroll here.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Example with 12 items: -1 wraps to 11 and 13 wraps to 1.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// doScroll restores its remaining offset after this call.
			scrollingOffset = 0;
			// The loop works on a copy, so a listener may add listeners while being told.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private View getItemView(int index) {
		// The previous view goes back as convertView, so the adapter rebinds it rather than making
		// a new one.
		itemView = adapter.getItem(index, itemView, null);
		return itemView;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			View view = getItemView(0);
			// Unspecified specs give the row's natural height: text plus 8dp padding above and
			// below.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		// With no items to measure, a 48dp row is used.
		return itemHeight > 0 ? itemHeight : (int) (48 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (adapter != null && adapter.getItemsCount() > 0) {
			View view = getItemView(currentItem < adapter.getItemsCount() ? currentItem : 0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The width is the wider of the minimum and the current item's natural width.
			width = Math.max(width, view.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int top = (getHeight() - h) / 2;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			// Rows drawn on each side of the band. Example: five rows high gives 5h / 2h = 2, plus
			// 2, so slots -4..4; the extra rows fill the gaps during scrolling.
			int reach = getHeight() / (2 * h) + 2;
			for (int i = -reach; i <= reach; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				View view = getItemView(index);
				// Exact specs, because the shared view may still hold another row's size.
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), h);
				canvas.save();
				// Slot i is drawn i rows from the band and shifted by the scroll offset.
				canvas.translate(0, top + i * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// Items outside the centre band are faded; the band has a line above and below.
		canvas.drawRect(0, 0, getWidth(), top, fadePaint);
		canvas.drawRect(0, top + h, getWidth(), getHeight(), fadePaint);
		canvas.drawLine(0, top, getWidth(), top, bandPaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, bandPaint);
	}

	/** Moves the items by delta pixels (down when positive), changing the current item as they pass. */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		int offset = scrollingOffset + delta;
		// Each whole row of offset moves the current item by one. Example: h 100, offset 30 and
		// delta 90 give 120, so the item before the current one comes in with 20 left over.
		// Division truncates toward zero, so -150 moves one item forward and leaves -50.
		int itemsMoved = offset / h;
		int pos = currentItem - itemsMoved;
		offset -= itemsMoved * h;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos <= 0) {
			// At the first item, an offset pulling further down is dropped, and so is any step
			// past the first; the last item is handled the same way.
			if (pos < 0 || offset > 0) {
				offset = 0;
			}
			pos = 0;
		} else if (pos >= count - 1) {
			if (pos > count - 1 || offset < 0) {
				offset = 0;
			}
			pos = count - 1;
		}
		setCurrentItem(pos, true);
		// setCurrentItem cleared the offset, so the remainder is put back.
		scrollingOffset = offset;
		invalidate();
	}

	/** Settles on the nearest item once the touch or the fling is over. */
	private void justify() {
		int h = getItemHeight();
		// Nothing to snap, or a snap has just ended: the offset is cleared and the snapping state
		// reset.
		if (scrollingOffset == 0 || justifying) {
			justifying = false;
			scrollingOffset = 0;
			invalidate();
			return;
		}
		int delta = -scrollingOffset;
		// Rolls back to the current row, or on to the next one when past halfway. Example: h 100
		// and offset 70 give delta 30, so doScroll moves one item; offset 30 gives delta -30.
		if (Math.abs(scrollingOffset) > h / 2) {
			delta = scrollingOffset > 0 ? h - scrollingOffset : -h - scrollingOffset;
		}
		justifying = true;
		startScroll(delta);
	}

	private void startScroll(int delta) {
		lastScrollY = 0;
		// Scrolls from 0 to delta, and the animation runnable reads the positions.
		scroller.startScroll(0, 0, 0, delta, SNAP_DURATION);
		post(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean running = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When the fling or snap ends, justify either snaps the wheel or, after a snap, clears
			// the state.
			if (running && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps the parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// With no fling running, the wheel snaps at once; a fling snaps when its animation ends.
		// Clearing justifying first makes justify snap rather than stop.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justifying = false;
			justify();
		}
		return true;
	}

	private class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or snap, so the finger takes over.
			scroller.forceFinished(true);
			removeCallbacks(animation);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is previous minus current, so a finger moving down gives a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			// The fling has no Y bounds; on a non-cyclic wheel, doScroll holds it at the ends.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			post(animation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on an item above or below the band scrolls it into the band.
			int items = (int) Math.floor((e.getY() - (getHeight() - getItemHeight()) / 2f) / getItemHeight());
			if (items != 0) {
				justifying = true;
				startScroll(-items * getItemHeight());
			}
			return true;
		}
	}
}
