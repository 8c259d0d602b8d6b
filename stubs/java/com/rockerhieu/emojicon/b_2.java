// Stand-in for the emojicon library (com.rockerhieu.emojicon, served by no registry): its text
// handler, under the obfuscated name the app calls (b_2.a). Written from the app's calls only.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import com.rockerhieu.emojicon.a.a_2;
import com.rockerhieu.emojicon.a.d;

public class b_2 {

	/**
	 * Draws each emoji of the set that has an icon as that icon, sized size px, where the text
	 * holds no span of this kind yet.
	 */
	public static void a(Context context, Spannable text, int size) {
		String s = text.toString();
		for (a_2 emoji : d.a) {
			if (emoji.a() == 0) {
				continue;
			}
			for (int i = s.indexOf(emoji.b()); i >= 0; i = s.indexOf(emoji.b(), i + 1)) {
				int end = i + emoji.b().length();
				if (text.getSpans(i, end, c.class).length == 0) {
					text.setSpan(new c(context, emoji.a(), size), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
