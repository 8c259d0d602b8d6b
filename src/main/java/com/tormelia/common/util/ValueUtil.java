/*
 * Provides lenient conversions from JSON fields and loose objects to strings, numbers and
 * booleans. It also has small helpers for strings, regex, timestamps, rounding, sorting lists of
 * maps and formatting counts. The many get/as/to methods are thin aliases that funnel into
 * toTrimmedString, parseInteger, parseLong, toFloat, parseDouble and parseBoolean. Those
 * conversions fall back to a default when input is null or will not parse.
 */
package com.tormelia.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ValueUtil {

	/**
	 * A null object or missing key gives "", but a present blank value gives null via
	 * toTrimmedString, and JSONObject.NULL gives the text "null".
	 */
	public static String getString(JSONObject jsonObject, String key) {
		String result = "";
		if (jsonObject != null && jsonObject.has(key)) {
			result = toTrimmedString(jsonObject.opt(key));
		}
		return result;
	}

	public static int getInt(JSONObject jsonObject, String key) {
		int result = 0;
		if (jsonObject != null && jsonObject.has(key)) {
			result = toInteger(jsonObject.opt(key));
		}
		return result;
	}

	public static double getDouble(JSONObject jsonObject, String key) {
		double result = 0;
		if (jsonObject != null && jsonObject.has(key)) {
			result = toDouble(jsonObject.opt(key));
		}
		return result;
	}

	public static String asString(Object o) {
		return toTrimmedString(o);
	}

	public static String getString(Object o) {
		return toTrimmedString(o);
	}

	public static String getStringOrDefault(Object o, String defaultString) {
		return toStringOrDefault(o, defaultString);
	}

	public static Integer asInteger(Object o) {
		return toInteger(o);
	}

	public static int asInt(Object o) {
		return toInteger(o);
	}

	public static int getInt(Object o) {
		return toInteger(o);
	}

	public static long asLong(Object o) {
		return toLong(o);
	}

	public static double getDouble(Object o) {
		return toDouble(o);
	}

	/**
	 * Only the exact text "null" counts as empty; " null " with spaces does not.
	 */
	public static boolean isEmpty(String s) {
		return null == s || "".equals(s.trim()) || "null".equals(s);
	}

	/**
	 * Blank input yields an empty array, rather than the one empty element that String.split would
	 * return.
	 */
	public static String[] split2(String s, String regex) {
		if (s == null || s.trim().equals("")) {
			return new String[0];
		} else {
			return s.trim().split(regex);
		}
	}

	/**
	 * Entries are trimmed, and null or blank ones are skipped; i counts appended entries, so the
	 * separator goes only between them. For example, ["a", " ", " b "] with "," gives "a,b".
	 */
	public static String join(List<String> strs, String separator) {
		StringBuffer result = new StringBuffer();
		if (strs != null && strs.size() > 0) {
			int i = 0;
			for (String str : strs) {
				if (str != null) {
					String en = str.trim();
					if (!"".equals(en)) {
						if (i == 0)
							result.append(en);
						else
							result.append(separator + en);
						i++;
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * Returns null, not "", for null or whitespace-only input.
	 */
	public static String toTrimmedString(Object obj) {
		String result = null;

		if (obj != null && !("".equals(obj.toString().trim()))) {
			result = obj.toString().trim();
		}

		return result;
	}

	public static String toStringOrDefault(Object o, String defaultString) {
		String result = defaultString;
		if (o != null && !("".equals(o.toString().trim()))) {
			result = o.toString().trim();
		}
		return result;
	}

	/**
	 * Boolean.parseBoolean does not throw and returns false for anything but "true" in any case,
	 * so the default is used only for null: "yes" gives false even when defaultBoolean is true.
	 */
	public static Boolean parseBoolean(Object o, boolean defaultBoolean) {
		boolean result = defaultBoolean;
		if (o != null) {
			if (o instanceof Boolean) {
				result = ((Boolean) o).booleanValue();
			} else {
				try {
					result = Boolean.parseBoolean(o.toString());
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public static Boolean toBoolean(Object o) {
		return parseBoolean(o, false);
	}

	public static Integer toInteger(Object o) {
		return parseInt(o, 0);
	}

	public static int parseInt(Object o, int defaultInt) {
		return parseInteger(o, defaultInt).intValue();
	}

	/**
	 * Plain digit strings are parsed directly. Otherwise everything from the first "." is dropped,
	 * all non-digits are removed and a leading minus is restored, e.g. "-12.7" gives -12, "1,234"
	 * gives 1234 and a Double 3.9 gives 3. Text with no digits, or a value too large for int,
	 * throws inside the try and yields defaultInt.
	 */
	public static Integer parseInteger(Object o, Integer defaultInt) {
		Integer result = null;
		if (o != null) {
			if (o instanceof Integer) {
				result = ((Integer) o).intValue();
			} else {
				try {
					String s = o.toString();
					if (s.matches("^\\d+$")) {
						result = Integer.parseInt(s);
					} else {
						s = s.replaceAll("\\..*$", "");
						result = Integer
								.parseInt((s.startsWith("-")) ? ("-" + s
										.replaceAll("[^\\d]*", "")) : (s
										.replaceAll("[^\\d]*", "")));
					}
				} catch (Exception e) {
				}
			}
		}
		return result != null ? result : defaultInt;
	}

	public static long toLong(Object o) {
		return parseLong(o, 0L);
	}

	/**
	 * Only Integer and Long are taken directly; a Double or the text "3.5" fails Long.parseLong
	 * and yields defaultLong.
	 */
	public static long parseLong(Object o, long defaultLong) {
		long result = defaultLong;
		if (o != null) {
			if (o instanceof Integer) {
				result = ((Integer) o).longValue();
			} else if (o instanceof Long) {
				result = ((Long) o).longValue();
			} else {
				try {
					result = Long.parseLong(o.toString().trim());
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Unparseable text gives 0.0f, since there is no caller-supplied default here.
	 */
	public static float toFloat(Object o) {
		float result = 0.0f;
		if (o != null) {
			if (o instanceof Integer) {
				result = ((Integer) o).floatValue();
			} else if (o instanceof Long) {
				result = ((Long) o).floatValue();
			} else if (o instanceof Float) {
				result = ((Float) o).floatValue();
			} else if (o instanceof Double) {
				result = ((Double) o).floatValue();
			} else {
				try {
					result = Float.parseFloat(o.toString().trim());
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public static double toDouble(Object o) {
		return parseDouble(o, Double.valueOf(0.0));
	}

	/**
	 * defaultDouble is unboxed when o is null or unparseable, so it must be non-null on those
	 * paths.
	 */
	public static double parseDouble(Object o, Double defaultDouble) {
		double result;
		if (o == null) {
			result = defaultDouble;
		} else if (o instanceof Integer) {
			result = ((Integer) o).doubleValue();
		} else if (o instanceof Long) {
			result = ((Long) o).doubleValue();
		} else if (o instanceof Float) {
			result = ((Float) o).doubleValue();
		} else if (o instanceof Double) {
			result = ((Double) o).doubleValue();
		} else {
			try {
				result = Double.parseDouble(o.toString().trim());
			} catch (Exception e) {
				result = defaultDouble;
			}
		}
		return result;
	}

	/**
	 * Uses find, so a match anywhere in region counts, unlike String.matches: matches("abc123",
	 * "\\d") is true.
	 */
	public static boolean matches(String region, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(region);
		boolean flag = false;
		if (matcher.find()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns the capture groups of the first match only, trimmed, with blank ones as null; group
	 * 0 is excluded, and null means no match.
	 */
	public static List<String> findGroups(String text, String format) {
		Pattern p = Pattern.compile(format);
		Matcher m = p.matcher(text);
		if (m.find()) {
			int gc = m.groupCount();
			List<String> groups = new ArrayList<String>();
			for (int i = 0; i < gc; i++) {
				groups.add(toTrimmedString(m.group(i + 1)));
			}
			return groups;
		}
		return null;
	}

	/**
	 * Gives the current Unix time in seconds plus offsetSeconds.
	 */
	public static Long getTimestamp(int offsetSeconds) {
		return (new Date().getTime() / 1000) + offsetSeconds;
	}

	/**
	 * A null date falls back to the current time.
	 */
	public static Long toTimestamp(Date date) {
		return date != null ? (date.getTime() / 1000) : getTimestamp(0);
	}

	/**
	 * BigDecimal.valueOf works from the double's decimal text, so round(2.675, 2) gives 2.68 with
	 * HALF_UP; zero is returned unchanged.
	 */
	public static double round(double value, int scale) {
		if (value != 0) {
			BigDecimal dec = BigDecimal.valueOf(value);
			return dec.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} else {
			return value;
		}
	}

	// Keys without their own flag use the first flag.
	@SuppressWarnings("unchecked")
	public static void sortByKeys(List list, String[] keys, boolean[] descendings) {
		ComparatorChain comparators = new ComparatorChain();
		int descLength = descendings.length;
		// An empty descendings array makes every key ascending; keys {"a","b"} with {true} sorts
		// both keys descending.
		boolean defaultDescending = descLength > 0 ? descendings[0] : false;
		for (int i = 0; i < keys.length; i++) {
			final String key = keys[i];
			final boolean descending = descLength > i ? descendings[i] : defaultDescending;
			// Comparators are added in key order, and Collections.sort then sorts list in place;
			// every element must be a Map.
			comparators.addComparator(new MapKeyComparator(key, descending));
		}
		Collections.sort(list, comparators);
	}

	/**
	 * Below 1000 the number is returned as is. Below 10000 it is shown in thousands with "k",
	 * otherwise in ten-thousands with "w", each with one decimal. So 1500 gives "1.5k", 12345
	 * gives "1.2w", and 9999 gives "10.0k" after rounding.
	 */
	public static String formatCount(int cnt) {
		DecimalFormat df = new DecimalFormat("0.0");
		System.out.println(df.format(cnt));
		if (cnt < 1000)
			return toTrimmedString(cnt);
		else if (cnt < 10000)
			return toTrimmedString(df.format(cnt / 1000.0)) + "k";
		else
			return toTrimmedString(df.format(cnt / 10000.0)) + "w";
	}

}
