// Stand-in for the emojicon library (com.rockerhieu.emojicon, served by no registry): its emoji
// entry class, under the obfuscated name the app calls (a.a_2). Written from the app's calls only.
package com.rockerhieu.emojicon.a;

/**
 * One emoji: its text (a code such as "[name]" or an emoji character) and its icon resource.
 */
public class a_2 {
	private final String emoji;
	private int icon;

	public a_2(String emoji) {
		this.emoji = emoji;
	}

	/** Sets the icon resource (0 = none). */
	public void b(int icon) {
		this.icon = icon;
	}

	/** The emoji text. */
	public String b() {
		return emoji;
	}

	/** The icon resource, 0 when there is none. */
	public int a() {
		return icon;
	}
}
