/*
 * Axis settings: tick values, a name, whether grid lines are drawn, and text and line colours,
 * both light grey by default. Only setHasLines returns the axis for chaining; the other setters
 * return nothing.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

import android.graphics.Color;

import java.util.List;

/**
 * 坐标轴。没有给出刻度（values 为 null）时由图表自动生成。
 */
public class Axis {
    /**
     * Kept as given, so later changes to the caller's list show through.
     */
    private List<AxisValue> values;
    private String name;
    private boolean hasLines;
    private int textColor = Color.LTGRAY;
    private int lineColor = Color.LTGRAY;

    public List<AxisValue> getValues() {
        return values;
    }

    public void setValues(List<AxisValue> values) {
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasLines() {
        return hasLines;
    }

    /** 是否画出与刻度对应的网格线 */
    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
