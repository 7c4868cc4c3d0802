// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose jars need native libraries. No tiles.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line's points and look; colorValues gives one colour per point when useGradient is on. */
public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10;
    private boolean gradient;
    private List<Integer> colors = new ArrayList<Integer>();
    private float zIndex;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        this.colors = colors;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    /** The colour of the segment starting at point i: its own with a gradient, else the first. */
    public int getColor(int i) {
        if (colors.isEmpty()) {
            return 0xff0000ff;
        }
        return colors.get(gradient && i < colors.size() ? i : 0);
    }

    public float getZIndex() {
        return zIndex;
    }
}
