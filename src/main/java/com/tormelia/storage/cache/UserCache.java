/*
 * Caches city lists, each under its API URL plus a suffix. The scope-keyed list never expires and
 * the type-keyed grouped list lasts a week.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.common.util.ApiUrls;

public class UserCache extends BaseCache {
    public UserCache(Context context) {
        super(context);
    }

    /**
     * The same flag picks the key in saveCacheByScope, so foreign and internal lists never
     * overwrite each other.
     */
    public String loadCacheByScope(boolean foreign) {
        String str = ApiUrls.areaCitiesUrl() + (foreign ? "#foreign" : "#internal");
        return cacheManager.readString(str, CacheDuration.NULL);
    }

    public void saveCacheByScope(boolean foreign, String data) {
        if (data != null) {
            String str = ApiUrls.areaCitiesUrl() + (foreign ? "#foreign" : "#internal");
            cacheManager.writeString(data, str);
        }
    }

    /**
     * Types 1 and 2 share the "#internal" key and type 3 uses "#foreign"; any other type reads the
     * bare URL. Every branch allows one week.
     */
    public String loadCacheByType(int type) {
        String str = ApiUrls.areaGroupCitiesUrl();
        switch (type) {
            case 1:
            case 2:
                str = str + "#internal";
                break;
            case 3:
                str = str + "#foreign";
                break;
            default:
                return cacheManager.readString(str, CacheManager.WEEK_EXPIRY);
        }
        return cacheManager.readString(str, CacheManager.WEEK_EXPIRY);
    }

    /**
     * Uses the same type-to-key mapping as loadCacheByType, so each save lands where the matching
     * load looks.
     */
    public void saveCacheByType(int type, String data) {
        if (data != null) {
            String str = ApiUrls.areaGroupCitiesUrl();
            switch (type) {
                case 1:
                case 2:
                    str = str + "#internal";
                    break;
                case 3:
                    str = str + "#foreign";
                    break;
                default:
                    cacheManager.writeString(data, str);
                    return;
            }
            cacheManager.writeString(data, str);
        }
    }
}
