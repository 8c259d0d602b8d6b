// Stand-in for the AMap maps SDK's MarkerOptions: what a marker is made from.
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Chained setters fill a marker's fields; icon replaces the icons with a one-entry list.
 */
public class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icons = new ArrayList<BitmapDescriptor>();
        this.icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }
}
