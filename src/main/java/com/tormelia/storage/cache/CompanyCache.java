/*
 * Caches nearby company list responses under keys built from one base URL plus per-type suffixes.
 * It also keeps a refresh time in the login preferences that drives isStale. Within this class,
 * only type 0 writes stamp that time and mark the key.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.common.util.ApiUrls;

public class CompanyCache extends BaseCache
{
  private final long expiryMillis = 43200000L;// 12 * HOUR;

  public CompanyCache(Context context)
  {
    super(context);
  }

  /**
   * Stale once more than 12 hours (43200000 ms) have passed since the stored refresh time; 13
   * hours gives 46800000, so the result is true.
   */
  public boolean isStale()
  {
    return System.currentTimeMillis() - getLastUpdate() > this.expiryMillis;
  }

  public long getLastUpdate()
  {
    return this.account.getCompRefreshTime();
  }

  public void markUpdated()
  {
    this.account.setCompRefreshTime(System.currentTimeMillis());
    markKey("CompanyCacheIfc");
  }

  /**
   * Types 0 and 2 read with no expiry, and types 1, 3 and 4 with the five-minute SHORT limit. Type
   * 1 keys by remdId and the others by objectId. Unknown types give null.
   */
  public String readCompanyCache(int type, String objectId, String remdId)
  {
    String str = ApiUrls.nearbyCompanyListUrl();
    switch (type)
    {
    case 0:
      return cacheManager.readString(str);
    case 1:
      str = str + "#" + remdId + "#remd";
      return cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    case 2:
      str = str + "#" + objectId + "#myspaceRemd";
      return cacheManager.readString(str);
    case 3:
      str = str + "#" + objectId;
      return cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    case 4:
      str = str + "#" + objectId + "#relateRemd";
      return cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    }
    return null;
  }

  public void writeCompanyCache(String data, int type, String objectId, String remdId)
  {
    String str = ApiUrls.nearbyCompanyListUrl();
    switch (type)
    {
    case 0:
      // Only type 0 stamps the refresh time, and it does so after the write. Types outside 0 to 4
      // also write to the bare URL key that type 0 reads.
      break;
    case 1:
      str = str + "#" + remdId + "#remd";
      break;
    case 2:
      str = str + "#" + objectId + "#myspaceRemd";
      break;
    case 3:
      str = str + "#" + objectId;
      break;
    case 4:
      str = str + "#" + objectId + "#relateRemd";
    }
    cacheManager.writeString(data, str);
    if (type == 0)
      markUpdated();
  }
}
