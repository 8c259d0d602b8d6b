// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: a marker on the map.
package com.amap.api.maps.model;

public class Marker {
	final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}
}
