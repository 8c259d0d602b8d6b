// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: the map of a MapView,
// keeping its markers and camera (no tiles; the view draws a plain placeholder with the markers).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target;
	float zoom = 10;
	LocationSource locationSource;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		view.invalidate();
		return m;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turns the own-location layer on: the location source is activated, as the SDK does. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) return;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(android.location.Location location) {
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getCameraTarget() {
		return target;
	}

	public float getCameraZoom() {
		return zoom;
	}
}
