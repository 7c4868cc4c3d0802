/*
 * One axis tick: a fixed position, plus a label that stays null until setLabel, which returns this
 * for chaining.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

/**
 * 坐标轴上的一个刻度：位置及显示文字。
 */
public class AxisValue {
    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
