// Stand-in for the AMap maps SDK's BitmapDescriptor: the drawable resource a marker is drawn with.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
