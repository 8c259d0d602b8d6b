/*
 * Handles a location fix for the map list screen when the map view exists. It places a marker,
 * moves the camera on calls after the first, asks the activity to recompute row distances between
 * myLatLng and the fix, and then calls deactivate.
 */
package com.tormelia.dest;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.services.SyncLocationCallback;

final class MapListLocationListener implements SyncLocationCallback {
	final MapListActivity activity;

	MapListLocationListener(MapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(Boolean located, Double longitude,
			Double latitude, String info, String extra) {
		if (this.activity.mapView == null) {
			return;
		} else {
			LatLng latLng = new LatLng(latitude.doubleValue(),
					longitude.doubleValue());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icons(this.activity.markerIcon);
			activity.marker = this.activity.aMap.addMarker(markerOptions);
			if (!activity.firstLocate) {
				activity.aMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(latLng, 13.0F));
			}
			activity.firstLocate = false;

			this.activity.updateDistances(this.activity.myLatLng,
					latitude, longitude);
			this.activity.deactivate();
		}
	}
}
