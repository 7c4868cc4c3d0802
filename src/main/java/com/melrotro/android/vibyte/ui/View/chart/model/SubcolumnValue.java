/*
 * One value in a column, with its colour; both are fixed by the constructor and exposed only
 * through getters.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

public class SubcolumnValue {
    private float value;
    private int color;

    public SubcolumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
