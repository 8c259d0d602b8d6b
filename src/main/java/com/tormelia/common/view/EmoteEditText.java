/*
 * An EditText that, each time text is set, turns bracketed tokens like [abc] that equal a loaded
 * emoticon's string into image spans drawn at textSize. textSize comes from the Emojicon styleable
 * when attributes are given and from the view's own text size otherwise. After the text is set,
 * the resulting text and textSize are passed to b_2.a.
 */
package com.tormelia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelia.common.emoji.EmoticonLoader;
import com.rockerhieu.emojicon.a.a_2;
import com.rockerhieu.emojicon.b_2;
import com.rockerhieu.emojicon.c;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoteEditText extends EditText {
	private Context context;
	private int textSize;

	public EmoteEditText(Context context) {
		super(context);
		this.context = context;
		this.textSize = (int) super.getTextSize();
	}

	public EmoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadAttributes(attrs);
	}

	public EmoteEditText(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		this.context = context;
		loadAttributes(attrs);
	}

	private void loadAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				com.rockerhieu.emojicon.R.styleable.Emojicon);
		// Attribute index 0 of that styleable in pixels, falling back to the current text size.
		textSize = (int) a.getDimension(0,
				getTextSize());
		a.recycle();
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			// Null or empty text skips the replacement and is set unchanged.
			super.setText(replaceEmoticons(text), type);
		} else {
			super.setText(text, type);
		}
		b_2.a(getContext(), getText(), textSize);
	}

	/**
	 * 用于表情匹配的正则表达式
	 */
	private Pattern emoticonPattern() {
		// The lazy match makes "[a][b]" yield "[a]" and "[b]" instead of one token spanning both;
		// the pattern is compiled on each call.
		return Pattern.compile("\\[.*?\\]".toString());
	}

	/**
	 * 替换表情符号为图片
	 * @param text	文本
	 */
	private CharSequence replaceEmoticons(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Matcher matcher = emoticonPattern().matcher(text);
			while (matcher.find()) {
				// Each match is compared against every emoticon EmoticonLoader returns, so the
				// cost grows with matches times emoticons; every equal entry sets a span over the
				// match's start and end.
				for (a_2 emoticon : EmoticonLoader.loadEmoticons(context)) {
					if (emoticon.b().equals(matcher.group())) {
						int resId = emoticon.a();
						builder.setSpan(new EmoteImageSpan(
								new c(context, resId, textSize)
										.getDrawable()), matcher.start(),
								matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}

			return builder;
		} catch (Exception e) {
			// Any exception returns the original text without spans.
			return text;
		}
	}
}
