// Stand-in for the emojicon library's resource class (com.rockerhieu.emojicon.R, served by no
// registry). Its Emojicon styleable is the app's own (res/values/attrs.xml), so layouts and
// obtainStyledAttributes share one attribute.
package com.rockerhieu.emojicon;

public final class R {
	public static final class styleable {
		/** Index 0: emojiconSize, the emoji size (a dimension). */
		public static final int[] Emojicon = com.tormelia.R.styleable.Emojicon;
	}
}
