/*
 * Caches destination list responses for the nearby view and per city, with a day-long refresh
 * stamp kept in the login preferences.
 */
package com.tormelia.storage.cache;

import android.content.Context;
import android.util.Log;

import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;

public class DestinationCache extends BaseCache {
  private final long expiryMillis = 86400000L;// DAY;

  public DestinationCache(Context context) {
    super(context);
  }

  public boolean isStale() {
    long lastUpdate = getLastUpdate();
    long now = System.currentTimeMillis();
    Log.i("DestCacheIfc", "");
    return now - lastUpdate > this.expiryMillis;
  }

  public long getLastUpdate() {
    return this.account.getDestRefreshTime();
  }

  public void markUpdated() {
    this.account.setDestRefreshTime(System.currentTimeMillis());
  }

  /**
   * Type 0 reads "#near" with no expiry. Type 1 appends the city, using "city" as the ValueUtil
   * fallback, and allows one day. Other types give null.
   */
  public String readDestination(int type, String city) {
    String str = ApiUrls.destListUrl();
    switch (type) {
    case 0:
      str = str + "#near";
      return this.cacheManager.readString(str);
    case 1:
      str = str + "#" + ValueUtil.toStringOrDefault(city, "city");
      return this.cacheManager.readString(str, CacheManager.DAY_EXPIRY);
    }
    return null;
  }

  /**
   * Type 0 stamps the refresh time before writing. Types other than 0 and 1 write to the bare URL
   * key.
   */
  public void writeDestination(String data, int type, String city) {
    String str = ApiUrls.destListUrl();
    switch (type) {
    case 0:
      str = str + "#near";
      markUpdated();
      break;
    case 1:
      str = str + "#" + ValueUtil.toStringOrDefault(city, "city");
    }
    cacheManager.writeString(data, str);
  }
}
