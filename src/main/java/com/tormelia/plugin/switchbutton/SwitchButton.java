/*
 * Draws an on/off switch, while CompoundButton keeps the checked state and toggles it on click.
 * onMeasure asks for 52x30dp unless the parent dictates otherwise. onDraw fills a pill-shaped
 * track, coloured by the checked state, and puts a white thumb at the right end when checked or
 * the left end when not.
 */
package com.tormelia.plugin.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb, right and coloured when checked. A tap
 * toggles it and tells the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Clickable, so a tap reaches CompoundButton's click handling, which toggles the state.
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// Example: at 90px high the inset is 7.5, so the thumb radius is 37.5 and a 7.5px ring of
		// track shows around it.
		float inset = h / 12;
		track.set(0, 0, getWidth(), h);
		paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
		// A corner radius of half the height rounds the ends into semicircles.
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		float radius = h / 2 - inset;
		// The thumb sits half a height in from the chosen end.
		float cx = isChecked() ? getWidth() - h / 2 : h / 2;
		canvas.drawCircle(cx, h / 2, radius, paint);
	}
}
