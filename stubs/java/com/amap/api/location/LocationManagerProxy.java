/*
 * Stand-in for the AMap location SDK (not served by any registry): it hands on to the Android
 * LocationManager. A request answers once, on the main looper, with the newest last known fix of
 * any provider, or with null when the device has none.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
    private final LocationManager manager;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        Location best = null;
        for (String name : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(name);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        final AMapLocation result = best == null ? null : new AMapLocation(best);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(result);
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
    }

    public void destory() {
    }
}
