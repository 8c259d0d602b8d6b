/*
 * Caches the nearby-user list under one key and stamps a 12-hour refresh time in the login
 * preferences on every non-null write.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.common.util.ApiUrls;

public class NearUserCache extends BaseCache {
  private final long expiryMillis = 43200000L;// 12 * HOUR;

  public NearUserCache(Context context) {
    super(context);
  }

  public boolean isStale() {
    return System.currentTimeMillis() - getLastUpdate() > this.expiryMillis;
  }

  public long getLastUpdate() {
    return this.account.getNearUserRefreshTime();
  }

  public void markUpdated() {
    this.account.setNearUserRefreshTime(System.currentTimeMillis());
    markKey("NearUserCacheIfc");
  }

  /**
   * The file expires after five hours (MEDIUM), before isStale turns true at twelve. A list
   * written six hours ago reads as null while isStale is still false.
   */
  public String readNearUsers() {
    String str = ApiUrls.nearUserUrl();
    return str != null ? cacheManager.readString(str, CacheManager.MEDIUM_EXPIRY) : null;
  }

  public void writeNearUsers(String data) {
    if (data != null) {
      String str = ApiUrls.nearUserUrl();
      cacheManager.writeString(data, str);
      markUpdated();
    }
  }
}
