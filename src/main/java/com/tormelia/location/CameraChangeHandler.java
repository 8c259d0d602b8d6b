/*
 * Keeps the selected point and marker following the map camera as it moves, and after each
 * finished movement runs a POI search at the camera target unless the activity's skip flag is set.
 */
package com.tormelia.location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;

final class CameraChangeHandler implements AMap.OnCameraChangeListener {
	final PickLocationActivity activity;

	CameraChangeHandler(PickLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		activity.selectedLatLng = cameraPosition.target;
		if (null != activity.marker) {
			activity.marker.setPosition(activity.selectedLatLng);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (null != activity.marker && !activity.skipCameraUpdate) { // 地图滑动后获取地址
			activity.selectedLatLng = cameraPosition.target;
			LatLonPoint llp = new LatLonPoint(activity.selectedLatLng.latitude,
					activity.selectedLatLng.longitude);
			activity.searchPoi(llp);
		}
		// Cleared even when the search was skipped, so setting the flag suppresses only the next
		// finished camera movement.
		activity.skipCameraUpdate = false;
	}
}
