// Stands in for the AMap location SDK (com.amap.api.location), whose fixes need its vendor's servers and core.
package com.amap.api.location;

import android.location.Location;

/** A fix from the phone's GPS (lat/lon, time, speed, accuracy). Without the vendor's servers there is no
 *  reverse geocoding: city and address are empty. */
public class AMapLocation extends Location {

    public AMapLocation(Location fix) {
        super(fix);
    }

    /** 0: a good fix (only good fixes are handed on). */
    public int getErrorCode() {
        return 0;
    }

    public String getCity() {
        return "";
    }

    public String getAddress() {
        return "";
    }
}
