package com.tormelia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * A button whose art is a plain placeholder shape: it writes its word, the content description,
 * over the shape, dark on a light outline so that it reads on any colour. An image set by resource
 * takes as its word the string of the same name where there is one (ic_write: 发布), so the word
 * follows the art the code sets; a picture set otherwise (a photo) has none. Neither clickable nor
 * focusable of itself: a click goes to the listener set on it, else to its parent.
 */
public class WordImageButton extends ImageButton {
	private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG), outline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean built;

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setFocusable(false);
		word.setTextAlign(Paint.Align.CENTER);
		word.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		word.setColor(0xFF212121);
		outline.set(word);
		outline.setColor(0xFFFFFFFF);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(word.getTextSize() / 5);
		int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (getContentDescription() == null && src != 0) {
			describe(src);
		}
		built = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		describe(resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (built) {
			setContentDescription(null);
		}
	}

	private void describe(int resId) {
		int name = resId == 0 ? 0 : getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
		setContentDescription(name == 0 ? null : getResources().getString(name));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			String text = getContentDescription().toString();
			float x = getWidth() / 2f, y = (getHeight() - word.ascent() - word.descent()) / 2f;
			canvas.drawText(text, x, y, outline);
			canvas.drawText(text, x, y, word);
		}
	}
}
