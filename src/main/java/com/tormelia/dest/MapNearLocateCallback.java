/*
 * Handles a location fix on the nearby map, but only while the activity has a location listener.
 * It places a marker with the activity's icon at the fix and moves the camera there at zoom 13. It
 * then passes the coordinates to updateLocation and calls deactivate.
 */
package com.tormelia.dest;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.services.SyncLocationCallback;

final class MapNearLocateCallback implements SyncLocationCallback {

    final MapNearDestActivity activity;

    MapNearLocateCallback(MapNearDestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Boolean isSuccess, Double longitude,
                           Double latitude, String city, String address) {
        // When no listener is set, the fix does nothing: no marker is added and no camera move
        // happens.
        if (activity.locationListener != null) {
            //向地图添加我的位置图标
            LatLng latlng = new LatLng(latitude, longitude);
            MarkerOptions markerOpts = new MarkerOptions();
            markerOpts.position(latlng);
            markerOpts.icons(activity.markerIcon);
            activity.marker = activity.aMap.addMarker(markerOpts);
            activity.aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latlng, 13));
            activity.updateLocation(latitude, longitude);
            activity.deactivate();
        }
    }

}
