/*
 * Stores cached strings and serialized maps and lists as files in one disk cache directory, one
 * file per key. getInstance creates the singleton and runs init, which sets the static directory
 * path that every later read and write resolves files against, so it must run before any other
 * call. Reads go through isFresh, which judges age by the file's modification time against a
 * CacheDuration, and return null on any miss, staleness or error. Writes overwrite the file and so
 * restart its age.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.common.AppLog;
import com.tormelia.common.util.CacheKeys;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.FileUtils;
import com.tormelia.common.util.ValueUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheManager {
    public static final CacheDuration DAY_EXPIRY = CacheDuration.DAY;
    public static final CacheDuration HOUR_EXPIRY = CacheDuration.HOUR;
    public static final CacheDuration MEDIUM_EXPIRY = CacheDuration.MEDIUM;
    public static final CacheDuration SHORT_EXPIRY = CacheDuration.SHORT;
    public static final CacheDuration WEEK_EXPIRY = CacheDuration.WEEK;
    private static String cachePath;
    private static CacheManager instance;

    private CacheManager() {}

    /**
     * Builds and initialises the instance only on the first call; contexts passed on later calls
     * are ignored.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Returns null when getInstance has never run.
     */
    public static CacheManager peekInstance() {
        if (instance == null) {
        }
        return instance;
    }

    /**
     * getCacheFile resolves every key against the cachePath recorded here.
     */
    void init(Context context) {
        File cacheDir = DensityUtils.getDiskCacheDir(context, "data");
        if (!cacheDir.exists()) cacheDir.mkdir();
        cachePath = cacheDir.getAbsolutePath();
        AppLog.info("CacheManager", "----CACHE_PATH=" + cachePath + "cacheDir=" + cacheDir);
    }

    /**
     * Yields null for a missing or stale file, empty contents or a read error. Example: with
     * SHORT, a file written six minutes ago is 360000 ms old, above 300000, so the result is null.
     */
    public String readString(String key, CacheDuration duration) {
        File file = getCacheFile(key);
        if (isFresh(file, duration))
            try {
                AppLog.info("CacheManager", "----[" + key + "] read string cache from file:\n" + file.getAbsolutePath());
                String str = FileUtils.readFileToString(file);
                if (!ValueUtil.isEmpty(str)) return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Uses NULL, so only existence and a timestamp that is not in the future matter.
     */
    public String readString(String key) {
        return readString(key, CacheDuration.NULL);
    }

    /**
     * The stored object is cast to HashMap; a wrong type or an unreadable file is caught and gives
     * null.
     */
    public HashMap<String, Object> readMap(String key, CacheDuration duration) {
        if (key == null) return null;
        File file = getCacheFile(key);
        if (isFresh(file, duration))
            try {
                AppLog.info("CacheManager", "----[" + key + "]read map cache from file:\n" + file.getAbsolutePath());
                HashMap map = (HashMap) FileUtils.readObject(file);
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Failure is logged, not thrown, so callers cannot tell whether the write succeeded.
     */
    public void writeString(String data, String key) {
        File file = getCacheFile(key);
        if (file != null)
            try {
                FileUtils.writeStringToFile(file, data);
                AppLog.info("CacheManager", "----[" + key + "]save string cache to file:\n" + file.getAbsolutePath());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        AppLog.warn("CacheManager", "----[" + key + "]write string data to file fail:\n" + file.getAbsolutePath());
    }

    public void writeMap(HashMap<String, Object> map, String key) {
        File file = getCacheFile(key);
        if (file != null)
            try {
                FileUtils.writeObject(file, map);
                AppLog.info("CacheManager", "----[" + key + "]save hashMap cache to file:\n" + file.getAbsolutePath());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        AppLog.warn("CacheManager", "----[" + key + "]write hashMap data to file fail:\n" + file.getAbsolutePath());
    }

    public ArrayList<HashMap<String, Object>> readList(String key, CacheDuration duration) {
        if (key == null) return null;
        File file = getCacheFile(key);
        if (isFresh(file, duration))
            try {
                AppLog.info("CacheManager", "----[" + key + "]read map cache from file:\n" + file.getAbsolutePath());
                ArrayList list = (ArrayList) FileUtils.readObject(file);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    public void writeList(ArrayList<HashMap<String, Object>> list, String key) {
        File file = getCacheFile(key);
        if (file != null)
            try {
                FileUtils.writeObject(file, list);
                AppLog.info("CacheManager", "----[" + key + "]save list cache to file:\n" + file.getAbsolutePath());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        AppLog.warn("CacheManager", "----[" + key + "]write ArrayList data to file fail:\n" + file.getAbsolutePath());
    }

    /**
     * A null argument clears the whole cache directory. The recursion deletes files only;
     * directories, including the root, stay in place.
     */
    public void delete(File file) {
        // if target file is null, then delete all cache files
        if (file == null) {
            try {
                File dir = new File(cachePath);
                if (dir.exists()) delete(dir);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) delete(files[i]);
        }
    }

    /**
     * Cuts from the character before "_upt" onward, so URLs that differ only in that tail share
     * one file. Example: "a?x=1&_upt=9" has "_upt" at index 6 and becomes "a?x=1", dropping the
     * "&" too. A match at index 0 is left alone.
     */
    private String toFileName(String url) {
        if (url.indexOf("_upt") > 0) url = url.substring(0, url.indexOf("_upt") - 1);
        return CacheKeys.toKey(url);
    }

    /**
     * Creates the directory if it is missing.
     */
    private File getCacheFile(String url) {
        File dir = new File(cachePath);
        if (!dir.exists()) dir.mkdir();

        File file = new File(dir, toFileName(url));
        return file;
    }

    /**
     * A file whose timestamp lies in the future counts as stale, and a null duration is treated as
     * NULL, which never expires.
     */
    private boolean isFresh(File file, CacheDuration duration) {
        boolean bool = true;
        if ((file.exists()) && (file.isFile())) {
            long now = System.currentTimeMillis();
            long lastModified = file.lastModified();
            long timediff = now - lastModified; // duration in millisecond
            AppLog.debug("CacheManager", "----" + file.getAbsolutePath() + " expiredTime:" + timediff / 60000L + "min");
            if ((timediff < 0)
                    || ((duration == null) ? CacheDuration.NULL : duration).isExpired(timediff)) return false;
        } else return false;
        return bool;
    }
}
