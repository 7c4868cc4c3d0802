/*
 * Lets a chart renderer get the chart's coordinate converter without depending on a concrete view
 * class.
 */
package com.melrotro.android.vibyte.ui.View.chart.view;

import com.melrotro.android.vibyte.ui.View.chart.computator.ChartComputator;

/**
 * 图表控件：向渲染器提供其坐标换算器。
 */
public interface Chart {
    ChartComputator getChartComputator();
}
