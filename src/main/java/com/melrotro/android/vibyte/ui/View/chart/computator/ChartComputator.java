/*
 * Holds a chart's pixel size, its padding and content rectangle, plus two viewports. It converts
 * data values in the current viewport to pixel positions inside the content rectangle. The
 * viewport setters copy the four bounds, while the getters hand out the live internal objects.
 */
package com.melrotro.android.vibyte.ui.View.chart.computator;

import android.graphics.Rect;

import com.melrotro.android.vibyte.ui.View.chart.model.Viewport;

/**
 * 数据坐标与像素坐标的换算。内容区 = 控件大小减去内边距，再减去 insetContentRect 给出的边距
 * （每次调用都从整个控件重新算，不会越缩越小）。
 */
public class ChartComputator {
    private int chartWidth;
    private int chartHeight;
    private final Rect paddingRect = new Rect();
    private final Rect contentRect = new Rect();
    private final Viewport maxViewport = new Viewport();
    private final Viewport currentViewport = new Viewport();

    /** 由控件在尺寸变化时调用 */
    public void setContentRect(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        chartWidth = width;
        chartHeight = height;
        paddingRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Resets any earlier inset, so the content area equals the chart minus its padding.
        insetContentRect(0, 0, 0, 0);
    }

    public void insetContentRect(int left, int top, int right, int bottom) {
        contentRect.set(paddingRect.left + left, paddingRect.top + top,
                chartWidth - paddingRect.right - right, chartHeight - paddingRect.bottom - bottom);
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public void setMaxViewport(Viewport viewport) {
        maxViewport.set(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    public Viewport getMaxViewport() {
        return maxViewport;
    }

    public void setCurrentViewport(Viewport viewport) {
        currentViewport.set(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    public float computeRawX(float valueX) {
        float width = currentViewport.right - currentViewport.left;
        // Linear mapping; a zero-width viewport divides by 1. Example: with viewport 0..10,
        // content left 20 and width 200, value 5 maps to 120.
        return contentRect.left + (valueX - currentViewport.left) * contentRect.width() / (width == 0 ? 1 : width);
    }

    public float computeRawY(float valueY) {
        float height = currentViewport.top - currentViewport.bottom;
        // Y grows upward in data but downward on screen, so the offset is subtracted from the
        // bottom edge. Example: with viewport 0..100, content bottom 300 and height 200, value 25
        // maps to 250.
        return contentRect.bottom - (valueY - currentViewport.bottom) * contentRect.height() / (height == 0 ? 1 : height);
    }
}
