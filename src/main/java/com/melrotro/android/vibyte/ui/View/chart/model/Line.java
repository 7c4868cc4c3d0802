/*
 * Style and data for one chart line. Apart from the point list given to the constructor, each
 * field is set only by its initializer: visible, points shown, not filled, point radius 6, stroke
 * width 3, white colour, no path effect, and area alpha 64 out of 255. The point list is kept as
 * passed.
 */
package com.melrotro.android.vibyte.ui.View.chart.model;

import android.graphics.Color;
import android.graphics.PathEffect;

import java.util.List;

/**
 * 折线：点列及绘制样式（线宽、点半径以 dp 计）。
 */
public class Line {
    private List<PointValue> values;
    private boolean visible = true;
    private boolean hasPoints = true;
    private boolean filled;
    private int pointRadius = 6;
    private int strokeWidth = 3;
    private int color = Color.WHITE;
    private PathEffect pathEffect;
    private int areaAlpha = 64;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public boolean isFilled() {
        return filled;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public PathEffect getPathEffect() {
        return pathEffect;
    }

    public int getAreaAlpha() {
        return areaAlpha;
    }
}
