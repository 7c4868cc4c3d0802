// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose jars need native libraries. No tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera change: a new centre, a new zoom, or both; null leaves that part as it is. */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
