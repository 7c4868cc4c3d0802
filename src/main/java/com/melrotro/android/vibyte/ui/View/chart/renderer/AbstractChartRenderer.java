/*
 * Base class for chart renderers. At construction it stores the display density and the chart's
 * ChartComputator. It declares the hooks a renderer implements: size and viewport changes, clipped
 * and unclipped drawing, touch checks, and a few display options. Only onChartDataChanged has a
 * default body, and that body does nothing.
 */
package com.melrotro.android.vibyte.ui.View.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;

import com.melrotro.android.vibyte.ui.View.chart.computator.ChartComputator;
import com.melrotro.android.vibyte.ui.View.chart.view.Chart;

/**
 * 图表渲染器基类：持有屏幕密度和图表的坐标换算器。
 */
public abstract class AbstractChartRenderer {
    protected float density;
    protected ChartComputator chartComputator;
    /** 为 true 时视口随数据自动计算 */
    protected boolean autoViewport = true;

    public AbstractChartRenderer(Context context, Chart chart) {
        density = context.getResources().getDisplayMetrics().density;
        // Fetched only once, so the chart must already return its computator when any renderer is
        // built.
        chartComputator = chart.getChartComputator();
    }

    public abstract void onChartSizeChanged();

    /** 数据变化时调用，子类在此之后重新计算内容区和视口 */
    public void onChartDataChanged() {
    }

    public abstract void onChartViewportChanged();

    public abstract void draw(Canvas canvas);

    public abstract void drawUnclipped(Canvas canvas);

    public abstract boolean checkTouch(float touchX, float touchY);

    public abstract void setHasBackground(boolean hasBackground);

    public abstract void setRemoveFirstAndLast(boolean remove);

    public abstract boolean moveEvent(float v);

    public abstract void drawCurrFlag(Canvas canvas, int currTime);
}
