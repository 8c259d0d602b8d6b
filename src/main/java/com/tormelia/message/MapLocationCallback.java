/*
 * Handles a location fix for ChatMapActivity. On a successful fix it adds a marker with the
 * activity's icons and centres the map at zoom 13 unless keepCameraPosition is set. It then shows
 * the distance to the target point in km and calls deactivate. The flag is cleared after each
 * successful fix, so one set flag skips the camera move only once.
 */
package com.tormelia.message;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.services.SyncLocationCallback;

/**
 * 定位回调接口
 */
final class MapLocationCallback implements SyncLocationCallback {
    final ChatMapActivity activity;

    MapLocationCallback(ChatMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Boolean status, Double lng, Double lat, String address,
                           String city) {
        // Fixes are ignored once locationListener is null or when the fix failed; address and city are not read.
        if (this.activity.locationListener != null && status.booleanValue()) {
            // LatLng takes latitude first, while the callback delivers longitude first.
            LatLng latLng = new LatLng(lat.doubleValue(), lng.doubleValue());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icons(this.activity.markerIcons);
            this.activity.aMap.addMarker(markerOptions);
            if (!this.activity.keepCameraPosition) {
                this.activity.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            }
            this.activity.keepCameraPosition = false;
            // The distance runs from the activity's target point to this fix. It is shown as the
            // Double's text plus km, for example 1.2 becomes "1.2km".
            Double distance = GeoUtils.calculateDistance(activity.targetLatitude, activity.targetLongitude, lat.doubleValue(), lng.doubleValue());
            activity.distanceView.setText(distance + "km");
            this.activity.deactivate();
        }
    }
}
