// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose jars need native libraries. No tiles.
package com.amap.api.maps.model;

/** A line added to the map. */
public class Polyline {
}
