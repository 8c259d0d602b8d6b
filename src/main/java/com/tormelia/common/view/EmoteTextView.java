/*
 * Every non-empty text set on the view is scanned for bracketed runs such as "[smile]". Each run
 * equal to the b() value of an entry from EmoticonLoader.loadEmoticons gets an EmoteImageSpan over
 * its range, and the TextView shows that spanned copy in place of the plain text.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormelia.common.emoji.EmoticonLoader;
import com.rockerhieu.emojicon.a.a_2;
import com.rockerhieu.emojicon.c;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows the emoticon codes "[name]" of the raw jqface table as images, as
 * EmoteEditText does.
 */
public class EmoteTextView extends TextView {
	/**
	 * The reluctant .*? stops at the first closing bracket, so "[a]x[b]" gives two matches rather
	 * than one spanning both.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[.*?\\]");

	public EmoteTextView(Context context) {
		super(context);
	}

	public EmoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Null or empty text is passed through as it is, so no builder is made for it.
		super.setText(TextUtils.isEmpty(text) ? text : replaceEmoticons(text), type);
	}

	private CharSequence replaceEmoticons(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Matcher matcher = EMOTICON.matcher(text);
			int size = (int) getTextSize();
			while (matcher.find()) {
				// Each match checks every loaded entry, so if several entries equal it, each sets
				// a span on the same range.
				for (a_2 emoticon : EmoticonLoader.loadEmoticons(getContext())) {
					if (emoticon.b().equals(matcher.group())) {
						builder.setSpan(new EmoteImageSpan(new c(getContext(), emoticon.a(), size).getDrawable()),
								matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return builder;
		} catch (Exception e) {
			// Any failure while adding spans shows the text as plain characters, with no images.
			return text;
		}
	}
}
