/*
 * Caches recommendation responses under keys derived from the nearby recommendation URL. It also
 * keeps a short-lived list of newly added recommendations as a serialized ArrayList of maps.
 * addRemd and deleteRemd read that list, edit it in memory and write the whole list back. Within
 * this class, the refresh stamp behind isStale is set only by type 1 writes.
 */
package com.tormelia.storage.cache;

import android.content.Context;
import android.util.Log;

import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemdCache extends BaseCache {
  private final long expiryMillis = 43200000L;// 12 * HOUR;

  public RemdCache(Context context) {
    super(context);
  }

  public boolean isStale() {
    return System.currentTimeMillis() - getLastUpdate() > this.expiryMillis;
  }

  public long getLastUpdate() {
    return this.account.getRemdRefreshTime();
  }

  public void markUpdated() {
    this.account.setRemdRefreshTime(System.currentTimeMillis());
    markKey("RemdCacheIfc");
  }

  /**
   * Types 0 to 2 read with no expiry and types 3 to 5 within a week. Type 5 keys by both groupKey
   * and remdId. Unknown types give null.
   */
  public String readRemd(int type, String objectId, String remdId,
      String groupKey) {
    String str = ApiUrls.nearbyRemdListUrl();
    switch (type) {
    case 0:
      return this.cacheManager.readString(str);
    case 1:
      str = str + "#" + remdId + "#remd";
      return this.cacheManager.readString(str);
    case 2:
      str = str + "#" + objectId + "#myspaceRemd";
      return this.cacheManager.readString(str);
    case 4:
      str = str + "#" + objectId + "#relateRemd";
      return this.cacheManager.readString(str, CacheManager.WEEK_EXPIRY);
    case 3:
      str = str + "#" + objectId;
      return this.cacheManager.readString(str, CacheManager.WEEK_EXPIRY);
    case 5:
      str = str + "#" + groupKey + "#" + remdId;
      return this.cacheManager.readString(str, CacheManager.WEEK_EXPIRY);
    }
    return null;
  }

  /**
   * Type 1 stamps the refresh time before writing. Type 0 and unknown types write the bare URL
   * key, which type 0 reads.
   */
  public void writeRemd(String data, int type, String objectId, String remdId,
      String groupKey) {
    String str = ApiUrls.nearbyRemdListUrl();
    switch (type) {
    case 1:
      str = str + "#" + remdId + "#remd";
      markUpdated();
      break;
    case 2:
      str = str + "#" + objectId + "#myspaceRemd";
      break;
    case 3:
      str = str + "#" + objectId;
      break;
    case 4:
      str = str + "#" + objectId + "#relateRemd";
      break;
    case 5:
      str = str + "#" + groupKey + "#" + remdId;
    }
    this.cacheManager.writeString(data, str);
  }

  /**
   * Returns an empty list rather than null when the file is missing, older than two minutes (MINI)
   * or unreadable.
   */
  protected ArrayList<HashMap<String, Object>> readNewRemdList(String owner) {
    String str = ApiUrls.nearbyRemdListUrl() + "#new";
    ArrayList list = (ArrayList) this.cacheManager.readList(str, CacheDuration.MINI);
    return list != null ? list : new ArrayList();
  }

  protected void writeNewRemdList(String owner,
      ArrayList<HashMap<String, Object>> list) {
    String str = ApiUrls.nearbyRemdListUrl() + "#new";
    this.cacheManager.writeList(list, str);
  }

  public List<HashMap<String, Object>> getRemdList(String owner) {
    return readNewRemdList(owner);
  }

  /**
   * Reads expire after two minutes, so adding to a list last written three minutes ago starts a
   * fresh one-element list. Each write resets the file time and with it the two-minute window.
   */
  public void addRemd(String owner, HashMap<String, Object> remd) {
    if ((owner != null) && (remd != null)) {
      ArrayList list = readNewRemdList(owner);
      if ((list != null) && (list.size() > 0)) {
        String str = ValueUtil.toTrimmedString(remd.get("_id"));
        Iterator<HashMap<String, Object>> iterator = list.iterator();
        // drop an older entry with the same id before appending
        while (iterator.hasNext()) {
          HashMap item = (HashMap) iterator.next();
          if (!ValueUtil.toTrimmedString(item.get("_id")).equals(str))
            continue;
          // The loop breaks right after removing, so the iterator is not advanced over the changed
          // list.
          list.remove(item);
          break;
        }
        // The new entry goes to the end, so re-adding id 1 to [1, 2] gives [2, 1].
        list.add(remd);
      } else {
        list = new ArrayList();
        list.add(remd);
      }
      writeNewRemdList(owner, list);
      Log.d("RemdCacheIfc", "----addNewRemdCache: " + remd);
    }
  }

  /**
   * Only the first entry with a matching trimmed _id is removed. The list is written back even
   * when nothing matched, which restarts its two-minute window.
   */
  public void deleteRemd(String owner, String remdId) {
    if ((remdId != null) && (owner != null)) {
      ArrayList list = readNewRemdList(owner);
      if ((list != null) && (list.size() > 0)) {
        Iterator<HashMap<String, Object>> iterator = list.iterator();
        while (iterator.hasNext()) {
          HashMap item = (HashMap) iterator.next();
          if (!remdId.equals(ValueUtil.toTrimmedString(item.get("_id"))))
            continue;
          list.remove(item);
          break;
        }
      }
      writeNewRemdList(owner, list);
      Log.d("RemdCacheIfc", "----deleteRemdCache: " + remdId);
    }
  }
}
