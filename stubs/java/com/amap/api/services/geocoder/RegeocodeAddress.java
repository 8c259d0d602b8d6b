/*
 * Stand-in for the AMap search SDK's reverse-geocoding result (not served by any registry): a plain
 * holder of the address parts that the app reads.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {
    private final String district, building, township, formatAddress;
    private final List<RegeocodeRoad> roads;

    public RegeocodeAddress(String district, String building, String township, List<RegeocodeRoad> roads, String formatAddress) {
        this.district = district;
        this.building = building;
        this.township = township;
        this.roads = roads;
        this.formatAddress = formatAddress;
    }

    public String getDistrict() {
        return district;
    }

    public String getBuilding() {
        return building;
    }

    public String getTownship() {
        return township;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
