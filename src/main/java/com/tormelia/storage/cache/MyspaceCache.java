/*
 * Caches per-user profile, space, album, recent-activity, loves and follow-list data, keyed by the
 * user's API URL plus a suffix. The album, recent and more readers keep own-space entries with no
 * expiry. With mySpace false they, like readByType, return cached data only while the network is
 * unreachable. The stored space details are a HashMap and everything else is a string. A 12-hour
 * staleness check reads the circle refresh time, which writeEntry stamps among the writers here.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.common.util.ApiUrls;

import java.util.HashMap;

public class MyspaceCache extends BaseCache
{
  private final long expiryMillis = 43200000L;// 12 * HOUR;

  public MyspaceCache(Context context)
  {
    super(context);
  }

  public boolean isStale()
  {
    return System.currentTimeMillis() - getLastUpdate() > this.expiryMillis;
  }

  public String readProfile(String userId)
  {
    String str = ApiUrls.userInfoUrl(userId);
    // Profile data expires after five minutes.
    return this.cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
  }

  public void writeProfile(String userId, String data)
  {
    String str = ApiUrls.userInfoUrl(userId);
    if (data != null)
      cacheManager.writeString( data, str);
  }

  public HashMap<String, Object> readMyspaceMap(String userId)
  {
    String str = ApiUrls.userInfoUrl(userId) + "#myspace";
    // A null duration means the map never expires.
    return (HashMap)this.cacheManager.readMap(str, null);
  }

  public void writeMyspaceMap(String userId, HashMap<String, Object> map)
  {
    String str = ApiUrls.userInfoUrl(userId) + "#myspace";
    if (map != null)
      cacheManager.writeMap( map, str);
  }

  /**
   * Does nothing when both flags are null. With no map passed, it edits the stored one and writes
   * it back; with nothing stored, it writes nothing. Example: uploadImg true, uploadPics null and
   * map null loads the stored map, sets is_upload_img to true and rewrites it.
   */
  public void updateUploadFlags(String userId, HashMap<String, Object> map, Boolean uploadImg, Boolean uploadPics)
  {
    if ((uploadPics != null) || (uploadImg != null))
    {
      if (map == null)
        map = readMyspaceMap(userId);
      if (map != null)
      {
        if (uploadImg != null)
          map.put("is_upload_img", uploadImg);
        if (uploadPics != null)
          map.put("is_upload_pics", uploadPics);
        writeMyspaceMap(userId, map);
      }
    }
  }

  /**
   * With mySpace the entry never expires. Otherwise the cache is consulted only while
   * isCacheAvailable is false, meaning there is no network, and then within five minutes. With a
   * network the result is null, so the caller fetches anew.
   */
  public String readAlbum(boolean mySpace, String userId)
  {
    String str = ApiUrls.userAlbumUrl(userId);
    if (mySpace)
    {
      str = str + "#myspaceAlbum";
      return this.cacheManager.readString(str, null);
    }
    if (!isCacheAvailable())
      return this.cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    return null;
  }

  public void writeAlbum(boolean mySpace, String userId, String data)
  {
    String str = ApiUrls.userAlbumUrl(userId);
    if (mySpace)
      str = str + "#myspaceAlbum";
    if (data != null)
      cacheManager.writeString( data, str);
  }

  /**
   * Same key and fallback rules as readAlbum, for the recent list.
   */
  public String readRecent(boolean mySpace, String userId)
  {
    String str = ApiUrls.circleRecentListUrl(userId);
    if (mySpace)
    {
      str = str + "#myspaceRecent";
      return this.cacheManager.readString(str, null);
    }
    if (!isCacheAvailable())
      return this.cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    return null;
  }

  public void writeRecent(boolean mySpace, String userId, String data)
  {
    String str = ApiUrls.circleRecentListUrl(userId);
    if (mySpace)
      str = str + "#myspaceRecent";
    if (data != null)
      cacheManager.writeString( data, str);
  }

  /**
   * Same rules as readAlbum, for the more data.
   */
  public String readMore(boolean mySpace, String userId)
  {
    String str = ApiUrls.userMoreUrl(userId);
    if (mySpace)
    {
      str = str + "#myspaceMore";
      return this.cacheManager.readString(str);
    }
    if (!isCacheAvailable())
      return this.cacheManager.readString(str, CacheManager.SHORT_EXPIRY);
    return null;
  }

  public void writeMore(boolean mySpace, String userId, String data)
  {
    String str = ApiUrls.userMoreUrl(userId);
    if (mySpace)
      str = str + "#myspaceMore";
    if (data != null)
      cacheManager.writeString( data, str);
  }

  /**
   * Types 1 to 4 select the URL; other types leave it null and return null. Cached data is
   * returned only while the network is unreachable, and it expires after MEDIUM, five hours.
   */
  public String readByType(int type, String userId)
  {
    String str = null;
    switch (type)
    {
    case 1:
      str = ApiUrls.nearbyRemdLovesUrl(userId);
      break;
    case 2:
      str = ApiUrls.userFellowsUrl(userId);
      break;
    case 3:
      str = ApiUrls.userFansUrl(userId);
      break;
    case 4:
      str = ApiUrls.nearbyCompanyLovesUrl(userId);
    }
    if ((str == null) || (isCacheAvailable()))
      return null;
    return this.cacheManager.readString(str, CacheManager.MEDIUM_EXPIRY);
  }

  /**
   * Uses the same type-to-URL mapping as readByType, so a read sees what this wrote.
   */
  public void writeByType(int type, String userId, String data)
  {
    if (data != null)
    {
      String str = null;
      switch (type)
      {
      case 1:
        str = ApiUrls.nearbyRemdLovesUrl(userId);
        break;
      case 2:
        str = ApiUrls.userFellowsUrl(userId);
        break;
      case 3:
        str = ApiUrls.userFansUrl(userId);
        break;
      case 4:
        str = ApiUrls.nearbyCompanyLovesUrl(userId);
      }
      cacheManager.writeString( data, str);
    }
  }

  /**
   * Among the writers here, the only one that stamps the circle refresh time used by isStale.
   */
  public void writeEntry(String key, String data)
  {
    String str = ApiUrls.circleFellowListUrl() + "#" + key;
    if (data != null)
    {
      cacheManager.writeString( data, str);
      markUpdated();
    }
  }

  public String readEntry(String key)
  {
    String str = ApiUrls.circleFellowListUrl() + "#" + key;
    return this.cacheManager.readString(str);
  }

  public long getLastUpdate()
  {
    return this.account.getCicleRefreshTime();
  }

  public void markUpdated()
  {
    this.account.setCicleRefreshTime(System.currentTimeMillis());
  }

  /**
   * Secondary and tertiary entries do not stamp the refresh time.
   */
  public void writeSecondaryEntry(String key, String data)
  {
    String str = ApiUrls.userCollectsUrl() + "#" + key;
    if (data != null)
      cacheManager.writeString( data, str);
  }

  public String readSecondaryEntry(String key)
  {
    String str = ApiUrls.userCollectsUrl() + "#" + key;
    return this.cacheManager.readString(str);
  }

  public void writeTertiaryEntry(String key, String data)
  {
    String str = ApiUrls.userObjCommsUrl() + "#" + key;
    if (data != null)
      cacheManager.writeString( data, str);
  }

  public String readTertiaryEntry(String key)
  {
    String str = ApiUrls.userObjCommsUrl() + "#" + key;
    return this.cacheManager.readString(str);
  }

  /**
   * The key carries the user id twice: once inside the URL and once after "#".
   */
  public void writeQuaternaryEntry(String userId, String data)
  {
    String str = ApiUrls.userFellowLovesUrl(userId) + "#" + userId;
    if (data != null)
      cacheManager.writeString( data, str);
  }

  public String readQuaternaryEntry(String userId)
  {
    String str = ApiUrls.userFellowLovesUrl(userId) + "#" + userId;
    return this.cacheManager.readString(str);
  }
}
