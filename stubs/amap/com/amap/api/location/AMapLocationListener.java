// Stands in for the AMap location SDK (com.amap.api.location), whose fixes need its vendor's servers and core.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
