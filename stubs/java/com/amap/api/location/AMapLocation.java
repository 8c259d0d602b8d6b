/*
 * Stand-in for the AMap location SDK's fix (see LocationManagerProxy). The address parts come from
 * the Android fix's extras ("country", "city", "district", "street", "road", "desc"), where the
 * device sets them.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
        if (getExtras() == null) {
            setExtras(new Bundle());
        }
    }

    private String part(String key) {
        return getExtras().getString(key, "");
    }

    public String getCountry() {
        return part("country");
    }

    public String getCity() {
        return part("city");
    }

    public String getDistrict() {
        return part("district");
    }

    public String getStreet() {
        return part("street");
    }

    public String getRoad() {
        return part("road");
    }
}
