/*
 * A GridView where a long press on an item lifts a translucent snapshot of it into a floating
 * window that follows the finger, and passing over another item reports a swap. dispatchTouchEvent
 * records the pressed item, snapshots it and arms a delayed long-press task; once that runs,
 * isDragging makes onTouchEvent consume moves, reposition the floating view and post swap checks.
 * Releasing or cancelling removes the floating view and shows the dragged cell again, and a
 * release within 10 px of the press also reports a click. Cells are only hidden and shown here;
 * reordering the data is left to the OnItemSwapListener.
 */
package com.tormelia.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 支持长按拖拽互换 item 的 GridView
 */
public class DragGridView extends GridView {
	/**
	 * Milliseconds the finger must stay down before dragging starts; changed through
	 * setDragResponseMS.
	 */
	private long dragResponseMS = 1000;
	boolean isDragging = false;//是否正在拖拽状态
	View dragItemView = null;//当前拖拽的item
	private int dragPosition;//当前拖拽的位置

	private Handler handler = new Handler();
	private Vibrator vibrator;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Taken off the floating view's y in showDragItem and onDragItem, alongside the screen offsets
	 * below.
	 */
	private int statusBarHeight;

	/**该变量值为当前触发拖拽状态时手指在 item 子控件（比如 ImageView 上）上触摸的位置相对 item 左上角的 Y 偏移量*/
	private int pointOffsetY;
	/**该变量值为当前触发拖拽状态时手指在 item 子控件（比如 ImageView 上）上触摸的位置相对 item 左上角的 X 偏移量*/
	private int pointOffsetX;
	/**该变量值为当前触发拖拽状态时手指在屏幕上触发触摸事件的 Y 坐标值相对父 layout 左上角的 Y 坐标*/
	private int rawOffsetY;
	/**该变量值为当前触发拖拽状态时手指在屏幕上触发触摸事件的 Y 坐标值相对父 layout 左上角的 X 坐标*/
	private int rawOffsetX;

	/**按下时的坐标*/
	int downX;
	/**按下时的坐标*/
	int downY;
	/**当前移动过程中的坐标*/
	int moveX;
	/**当前移动过程中的坐标*/
	int moveY;
	
	private int autoScrollDownEdge;
	private int autoScrollUpEdge;

	/**
	 * Snapshot of the pressed item made at ACTION_DOWN and shown by the long-press task.
	 */
	Bitmap dragBitmap;
	
	/**
	 * Floating ImageView attached to the WindowManager during a drag; null whenever no preview is
	 * attached.
	 */
	private ImageView dragView;
	
	private OnItemSwapListener onSwapListener;//拖拽后交换数据事件的时监听
	private OnDragItemClickListener onItemClickListener;
	
	/**
	 * 点击事件接口，点击了item后会调用的方法
	 *
	 */
	public interface OnDragItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * 拖拽后交换数据事件的时监听
	 *
	 */
	public interface OnItemSwapListener {  
        public void onItemSwap(int fromPos, int newPos);  
    }
	
	/**
	 * 设置监听事件
	 * @param listener
	 */
	public void setOnChangeListener(OnItemSwapListener listener) {
		onSwapListener = listener;
	}
	
	/**
	 * 设置监听事件
	 * @param listener
	 */
	public void setOnMyClickListener(OnDragItemClickListener listener) {
		onItemClickListener = listener;
	}

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
    }
    
    public DragGridView(Context context) {
		this(context, null);
	}
    
    public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//请求父控件不拦截自己的触摸事件
		getParent().requestDisallowInterceptTouchEvent(true);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//会在长按时间结束后执行 longPressRunnable
			handler.postDelayed(longPressRunnable, dragResponseMS);
			
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// pointToPosition gives INVALID_POSITION for touches outside any item; such presses,
			// and items whose adapter entry is null, cancel the long press and skip drag setup.
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition != AdapterView.INVALID_POSITION && getAdapter().getItem(dragPosition) != null) {
				// Children exist only for visible items, so the child index is the adapter
				// position minus the first visible position; position 12 with first visible 8 is
				// child 4.
				dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
				pointOffsetY = downY - dragItemView.getTop();//子控件触摸处的 Y 相对 item view 顶部的偏移位置
				pointOffsetX = downX - dragItemView.getLeft();//子控件触摸处的 X 相对 item view 左边的偏移位置
				// Raw minus local coordinates is the grid's offset on screen, added back later to
				// turn grid coordinates into screen coordinates for the floating window.
				rawOffsetY = (int) (ev.getRawY() - downY);//触摸处 Y 坐标相对父 layout 顶部的偏移量
				rawOffsetX = (int) (ev.getRawX() - downX);//触摸处 X 坐标相对父 layout 左边的偏移量
				autoScrollUpEdge = getHeight() / 4;
				autoScrollDownEdge = getHeight() * 3 / 4;
				
				dragItemView.setDrawingCacheEnabled(true);//生成该View的缓存能否
				// Copying the cache into a new bitmap keeps the snapshot valid after
				// destroyDrawingCache frees the cache on the next line.
				dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());//根据缓存生成bitmap
				dragItemView.destroyDrawingCache();
			}else {
				handler.removeCallbacks(longPressRunnable);
				return super.dispatchTouchEvent(ev);//按下的点不在可拖动的 item 上，直接交给父类处理
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the pressed item before the delay expires cancels the pending long press, so
			// a swipe across the grid never starts a drag.
			if (!isTouchInItem(dragItemView, moveX, moveY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Both tasks are removed so neither a late long press nor a queued swap check runs
			// after the finger lifts.
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(dragRunnable);
			onStopDrag();
			isDragging = false;
			
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			// Under 10 px of movement on both axes counts as a tap; this test runs after a drag
			// too, so a drag ending near its start also reports a click.
			if (Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10) {
				if (onItemClickListener != null && dragPosition != AdapterView.INVALID_POSITION) {
					onItemClickListener.onItemClick(dragPosition);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(dragRunnable);
			onStopDrag();
			isDragging = false;
			break;
		default:
			break;
		}
		// The superclass dispatch routes the event on to onTouchEvent and the grid's own handling.
		return super.dispatchTouchEvent(ev);
	}

	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Setting isDragging here is what lets onTouchEvent take over the following move
			// events.
			isDragging = true;
			vibrator.vibrate(50);//震动手机
			showDragItem(dragBitmap, downX, downY);
		}
	};
	
	private Runnable dragRunnable = new Runnable() {
		@Override
		public void run() {
			// Uses the moveX and moveY fields last written by onTouchEvent.
			onSwapItem(moveX, moveY);//根据坐标判断是否需要数据交换
		}
	};
	
	/**
	 * 判断是否触摸到了item,横纵坐标都要在item范围内；itemView 为空时视为在范围内
	 */
	private boolean isTouchInItem(View itemView, int x, int y) {
		if(itemView == null){
			Log.d("DragGridView", "isTouchInItem dragView is null");
			// A null item counts as inside, so the long press is not cancelled when no item was
			// recorded.
			return true;
		}else{
			int itemLeft = itemView.getLeft();
			int itemTop = itemView.getTop();
			if(x < itemLeft || x > itemLeft + itemView.getWidth()){
				return false;
			}
			if(y < itemTop || y > itemTop + itemView.getHeight()){
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a drag preview is attached, move and up events are consumed here and never reach
		// the grid's own scrolling or click handling.
		if (isDragging && dragView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);//请求父控件不拦截自己的触摸事件
		
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				Log.d("DragGridView", "onTouchEvent moveY=" + moveY);
				onDragItem(moveX, moveY);
				break;
			case MotionEvent.ACTION_UP:
				Log.d("DragGridView", "onTouchEvent ACTION_UP");
				onStopDrag();
				isDragging = false;
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 显示拖拽预览
	 */
	private void showDragItem(Bitmap bitmap, int x, int y) {
		windowParams = new WindowManager.LayoutParams();
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Touch x minus the finger's offset inside the item gives the item's left edge, and adding
		// the grid's screen offset places the preview over it; touch 150, offset 30 and grid left
		// 20 give 140. The y value is built the same way, less the status bar height.
		windowParams.x = x - pointOffsetX + rawOffsetX;
		windowParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
		windowParams.alpha = 0.55f;
		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;
		// The floating window takes neither focus nor touches, so the gesture keeps arriving at
		// this grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		
		// Removing any earlier preview first keeps at most one floating view attached.
		removeDragItem();
		
		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		windowManager.addView(dragView, windowParams);
	}
	
	private void removeDragItem() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/**
	 * 计算当前应该摆放的位置
	 */
	private void onDragItem(int x, int y) {
		Log.d("DragGridView", "onDragItem moveY=" + y);
		windowParams.x = x - pointOffsetX + rawOffsetX;
		windowParams.y = y - pointOffsetY + rawOffsetY - statusBarHeight;
		// onTouchEvent calls this only when dragView is not null, so the view being updated is
		// attached.
		windowManager.updateViewLayout(dragView, windowParams);
		
		// The swap check is posted to the handler instead of running inside the current touch
		// event.
		handler.post(dragRunnable);
	}
	
	/**
	 * 根据坐标判断是否需要与拖拽中的 item 交换位置
	 */
	final void onSwapItem(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		Log.d("DragGridView", "获取我们手指移动到的那个item的tempPosition=" + tempPosition);
		
		// Positions with no item or a null adapter entry never take part in a swap.
		if(tempPosition == AdapterView.INVALID_POSITION || getAdapter().getItem(tempPosition)==null){
			Log.d("DragGridView", "onSwapItem 移动到加图片按钮上，无效");
			return;
		}
		
		if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION && 
				dragPosition != AdapterView.INVALID_POSITION && tempPosition != getAdapter().getCount()) {
			//假装交换了位置
			Log.d("DragGridView", "更晚item：tempPosition - getFirstVisiblePosition()=" + (tempPosition - getFirstVisiblePosition()));
			// The target cell is hidden and the previous one shown, so the empty gap follows the
			// finger; the listener gets the old and new positions before dragPosition moves, so
			// swaps chain, e.g. 2 to 5, then 5 to 6.
			getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
			Log.d("DragGridView", "更晚item：mDragPosition" + dragPosition);
			getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
			if (onSwapListener != null) {
				onSwapListener.onItemSwap(dragPosition, tempPosition);
			}
			dragPosition = tempPosition;
		}
	}

	/**
	 * 拖拽结束后
	 */
	private void onStopDrag() {
		Log.d("DragGridView", "onStopDrag mDragPosition=" + dragPosition);
		// This runs on every release and cancel, plain taps included; removeDragItem does nothing
		// when no preview is attached.
		if (dragPosition != AdapterView.INVALID_POSITION) {
			Log.d("DragGridView", "getFirstVisiblePosition=" + getFirstVisiblePosition() + "mDragPosition=" + dragPosition);
			getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
			removeDragItem();
		}
	}
	
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		Activity activity = (Activity) context;
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// When the visible frame's top is 0, the height is read through reflection from the
		// platform's internal status_bar_height dimension; if that throws, 0 is returned.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	@Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2, which fits the size bits of a MeasureSpec,
		// lets the grid measure every row at full height, so it does not scroll on its own and can
		// sit inside a scrolling parent.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
