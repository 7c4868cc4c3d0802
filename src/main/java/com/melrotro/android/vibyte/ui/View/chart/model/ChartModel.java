/*
 * Holds the list of lines as passed, plus a base value for filled areas that starts at 0.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

import java.util.List;

/**
 * 折线图数据：若干折线及填充的基线值。
 */
public class ChartModel {
    private List<Line> lines;
    private float baseValue;

    public ChartModel(List<Line> lines) {
        this.lines = lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public float getBaseValue() {
        return baseValue;
    }
}
