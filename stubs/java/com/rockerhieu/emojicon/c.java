// Stand-in for the emojicon library (com.rockerhieu.emojicon, served by no registry): its emoji
// span, under the obfuscated name the app calls (c). Written from the app's calls only.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A span that draws a drawable resource as a size x size px square.
 */
public class c extends DynamicDrawableSpan {
	private final Context context;
	private final int resId;
	private final int size;
	private Drawable drawable;

	public c(Context context, int resId, int size) {
		this.context = context;
		this.resId = resId;
		this.size = size;
	}

	@Override
	public Drawable getDrawable() {
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
		}
		return drawable;
	}
}
