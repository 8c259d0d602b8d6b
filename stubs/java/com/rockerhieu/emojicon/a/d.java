// Stand-in for the emojicon library (com.rockerhieu.emojicon, served by no registry): its emoji
// set, under the obfuscated name the app calls (a.d.a). Written from the app's calls only.
package com.rockerhieu.emojicon.a;

/**
 * The emoji set of the input panel. The stand-in ships no emoji art, so the entries have no icon
 * and show as text.
 */
public class d {
	public static final a_2[] a = {
			new a_2("\uD83D\uDE00"), new a_2("\uD83D\uDE02"), new a_2("\uD83D\uDE0A"), new a_2("\uD83D\uDE0D"),
			new a_2("\uD83D\uDE0E"), new a_2("\uD83D\uDE22"), new a_2("\uD83D\uDE21"), new a_2("\uD83D\uDE31"),
			new a_2("\uD83D\uDC4D"), new a_2("\uD83D\uDC4F"), new a_2("\u2764"), new a_2("\uD83C\uDF39"),
			new a_2("\u2600"), new a_2("\u2708"), new a_2("\uD83C\uDF89"), new a_2("\uD83C\uDF82") };
}
