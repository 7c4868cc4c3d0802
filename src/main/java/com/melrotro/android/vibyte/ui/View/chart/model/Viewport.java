/*
 * Four public, mutable bounds in data units; set writes all of them at once, in left, top, right,
 * bottom order.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

/**
 * 视口：数据坐标范围，top 为最大 y，bottom 为最小 y。
 */
public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
