/*
 * Paints a centred square scan frame over the preview on each draw, sized from the view's current
 * size; drawViewfinder only schedules that redraw.
 */
package com.tormelia.plugin.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan window over the camera preview: a dimmed screen with a clear square and its border.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With integer math, a 1080x1920 view gives a side of 720 and a frame from (180,600) to
		// (900,1320).
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		Rect frame = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// The top band, the two side strips and the bottom band tile everything outside the frame,
		// leaving its interior unfilled under the border.
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF2F9E8F);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
