/*
 * Named cache lifetimes in milliseconds; SHORT is 300000 ms (five minutes) and MEDIUM 18000000 ms
 * (five hours).
 */
package com.tormelia.storage.cache;

public enum CacheDuration {
  MINI(120000L), SHORT(300000L), MEDIUM(18000000L), 
  HOUR(3600000L), DAY(86400000L), WEEK(604800000L), NULL(9223372036854775807L);

  private final long durationMillis;

  private CacheDuration(long durationMillis) {
    this.durationMillis = durationMillis;
  }

  /**
   * NULL holds Long.MAX_VALUE, so no age can exceed it and it never expires.
   */
  public boolean isExpired(long age) {
    return age > this.durationMillis;
  }
}
