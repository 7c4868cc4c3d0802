/*
 * Holds a horizontal reference line for a line chart: the y value where it is drawn and its
 * colour, both fixed at construction.
 */
package com.melrotro.android.vibyte.ui.View.model;

/**
 * 曲线图上的水平参考线（如心率上下限）：取值及颜色。
 */
public class AreaLine {
    private float value;
    private int color;

    public AreaLine(float value, int color) {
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
