/*
 * Draws a fixed A–Z index strip and turns vertical touches into letter selections. The view's
 * height is split into 26 equal slots, and dispatchTouchEvent maps the touch y to a slot. It
 * notifies the listener only when the slot changes and lies in range, and stores the slot in
 * selectedIndex for onDraw. Lifting or cancelling the touch clears the selection.
 */
package com.tormelia.nearby.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormelia.common.util.DensityUtils;

public class LetterListView extends View {
    String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    int selectedIndex = -1;
    Paint paint = new Paint();
    boolean touching = false;
    OnTouchingLetterChangedListener listener;
    Context context=null;

    public LetterListView(Context context) {
        super(context);
        this.context = context;
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touching) {
            canvas.drawColor(0x00000000);
        }
        int height = this.getHeight();
        int width = this.getWidth();
        // Integer division drops the remainder. With a height of 530 each slot is 20 px, and the
        // last 10 px stay empty.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#3399ff"));
            paint.setTextSize(DensityUtils.dpToPx(this.context, 12.0F));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // Each letter's baseline sits at the bottom of its slot: with 20 px slots, letter
            // index 2 is drawn at y = 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The paint is reset after every letter so the fake-bold flag set for the selected
            // index does not carry over to the next one.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Slot index from the touch position: with a height of 520 and y = 130, c = 130 / 520 * 26
        // = 6, which is "G". Indexes outside 0 to 25 are ignored below.
        int c = (int)(y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (oldSelectedIndex != c && listener != null && c >= 0 && c < letters.length) {
                    listener.onTouchingLetterChanged(letters[c]);
                    selectedIndex = c;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != c && listener != null && c >= 0 && c < letters.length) {
                    listener.onTouchingLetterChanged(letters[c]);
                    selectedIndex = c;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                selectedIndex = -1;
                invalidate();
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the MOVE and UP events
        // of a gesture it started.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
