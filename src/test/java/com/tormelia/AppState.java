package com.tormelia;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric makes a new Application for each test but keeps the classes, so the app's
 * process-wide statics (cached preferences, singletons, service flags) would leak from one test
 * into the next. This returns them to the state of a freshly started process.
 */
public final class AppState {
	private static final String[] HOLDERS = {
			"common.util.PrefsUtil", "account.LoginPreference", "services.ListenMessageService",
			"services.LocationAlarm", "storage.TropicDbHelper",
			"storage.image.ImageCache", "storage.image.LruPhotoCache", "storage.cache.CacheManager", "storage.cache.BaseCache",
			"common.choosephotos.SelectionManager", "common.choosephotos.AlbumHelper",
			"services.ImageUploadService", "services.ImageSingleUploadService", "cn.jpush.android.api.JPushInterface"};

	public static void fresh() throws Exception {
		for (String name : HOLDERS) {
			for (Field field : Class.forName(name.startsWith("cn.") ? name : "com.tormelia." + name).getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else if (!Modifier.isFinal(mod) && !field.getType().isArray()) {
					Class<?> type = field.getType();
					field.set(null, type == boolean.class ? false : type == long.class ? 0L : type == int.class ? 0 : type.isPrimitive() ? field.get(null) : null);
				}
			}
		}
		com.tormelia.common.BaseApplication.getCurrentUser().clear();
	}
}
