/*
 * Draws the crop screen's overlay: four translucent black rectangles shade everything outside a
 * centred frame, then a white stroke outlines the frame. The frame spans the full width minus the
 * horizontal padding on each side and a fixed 260 dp in height. Its position is recomputed from
 * the view's size on every draw.
 */
package com.tormelia.nearby.remd.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelia.common.util.DensityUtils;

public class CropOverlayView extends View {
	private Context context;

	/**
	 * 两边空隙
	 */
	private int horizontalPadding;

	/**
	 * 选择框宽度
	 */
	private int frameWidth;
	/**
	 * 选择框高度
	 */
	private int frameSize = 260;

	private int frameColor = Color.parseColor("#FFFFFF");

	private int strokeWidth = 1;

	private Paint paint;

	/**
	 * 框的顶部离视图顶部的距离
	 */
	private int frameTop;

	public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The 1 dp stroke becomes pixels once; for example, it becomes 3 px at a density of 3.
		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources()
						.getDisplayMetrics());

		paint = new Paint();
		paint.setAntiAlias(true);
		this.context = context;
	}

	public CropOverlayView(Context context) {
		this(context, null);
		this.context = context;
	}

	public CropOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 计算frame的宽度
		frameWidth = getWidth() - horizontalPadding * 2;
		// frameSize is reset to 260 dp in pixels on each draw. With an 1800 px tall view and a 780
		// px frame, frameTop is 510 and the frame runs from 510 to 1290.
		frameSize = DensityUtils.dpToPx(context, 260.0F);// 固定值

		// 计算距离屏幕垂直边界 的边距
		frameTop = (getHeight() - frameSize) / 2;

		// 画阴影部分,分四块画
		paint.setColor(Color.parseColor("#aa000000"));
		// The side strips cover the full height, so the top and bottom strips fill only the span
		// between them and no area is shaded twice.
		paint.setStyle(Paint.Style.FILL);

		// 左边的矩形
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
		// 右边的矩形
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
				getHeight(), paint);
		// 上边的矩形
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,
				frameTop, paint);
		// 下边的矩形
		canvas.drawRect(horizontalPadding, getHeight() - frameTop, getWidth()
				- horizontalPadding, getHeight(), paint);

		// 画边框
		paint.setColor(frameColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, frameTop, getWidth()
				- horizontalPadding, getHeight() - frameTop, paint);

	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.horizontalPadding = mHorizontalPadding;
	}
}
