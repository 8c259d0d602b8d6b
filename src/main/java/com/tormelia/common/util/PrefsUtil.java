/*
 * Reads and writes app settings in the private "tormelia_preferences" store, caching one
 * SharedPreferences and one Editor in static fields on first use. Reads pass through ValueUtil, so
 * strings come back trimmed, with blank ones returned as null. Each write commits synchronously.
 */
package com.tormelia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsUtil {

	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * The store is opened with the first context passed in; once it is cached, any later context
	 * is ignored.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("tormelia_preferences",
					Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null) {
			editor = getPreferences(context).edit();
		}
		return editor;
	}

	public static int getInt2(Context context, String key, int defValue) {
		return ValueUtil.toInteger(getPreferences(context).getInt(key,
				defValue));
	}

	public static long getLong2(Context context, String key, long defValue) {
		return ValueUtil.toLong(getPreferences(context).getLong(key, defValue));
	}

	public static float getFloat2(Context context, String key, float defValue) {
		return ValueUtil
				.toFloat(getPreferences(context).getFloat(key, defValue));
	}

	public static Boolean getBoolean2(Context context, String key,
			Boolean defValue) {
		return ValueUtil.toBoolean(getPreferences(context).getBoolean(key,
				defValue));
	}

	/**
	 * With a null context, defValue is returned untouched; otherwise even the default is trimmed,
	 * so a "" default comes back as null.
	 */
	public static String getString2(Context context, String key, String defValue) {
		return context != null ? ValueUtil.toTrimmedString(getPreferences(
				context).getString(key, defValue)) : defValue;
	}

	/**
	 * Of the write methods, only putInt2 skips the write when context is null.
	 */
	public static void putInt2(Context context, String key, int value) {
		if (context != null) {
			getEditor(context).putInt(key, value).commit();
		}
	}

	public static void putLong2(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}

	public static void putBoolean2(Context context, String key, Boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}

	/**
	 * Null or empty values are dropped, so an existing value cannot be replaced by an empty string
	 * here.
	 */
	public static void putString2(Context context, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			getEditor(context).putString(key, value).commit();
		}
	}

	public static void clear2(Context context) {
		getEditor(context).clear().commit();
	}
}
