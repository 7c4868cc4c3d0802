/*
 * Callbacks for when one subcolumn value is selected and when the selection is cleared.
 */
package com.melrotro.android.vibyte.ui.View.chart.listener;

import com.melrotro.android.vibyte.ui.View.chart.model.SubcolumnValue;

public interface ColumnChartOnValueSelectListener {
    void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

    void onValueDeselected();
}
