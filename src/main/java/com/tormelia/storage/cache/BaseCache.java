/*
 * Base for the feature caches: each constructor loads the login preference store and the shared
 * CacheManager singleton, and keeps the context for network checks.
 */
package com.tormelia.storage.cache;

import android.content.Context;

import com.tormelia.account.LoginPreference;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseCache {
  protected static CacheManager cacheManager;

  /**
   * Static, so marks set through any subclass instance are shared, and clearMarks empties them for
   * all.
   */
  private static final Map<String, Boolean> markedKeys;
  protected LoginPreference account = null;
  private Context context = null;

  public BaseCache(Context context) {
    this.context = context;
    this.account = LoginPreference.getInstance(context);
    cacheManager = CacheManager.getInstance(context);
  }

  public void clearMarks() {
    markedKeys.clear();
  }

  protected void markKey(String key) {
    markedKeys.put(key, Boolean.valueOf(true));
  }

  /**
   * Reports network reachability, not file presence; a null context falls back to the application
   * instance.
   */
  public boolean isCacheAvailable() {
    if (this.context == null) this.context = BaseApplication.getInstance();
    return ((this.context != null) && (NetworkUtils.isNetworkAvailable(this.context)));
  }

  static {
    markedKeys = new HashMap();
  }
}
