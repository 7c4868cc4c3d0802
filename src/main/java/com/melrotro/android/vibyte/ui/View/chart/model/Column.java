/*
 * One column of a chart, made of subcolumn values, plus two label flags that start false: show
 * labels for every value, or only for the selected one. The list is kept as passed, not copied.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

import java.util.List;

/**
 * 一根柱子，由一个或多个并排的子柱组成。
 */
public class Column {
    private List<SubcolumnValue> values;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;

    public Column(List<SubcolumnValue> values) {
        this.values = values;
    }

    public List<SubcolumnValue> getValues() {
        return values;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public void setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public void setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
    }
}
