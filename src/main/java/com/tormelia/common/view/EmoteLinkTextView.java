package com.tormelia.common.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * An EmoteTextView whose clickable spans receive taps once one of the movement methods below is
 * set on it.
 */
public class EmoteLinkTextView extends EmoteTextView {

	public EmoteLinkTextView(Context context) {
		super(context);
	}

	public EmoteLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoteLinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passes taps on clickable spans to them; one shared instance.
	 */
	public static class ClickableMovementMethod extends LinkMovementMethod {
		private static ClickableMovementMethod instance;

		public static ClickableMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickableMovementMethod();
			}
			return instance;
		}
	}

	/**
	 * The same job as ClickableMovementMethod, under the name the detail screen uses.
	 */
	public static class LinkTouchMovement extends ClickableMovementMethod {
		private static LinkTouchMovement instance;

		public static LinkTouchMovement getInstance() {
			if (instance == null) {
				instance = new LinkTouchMovement();
			}
			return instance;
		}
	}
}
