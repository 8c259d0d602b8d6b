/* Stand-in for the AMap search SDK's road of a reverse-geocoding result (see RegeocodeAddress). */
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
