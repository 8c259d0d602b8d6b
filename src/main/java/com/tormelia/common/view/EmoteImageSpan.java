package com.tormelia.common.view;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The image span an emoticon code "[name]" is drawn with, aligned on the text baseline.
 */
public class EmoteImageSpan extends ImageSpan {

	public EmoteImageSpan(Drawable drawable) {
		super(drawable, ImageSpan.ALIGN_BASELINE);
	}
}
