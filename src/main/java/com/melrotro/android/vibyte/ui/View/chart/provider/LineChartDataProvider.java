/*
 * Supplies the ChartModel that holds the lines of a line chart.
 */
package com.melrotro.android.vibyte.ui.View.chart.provider;

import com.melrotro.android.vibyte.ui.View.chart.model.ChartModel;

public interface LineChartDataProvider {
    ChartModel getLineChartData();
}
