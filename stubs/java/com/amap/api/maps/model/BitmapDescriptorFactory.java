// Stand-in for the AMap 3D map SDK (com.amap.api.maps), which no registry serves: makes marker icons.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
