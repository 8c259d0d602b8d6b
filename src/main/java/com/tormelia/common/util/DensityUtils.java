package com.tormelia.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen-density conversions, screen size, app directories and a few display-text helpers.
 */
public class DensityUtils {

	private static final int[] ZODIAC_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private static final String[] ZODIAC = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The same folder the disk caches use, so its size is the cache size. */
	public static File getCacheDir(Context context, String name) {
		return getDiskCacheDir(context, name);
	}

	public static File getFileDir(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}

	/** External cache folder when storage is mounted, else the internal one. */
	public static File getDiskCacheDir(Context context, String name) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		return new File(dir != null ? dir : context.getCacheDir(), name);
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 1;
		}
	}

	/** 星座 */
	public static String getConstellation(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int month = c.get(Calendar.MONTH);
		return c.get(Calendar.DAY_OF_MONTH) < ZODIAC_DAYS[month] ? ZODIAC[month] : ZODIAC[month + 1];
	}

	/** Text for display: null becomes "", line breaks are unified, blank runs of lines shortened. */
	public static String formatText(String text) {
		return text == null ? "" : text.replace("\r\n", "\n").replaceAll("\n{3,}", "\n\n").trim();
	}

	public static String formatContent(String text) {
		return formatText(text);
	}

	public static String toSafeText(String text) {
		return formatText(text);
	}
}
