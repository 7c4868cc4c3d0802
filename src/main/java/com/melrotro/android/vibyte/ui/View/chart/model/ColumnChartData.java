/*
 * Data for a column chart: the columns as passed, the colour of value labels (white by default),
 * and an optional bottom X axis and left Y axis that stay null until set. Each setter simply
 * stores its value and returns nothing.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

import android.graphics.Color;

import java.util.List;

public class ColumnChartData {
    private List<Column> columns;
    private int valueLabelsTextColor = Color.WHITE;
    private Axis axisXBottom;
    private Axis axisYLeft;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public int getValueLabelsTextColor() {
        return valueLabelsTextColor;
    }

    public void setValueLabelsTextColor(int valueLabelsTextColor) {
        this.valueLabelsTextColor = valueLabelsTextColor;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }
}
