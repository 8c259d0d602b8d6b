/*
 * Handles a location fix for the single-destination map screen and does nothing when the
 * activity's map view is null. It adds a marker at the reported point, moves the camera only when
 * firstLocate is already false, then clears that flag, so every call after the first moves it. It
 * then computes the distance from the activity's own coordinates, writes it to the label and the
 * data map, and calls deactivate.
 */
package com.tormelia.dest;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.services.SyncLocationCallback;

final class MapDestLocationListener implements SyncLocationCallback {
	final MapDestActivity activity;

	MapDestLocationListener(MapDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(Boolean located, Double longitude,
			Double latitude, String info, String extra) {
		if (this.activity.mapView == null) {
			return;
		}
		LatLng latLng = new LatLng(latitude.doubleValue(),
				longitude.doubleValue());
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.icons(this.activity.markerIcon);
		this.activity.marker = this.activity.aMap.addMarker(markerOptions);
		if (!this.activity.firstLocate) {
			this.activity.aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 13.0F));
		}
		this.activity.firstLocate = false;

		Double distance = GeoUtils.calculateDistance(this.activity.myLatitude,
				this.activity.myLongitude, latitude.doubleValue(),
				longitude.doubleValue());
		// The distance is shown with Double's own string form plus "km", for example "3.2km", and
		// the data map stores the same text.
		this.activity.distanceText.setText(distance + "km");
		this.activity.dataMap.put("distance", distance + "km");
		this.activity.deactivate();
	}
}
