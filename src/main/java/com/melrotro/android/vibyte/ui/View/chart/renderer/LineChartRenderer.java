/*
 * Paints a line chart over a fixed background of seven horizontal colored bands, each with a text
 * label, and draws each visible line as a smoothed cubic Bézier curve, optionally filled down to a
 * baseline. Size and data callbacks shrink the content rect by the largest point radius and, when
 * autoViewport is set, recompute the viewport from the data's bounding box. draw() then maps each
 * value to pixels through chartComputator. Lines go into an offscreen bitmap when
 * onChartSizeChanged could allocate one, and that bitmap is copied over the background. linePath
 * and linePaint are shared scratch state that each line restyles and then resets.
 */
package com.melrotro.android.vibyte.ui.View.chart.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.melrotro.android.vibyte.ui.View.chart.model.ChartModel;
import com.melrotro.android.vibyte.ui.View.chart.model.Line;
import com.melrotro.android.vibyte.ui.View.chart.model.PointValue;
import com.melrotro.android.vibyte.ui.View.chart.model.Viewport;
import com.melrotro.android.vibyte.ui.View.chart.provider.LineChartDataProvider;
import com.melrotro.android.vibyte.ui.View.chart.util.ChartUtils;
import com.melrotro.android.vibyte.ui.View.chart.view.Chart;

public class LineChartRenderer extends AbstractChartRenderer {
    private LineChartDataProvider dataProvider;
    /**
     * Opaque light gray used for every zone label.
     */
    private static final int textColor = Color.argb(255, 190, 190, 190);
    /**
     * Starting value only; drawZoneBackground overwrites it on each frame from the content-rect
     * height.
     */
    private float textSize = 90f;//字号
    /**
     * Baseline in data units, read from the chart data on each data change; drawLineFill turns it
     * into a pixel Y and clamps it to the content rect.
     */
    private float baseline;

    /**
     * One path is reused for every line: drawLine builds it, drawLineFill may close it into an
     * area, and drawLine resets it at the end.
     */
    private Path linePath = new Path();
    private Paint linePaint = new Paint();//绘制多段折线的画笔

    private Paint fillPaint = new Paint();//绘制填充色
    private Paint zonePaint = new Paint();
    /**
     * Scratch bounds filled by updateViewport and then handed to chartComputator as the max
     * viewport.
     */
    private Viewport viewport = new Viewport();

    /**
     * Offscreen target bound to cacheBitmap in onChartSizeChanged; draw uses it only while
     * cacheBitmap is non-null.
     */
    private Canvas cacheCanvas = new Canvas();
    private Bitmap cacheBitmap;

    public LineChartRenderer(Context context, Chart chart, LineChartDataProvider dataProvider) {
        super(context, chart);
        this.dataProvider = dataProvider;

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Default width of 3 dp; applyLineStyle replaces width, color and path effect for every
        // line before it is drawn.
        linePaint.setStrokeWidth(ChartUtils.dp2px(density, 3));

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        zonePaint.setAntiAlias(true);
        zonePaint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void onChartSizeChanged() {
        // Padding is the largest renderable point radius plus 4 dp, so point markers at the edges
        // are not clipped.
        final int contentRectMinSize = computeMaxPadding();//内边距
        // 按内边距收缩内容区域
        chartComputator.insetContentRect(contentRectMinSize, contentRectMinSize, contentRectMinSize, contentRectMinSize);

        // A bitmap cannot be created with zero or negative size, so with an empty chart
        // cacheBitmap keeps its old value and draw may fall back to painting directly.
        if (chartComputator.getChartWidth() > 0 && chartComputator.getChartHeight() > 0) {
            cacheBitmap = Bitmap.createBitmap(chartComputator.getChartWidth(),
                    chartComputator.getChartHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas.setBitmap(cacheBitmap);//设置画布
        }
    }

    @Override
    public void setHasBackground(boolean hasBackground) {
    }

    @Override
    public void setRemoveFirstAndLast(boolean remove) {
    }


    @Override
    public void onChartDataChanged() {
        // The superclass runs first, then the content inset and the viewport are recomputed,
        // because both depend on the new lines.
        super.onChartDataChanged();
        final int contentRectMinSize = computeMaxPadding();
        chartComputator.insetContentRect(contentRectMinSize, contentRectMinSize, contentRectMinSize, contentRectMinSize);
        // Cached here so drawLineFill does not have to go back to the data provider on every
        // frame.
        baseline = dataProvider.getLineChartData().getBaseValue();
        onChartViewportChanged();
    }

    @Override
    public void onChartViewportChanged() {
        // With autoViewport off, the viewport set by the caller is kept and the data is not
        // scanned.
        if (autoViewport) {
            // 根据数据重新计算视口，并设为当前视口
            updateViewport();
            // The current viewport is set to the freshly computed maximum, so a data change always
            // shows the full data range.
            chartComputator.setMaxViewport(viewport);
            chartComputator.setCurrentViewport(chartComputator.getMaxViewport());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final ChartModel lineChartData = dataProvider.getLineChartData();
        // 选择画布
        Canvas drawCanvas;
        // The cached bitmap keeps its pixels between frames, so it is cleared to transparent
        // before the lines are drawn again.
        if (cacheBitmap != null) {
            drawCanvas = cacheCanvas;
            // 清除画布
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            drawCanvas = canvas;
        }
        // The bands go straight onto the view canvas and never into the cache, so the bitmap drawn
        // at the end lands on top of them and its transparent areas show them through.
        drawZoneBackground(canvas);
        // Lines are drawn in list order, so later lines paint over earlier ones; hidden lines are
        // skipped.
        for (Line line : lineChartData.getLines()) {
            if (line.isVisible()) {
                drawLine(drawCanvas, line);
            }
        }
        // 把位图绘制到画布上
        if (cacheBitmap != null) {
            // The bitmap has the full chart size, so it is drawn at the origin with no scaling.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }

    @Override
    public void drawUnclipped(Canvas canvas) {
    }

    @Override
    public boolean checkTouch(float touchX, float touchY) {
        // Touch is not handled: this method always reports a miss, and moveEvent, drawCurrFlag and
        // drawUnclipped do nothing.
        return false;
    }

    @Override
    public boolean moveEvent(float v) {
        return false;
    }

    @Override
    public void drawCurrFlag(Canvas canvas, int currTime) {
    }

    private boolean isRenderable(Line line) {
        // Decides only whether a line's point radius counts toward the padding in
        // computeMaxPadding.
        return line.hasPoints() || line.getValues().size() == 1;
    }

    // 更新Viewport视口范围：左右，上下。
    private void updateViewport() {
        // The bounds start at opposite extremes so that the first point replaces all four; top
        // collects the largest Y and bottom the smallest.
        viewport.set(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
        ChartModel lineChartData = dataProvider.getLineChartData();
        if (lineChartData.getLines().size() > 0) {
            for (Line line : lineChartData.getLines()) {
                // Every line counts toward the bounds, visible or not, so hiding a line does not
                // change the viewport.
                for (PointValue pointValue : line.getValues()) {
                    if (pointValue.getX() < viewport.left) {
                        viewport.left = pointValue.getX();
                    }
                    if (pointValue.getX() > viewport.right) {
                        viewport.right = pointValue.getX();
                    }
                    if (pointValue.getY() < viewport.bottom) {
                        viewport.bottom = pointValue.getY();
                    }
                    if (pointValue.getY() > viewport.top) {
                        viewport.top = pointValue.getY();
                    }
                }
            }
        } else {
            // 没有数据的情况下，设置默认的视口
            viewport.left = 0.0f;
            // Fixed fallback range used only when the chart has no lines at all.
            viewport.right = 24.0f;
            viewport.bottom = 76.0f;
            viewport.top = 209.0f;
        }
    }

    private int computeMaxPadding() {
        int maxPadding = 0;
        for (Line line : dataProvider.getLineChartData().getLines()) {
            if (isRenderable(line)) {
                // Example: lines with point radii 6 and 3 give 10 dp of padding; with no
                // renderable lines the result is 0.
                int pointRadius = line.getPointRadius() + 4;
                if (pointRadius > maxPadding) {
                    maxPadding = pointRadius;
                }
            }
        }
        return ChartUtils.dp2px(density, maxPadding);
    }

    private void drawLine(Canvas canvas, Line line) {
        // Styling is applied first so that each line's width, color and path effect are in place
        // before its stroke.
        applyLineStyle(line);
        // 逐点计算贝塞尔曲线
        final int lineSize = line.getValues().size();
        // Three points are kept in a sliding window plus one lookahead point; NaN marks "not
        // loaded yet".
        float prevX = Float.NaN;
        float prevY = Float.NaN;
        float prevPrevX = Float.NaN;
        float prevPrevY = Float.NaN;
        float currX = Float.NaN;
        float currY = Float.NaN;
        float nextX = Float.NaN;
        float nextY = Float.NaN;
        // 根据前一点和当前点计算新的控制点的座标
        for (int valueIndex = 0; valueIndex < lineSize; ++valueIndex) {
            // The NaN checks load points only on the first iteration; after that the shift at the
            // end of the loop carries them over, so each later step converts only the next point.
            if (Float.isNaN(currX)) {
                PointValue pointValue = line.getValues().get(valueIndex);
                currX = chartComputator.computeRawX(pointValue.getX());
                currY = chartComputator.computeRawY(pointValue.getY());
            }
            // 取前一个点
            if (Float.isNaN(prevX)) {
                // At the first point, the previous and second-previous points are set equal to it,
                // which flattens the starting tangent.
                if (valueIndex > 0) {
                    PointValue pointValue = line.getValues().get(valueIndex - 1);
                    prevX = chartComputator.computeRawX(pointValue.getX());
                    prevY = chartComputator.computeRawY(pointValue.getY());
                } else {
                    prevX = currX;
                    prevY = currY;
                }
            }
            if (Float.isNaN(prevPrevX)) {
                if (valueIndex > 1) {
                    PointValue pointValue = line.getValues().get(valueIndex - 2);
                    prevPrevX = chartComputator.computeRawX(pointValue.getX());
                    prevPrevY = chartComputator.computeRawY(pointValue.getY());
                } else {
                    prevPrevX = prevX;
                    prevPrevY = prevY;
                }
            }
            // At the last point the next point is the point itself, which shortens the tangent
            // into the curve's end.
            if (valueIndex < lineSize - 1) {
                PointValue pointValue = line.getValues().get(valueIndex + 1);
                nextX = chartComputator.computeRawX(pointValue.getX());
                nextY = chartComputator.computeRawY(pointValue.getY());
            } else {
                nextX = currX;
                nextY = currY;
            }
            // The first point starts the path; each later segment ends at the current point. The
            // first control point is prev + 0.16·(curr − prevPrev) and the second is curr −
            // 0.16·(next − prev). Example with pixels (0,0), (10,10), (20,0): the second segment
            // runs from (0,0) with controls (1.6,1.6) and (6.8,10) to end at (10,10).
            if (valueIndex == 0) {
                linePath.moveTo(currX, currY);
            } else {
                //生成贝塞尔曲线
                linePath.cubicTo(prevX + ((currX - prevPrevX) * 0.16F), prevY + (0.16F * (currY - prevPrevY)),
                        currX - (0.16F * (nextX - prevX)), currY - (0.16F * (nextY - prevY)),
                        currX, currY);
            }
            // The window shifts forward one point, so the next iteration's current point is the
            // lookahead just loaded.
            prevPrevX = prevX;
            prevPrevY = prevY;
            prevX = currX;
            prevY = currY;
            currX = nextX;
            currY = nextY;
        }
        // 绘制曲线
        canvas.drawPath(linePath, linePaint);
        // 按照需要填充折线和基线之间的区域
        if (line.isFilled()) {
            // The stroke is drawn before the fill, so the translucent area is painted over the
            // line.
            drawLineFill(canvas, line);
        }
        // The path must be emptied here, because the next line would otherwise be appended to this
        // one.
        linePath.reset();
    }

    private void applyLineStyle(Line line) {
        linePaint.setStrokeWidth(ChartUtils.dp2px(density, line.getStrokeWidth()));
        linePaint.setColor(line.getColor());
        linePaint.setPathEffect(line.getPathEffect());
    }

    private void drawLineFill(Canvas canvas, Line line) {
        final int lineSize = line.getValues().size();
        // A single point encloses no area, so there is nothing to fill.
        if (lineSize < 2)
            return;
        Rect contentRect = chartComputator.getContentRect();
        // The baseline pixel is clamped to the content rect, so a baseline outside the viewport
        // fills to the top or bottom edge.
        float baseRawY = Math.min(contentRect.bottom, Math.max(chartComputator.computeRawY(baseline), contentRect.top));
        // The first and last X values are clamped horizontally, so the closing edges stay within
        // the content rect.
        float leftX = Math.max(chartComputator.computeRawX(line.getValues().get(0).getX()), contentRect.left);
        float rightX = Math.min(chartComputator.computeRawX(line.getValues().get(lineSize - 1).getX()), contentRect.right);
        // These two edges run from the curve's end down to the baseline and back to below its
        // start; close() then joins back to the first point.
        linePath.lineTo(rightX, baseRawY);
        linePath.lineTo(leftX, baseRawY);
        linePath.close();
        linePaint.setStyle(Paint.Style.FILL);
        // setAlpha overrides the line color's alpha for the fill only; the next applyLineStyle
        // calls setColor, which sets alpha again.
        linePaint.setAlpha(line.getAreaAlpha());
        canvas.drawPath(linePath, linePaint);
        // The style goes back to STROKE because linePaint is shared, and the next line's stroke
        // expects it.
        linePaint.setStyle(Paint.Style.STROKE);

    }

    // 绘制背景
    private void drawZoneBackground(Canvas canvas) {
        Rect rect = chartComputator.getContentRect();
        // 布局区域的像素
        int top = rect.top;
        // The band edges use integer arithmetic, so each edge truncates. Example: top 10 and
        // bottom 710 give edges every 100 px, from 10 to 710.
        int bottom = rect.bottom;
        int left = rect.left;
        int right = rect.right;
        // 功能区各个阶段的Y轴像素位置
        float separateLine0 = top + ((bottom - top) * 0) / 7;
        float separateLine1 = top + ((bottom - top) * 1) / 7;
        float separateLine2 = top + ((bottom - top) * 2) / 7;
        float separateLine3 = top + ((bottom - top) * 3) / 7;
        float separateLine4 = top + ((bottom - top) * 4) / 7;
        float separateLine5 = top + ((bottom - top) * 5) / 7;
        float separateLine6 = top + ((bottom - top) * 6) / 7;
        float separateLine7 = top + ((bottom - top) * 7) / 7;
        // 文字位置和字号:过度运动（危险）、高强度无氧运动、肌耐力训练、体能提升、脂肪燃烧、暖身/缓和、低于最低心率
        float positionOfText0 = (bottom - top) / 10.3F;
        // For a 700 px tall rect: each band is 100 px, the text size is about 47.6, labels sit
        // about 68 px below each band's top edge, and they are centered about 214 px right of the
        // left edge.
        textSize = ((bottom - top) / 7) / 2.1F;
        float xpositionOfText = left + textSize * 4.5F;
        // 填充色渲染
        int[] mColors0 = {Color.rgb(227, 1, 22), Color.rgb(227, 0, 21), Color.rgb(170, 1, 22)};
        // Each band has a vertical gradient from its top edge to its bottom edge, with its three
        // colors evenly spaced because no positions array is passed; CLAMP keeps the end colors
        // beyond that span.
        LinearGradient mLinearGradient = new LinearGradient(left, separateLine0, left, separateLine1, mColors0, null, Shader.TileMode.CLAMP);
        // zonePaint keeps the last shader set, and each band replaces it before its own drawRect.
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine0, right, separateLine1, zonePaint);
        // 填充色渲染
        int[] mColors1 = {Color.rgb(234, 81, 32), Color.rgb(234, 81, 31), Color.rgb(163, 82, 32)};
        mLinearGradient = new LinearGradient(left, separateLine1, left, separateLine2, mColors1, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine1, right, separateLine2, zonePaint);
        // 填充色渲染
        int[] mColors2 = {Color.rgb(250, 187, 1), Color.rgb(246, 184, 0), Color.rgb(191, 143, 0)};
        mLinearGradient = new LinearGradient(left, separateLine2, left, separateLine3, mColors2, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine2, right, separateLine3, zonePaint);
        // 填充色渲染
        int[] mColors3 = {Color.rgb(98, 156, 50), Color.rgb(98, 156, 50), Color.rgb(69, 127, 50)};
        mLinearGradient = new LinearGradient(left, separateLine3, left, separateLine4, mColors3, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine3, right, separateLine4, zonePaint);
        // 填充色渲染
        int[] mColors4 = {Color.rgb(0, 153, 137), Color.rgb(1, 151, 135), Color.rgb(0, 124, 108)};
        mLinearGradient = new LinearGradient(left, separateLine4, left, separateLine5, mColors4, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine4, right, separateLine5, zonePaint);
        // 填充色渲染
        int[] mColors5 = {Color.rgb(27, 72, 157), Color.rgb(27, 71, 155), Color.rgb(27, 56, 111)};
        mLinearGradient = new LinearGradient(left, separateLine5, left, separateLine6, mColors5, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine5, right, separateLine6, zonePaint);
        // 填充色渲染
        int[] mColors6 = {Color.rgb(95, 15, 172), Color.rgb(93, 15, 170), Color.rgb(65, 15, 142)};
        mLinearGradient = new LinearGradient(left, separateLine6, left, separateLine7, mColors6, null, Shader.TileMode.CLAMP);
        zonePaint.setColor(Color.GRAY);
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setShader(mLinearGradient);
        canvas.drawRect(left, separateLine6, right, separateLine7, zonePaint);
        // Y轴对应各个阶段的文字
        Paint paint = new Paint();
        // A new paint is made on each frame because the text size depends on the current
        // content-rect height.
        paint.setStrokeWidth(9);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);// 去锯齿
        paint.setTypeface(Typeface.DEFAULT_BOLD);// 字体加粗
        Rect rect1 = new Rect();
        // The labels run from the top band to the bottom band and are drawn in that order, each
        // centered at the same X.
        String content = "过度运动(危险)";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine0 + positionOfText0, paint);//位置
        content = "高强度无氧运动";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine1 + positionOfText0, paint);//位置
        content = "肌耐力训练";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine2 + positionOfText0, paint);//位置
        content = "体能提升";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine3 + positionOfText0, paint);//位置
        content = "脂肪燃烧";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine4 + positionOfText0, paint);//位置
        content = "暖身/缓和";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine5 + positionOfText0, paint);//位置
        content = "低于最低心率";
        paint.getTextBounds(content, 0, content.length(), rect1);
        canvas.drawText(content, xpositionOfText, separateLine6 + positionOfText0, paint);//位置
    }
}
