/*
 * An x/y data point; both coordinates are fixed at construction and only read afterwards.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

public class PointValue {
    private float x;
    private float y;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
