/*
 * Draws a zoomable, pannable line chart as an Android View. The main float series becomes smoothed
 * cubic segments over a padded axis area. An optional second integer series sits on its own value
 * range and carries per-point value labels. Around them go horizontal marker lines, an average
 * line, a grid, axis labels and a crosshair ("mask") with a time and value tip. onMeasure fixes
 * the origin (oX, oY) and the content size; the data setters fill the point lists, the Y range and
 * the label arrays; getRawX, getRawXLable, getRawY and getExtralRawY turn indices, labels and
 * values into pixels for every draw step. Touch input comes through touchPointEvent, touchEvent,
 * onDownEvent and onMoveEvent, which move maskX, widen contentWidth to zoom and shift xOffset to
 * pan before redrawing, while the draw methods share one Path and several scratch fields.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;

import java.util.ArrayList;
import java.util.List;

/**
 * State is held in plain fields with no synchronization, and a layout pass must come before
 * drawing, since oX, oY, contentWidth and contentHeight start at 0 and are only set in onMeasure.
 */
public class TurnCurveView extends View {

    final String TAG = "CurveView";
    final int newAdd = 5;
    /**
     * Milliseconds a finger must stay near its down point before the posted check in
     * touchPointEvent turns on the long press; the MOVE branch also uses it as its stillness
     * window.
     */
    final int LONG_PRESS_TIME = 300;
    /**
     * Largest gap in milliseconds between the previous ACTION_UP and a new ACTION_DOWN that
     * isConsideredDoubleTap still accepts.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;
    /**
     * Copy of the last single-finger ACTION_DOWN, stored only after the double-tap check for the
     * current down has run.
     */
    private MotionEvent mCurrentDownEvent;
    /**
     * Copy of the last single-finger ACTION_UP; the double-tap check measures time and distance
     * from it to the next down.
     */
    private MotionEvent mPreviousUpEvent;
    /**
     * Largest drift in pixels, per axis, still counted as a long press; onMeasure sets it to
     * originContentWidth / 25, e.g. 595 / 25 = 23.
     */
    int longPressDistance = 0;

    /**
     * X 轴 和 Y 轴 和 坐标系背景色
     */
    private Paint axisPaint, whitePaint;
    /**
     * X 轴 Y 轴 的 网格线
     */
    private Paint lableLinePaint;
    /**
     * 面积区域 和 区域内的网格 Y 轴 文字 画笔
     */
    private Paint areaPaint, textPaint, textTipPaint;
    /**
     * 曲线画笔 与 渐变
     */
    private Paint linePaint;
    /**
     * Rebuilt on every draw while isLineGradient is set, then installed as linePaint's shader.
     */
    LinearGradient linearGradient;
    /**
     * X 轴 和 Y 轴 Lable 文字 画笔
     */
    private Paint axisTextPaint;
    /**
     * 遮罩蒙板 画笔
     */
    private Paint maskPaint;

    /**
     * 曲线上的点 画笔
     */
    private Paint pointPaint;
    /**
     * extral 曲线的画笔
     */
    private Paint lineExtralPaint;
    /**
     * 控件高宽
     */
    int mWidth = 0, mHeight = 0;
    /**
     * 内容 宽度 和 缩放源 宽度
     */
    int contentWidth = 0, originContentWidth = 0;
    /**
     * 内容 高度
     */
    int contentHeight = 0;
    /**
     * 原点偏移 高度
     */
    int oX = 0, oY = 0;
    /**
     * xLable 二维的高度
     */
    int xLableHeight = 40;
    /**
     * yLable 一维的宽度
     */
    int yLableWidth = 60;
    /**
     * x轴 lable 的个数
     */
    int xLablesCount = 4;
    /**
     * y轴 lable 的个数
     */
    int yLablesCount = 4;
    /**
     * 遮罩线 与多个曲线的三个交点
     */
    float maskX = Float.NaN;
    /**
     * 数据量
     */
    int valueCount = 0;
    /**
     * Length of the second series; getRawX divides by it to spread that series over the full
     * content width, independent of the main series' valueCount.
     */
    int extralLine1ValueCount = 0;
    /**
     * 线曲线
     */
    private Path path = new Path();
    /**
     * X 轴 的 Lable 内容
     */
    String[] xLables;
    /**
     * Y 轴 的 Lable 内容
     */
    int[] yLables;
    /**
     * 线曲线数据
     */
    List<Point> line;
    /**
     * extral 曲线数据
     */
    List<Point> extralLine1;
    /**
     * 水平区块线
     */
    List<AreaLine> areaLines;

    /**
     * 手势事件
     */
    MotionEvent e;
    /**
     * 缩放大小
     */
    int zoomLevel = 1;// 缩放等级
    /**
     * 画布右移值
     */
    float xOffset = 0;// 偏移值

    /**
     * 是否长按
     */
    boolean isLongPress = false;
    /**
     * 按下 时间
     */
    long lastDownTime;
    /**
     * 按下 位置
     */
    float lastDownX, lastDownY;
    /**
     * 长按 事件
     */
    Handler longPressHandler = new Handler();
    /**
     * 是否屏蔽错误点
     */
    public boolean checkErrorPoint = false;

    /**
     * 顶部 留空
     */
    int paddingTop = 40;
    /**
     * 左部 留空
     */
    int paddingLeft = 0;
    /**
     * 又部 留空
     */
    int paddingRight = 65;
    /**
     * 底部 留空
     */
    int paddingBottom = 0;
    /**
     * 是否显示 坐标系
     */
    boolean isDrawAxis = true;
    /**
     * 是否显示 y轴 lable
     */
    boolean isDrawYLable = true;
    /**
     * 是否显示 x轴 lable
     */
    boolean isDrawXLable = true;
    /**
     * 长按覆盖层
     */
    boolean isDrawMask = true;
    /**
     * 是否绘制网格
     */
    boolean isDrawGrid = false;
    /**
     * 单位
     */
    String unit = "";
    /**
     * 是否有长按事件
     */
    boolean useLongPressEvent = false;
    /**
     * 是否渐变线
     */
    boolean isLineGradient = false;

    /**
     * Colour of the enlarged circle drawMask puts on the point under the crosshair; pointPaint is
     * set back to pointColor right after.
     */
    int pointClickColor = Color.parseColor("#F79C06");
    int pointTextBgColor = Color.parseColor("#0cd4a2");
    /**
     * 遮挡线 点击 高亮圆的半径
     */
    int clickRadius = 10;
    /**
     * Title的高度和长度
     */
    int textBgHalfHeight = 60, textBgHalfWidth = 205;

    // 默认值正常旋转
    boolean isRotateXLable = false;
    // 是否显示区分线
    boolean isDrawYAreaLine = false;
    // 是否显示点的从属于区间的颜色
    boolean showPointColorByArea = false;
    // 是否强制显示点
    boolean isDrawPoint = true;
    // 是否强制显示结尾点
    boolean isDrawLastPoint = false;
    // Y 轴 安全区块
    float yAreaMax = 0f, yAreaMin = 0f;
    // 坐标轴 颜色 lable 颜色 默认灰色值
    int axisColor = -7829368;
    // 长按时马赛克上 显示的文字内容
    String pointTipValueText = "";

    // Y Lable 最大最小的值
    float yAxisLableMaxValue = Float.NEGATIVE_INFINITY;
    /**
     * Starting at opposite infinities lets the first value set both bounds; the auto-ranging
     * setters only widen them afterwards, while the fixed-range setLineData overwrites them.
     */
    float yAxisLableMinValue = Float.POSITIVE_INFINITY;
    // extral Line 1 最大 最小的值
    float extralLine1MaxValue = 0f;
    /**
     * Value range of the second series, set by addExtralLinelData and read only by getExtralRawY;
     * equal bounds map every point to Y 0.
     */
    float extralLine1MinValue = 0f;
    /**
     * X 轴的 Min Max 值 -- 时间格式(单位：秒) 或 时间 Distance(单位：秒)
     */
    int xAxisLableMinValue = 0, xAxisLableMaxValue = 0;
    /**
     * X坐标最小值
     */
    int offsetXValue = 0;
    /**
     * 均线
     */
    int average = 0;
    /**
     * When true, onDraw draws average as a dashed line, but only while it lies inside the current
     * Y label range.
     */
    boolean isDrawAverageLine = false;
    int averageLineColor = Color.parseColor("#aafd7804");
    /**
     * 线的样式
     */
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1, 4, 7, 8}, 1);

    /**
     * Formats read by getTime when the crosshair tip is built; while NOT_SET, setXLables and the
     * minute setters pick a default, and any format already chosen through setXAxisFormat is kept.
     */
    public static final int AXIS_FORMAT_NOT_SET = 0, AXIS_FORMAT_X_NORMAL = 1, AXIS_FORMAT_X_TIME = 2, AXIS_FORMAT_X_MINUTE = 3,
            AXIS_FORMAT_X_HOUR_MINUTE = 4;
    /**
     * X 轴显示的 坐标格式
     */
    int xAxisFormat = AXIS_FORMAT_NOT_SET;
    // True while xLables hold minute:second values from setXLableForMinuteSecondFormat.
    boolean isMinuteSecondLables = false;
    /**
     * 是否监听长按事件
     */
    boolean isListenLongPressEvent = false;
    /**
     * 是否自动丈量
     */
    boolean isAutoMeasure = true;
    /**
     * Default point colour; showPointColorByArea overwrites it per point during drawLine, and
     * drawMask resets pointPaint to it after the highlight.
     */
    int pointColor = Color.GREEN;

    /**
     * Step between automatic Y labels: ceil(range / (count - 1)), truncated to int.
     */
    int perAddY = 0;
    float tempY = 0;
    /**
     * Finger X at the last pan step; a drag must travel 30 px from it before the view shifts by
     * another 100 px.
     */
    float preX = 0;
    boolean checkLongPress = false;

    /**
     * Every constructor builds the paints; the layout values stay 0 until onMeasure runs.
     */
    public TurnCurveView(Context context) {
        super(context);
        initPaint();
    }

    public TurnCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TurnCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(2);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#0cd4a2"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        lineExtralPaint = new Paint();
        lineExtralPaint.setColor(Color.parseColor("#49D8E9"));
        lineExtralPaint.setAntiAlias(true);
        lineExtralPaint.setStyle(Paint.Style.STROKE);
        lineExtralPaint.setTextSize(20);
        lineExtralPaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#0cd4a2"));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(29);

        textTipPaint = new Paint();
        textTipPaint.setColor(Color.parseColor("#0cd4a2"));
        textTipPaint.setAntiAlias(true);
        textTipPaint.setTextAlign(Paint.Align.CENTER);
        textTipPaint.setTextSize(26);

        // Dashed paint shared by the area lines and the average line; each draw sets its colour
        // first.
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setColor(Color.GREEN);
        areaPaint.setAntiAlias(true);
        areaPaint.setTextAlign(Paint.Align.CENTER);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(2);
        // Dash pattern from dashPathEffect: 1 px on, 4 off, 7 on, 8 off, starting 1 px into the
        // pattern.
        areaPaint.setPathEffect(dashPathEffect);

        lableLinePaint = new Paint();
        lableLinePaint.setColor(Color.parseColor("#eeeeee"));
        lableLinePaint.setAntiAlias(true);
        lableLinePaint.setTextAlign(Paint.Align.CENTER);
        lableLinePaint.setStrokeWidth(2);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#b122aa"));
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(2);

        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(4.3f);

        // White fill that onDraw paints over the strip left of the Y axis.
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(4.3f);

        axisTextPaint = new Paint();
        axisTextPaint.setTypeface(Typeface.DEFAULT);
        axisTextPaint.setColor(axisColor);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint.setTextSize(29);
    }

    /**
     * Example: a 720 × 400 view with the default padding and label sizes gives oX = 60, oY = 360,
     * contentWidth = 595 and contentHeight = 320. Each pass resets contentWidth to the unzoomed
     * width, so a re-layout drops the zoom width while zoomLevel and xOffset keep their values.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算自定义控件View的宽和高
        mWidth = getViewSize(100, widthMeasureSpec);
        // These sizes come from the specs alone; super.onMeasure has already recorded the view's
        // own measured size, which in UNSPECIFIED mode may differ from the 100 px fallback used
        // here.
        mHeight = getViewSize(100, heightMeasureSpec);
        oX = paddingLeft + yLableWidth;
        oY = mHeight - paddingBottom - xLableHeight;
        contentWidth = mWidth - paddingRight - paddingLeft - yLableWidth;
        contentHeight = mHeight - paddingBottom - paddingTop - xLableHeight;
        originContentWidth = contentWidth;
        longPressDistance = originContentWidth / 25;
    }

    /**
     * 获得宽高值； wrapContent 0x80000000 , matchParent 0x40000000
     *
     * @param defaultSize
     * @param measureSpec
     * @return
     */
    private int getViewSize(int defaultSize, int measureSpec) {
        // AT_MOST and EXACTLY both take the spec size; UNSPECIFIED falls back to defaultSize.
        int resultSize = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                resultSize = specSize;
                break;
            case MeasureSpec.EXACTLY:
                resultSize = specSize;
                break;
        }
        return resultSize;
    }

    /**
     * Order matters: the curves and the mask are drawn first, then the white rectangle hides
     * anything panned left of the Y axis, and axes and labels go last so nothing covers them.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDrawGrid) {
            if (isDrawYLable)
                drawYAxisLine(canvas);
            if (isDrawXLable)
                drawXAxisLine(canvas);
        }
        // 区间线
        if (isDrawYAreaLine)
            drawAreaLine(canvas);
        // 平均线
        if (isDrawAverageLine)
            drawAverageLine(canvas);
        // 绘制曲线
        drawLine(canvas);
        // 绘制extral曲线
        drawExtralLine1(canvas);
        if (isDrawMask) {
            // With long-press listening on, the mask appears only while isLongPress is set;
            // otherwise it shows whenever maskX is inside the plot.
            if (isListenLongPressEvent) {
                if (isLongPress)
                    drawMask(canvas);
            } else {
                drawMask(canvas);
            }
        }
        // 绘制背景
        canvas.drawRect(0, 0, oX, oY, whitePaint);
        // 绘制坐标轴
        if (isDrawAxis)
            drawXYAxis(canvas);
        // 绘制Y轴刻度
        if (isDrawYLable)
            drawYAxisLables(canvas);
        if (isDrawXLable)
            drawXAxisLables(canvas);

    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawXYAxis(Canvas canvas) {
        // Y轴
        canvas.drawLine(oX, oY, oX, paddingTop, axisPaint);
        // X轴
        canvas.drawLine(oX, oY, mWidth - paddingRight, oY, axisPaint);
    }

    /**
     * 绘制X轴刻度值
     *
     * @param canvas
     */
    private void drawXAxisLables(Canvas canvas) {
        // At least two labels are needed because even spacing divides by count - 1; each call also
        // rewrites xLablesCount from the array.
        if (xLables == null || xLables.length <= 1)
            return;
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            // 绘制刻度文字
            if (isRotateXLable) {
                canvas.save();
                // Rotates -30 degrees around the label's evenly spaced X at the bottom edge, even
                // when the text itself is placed by getRawXLable; save and restore keep the
                // rotation off later drawing.
                canvas.rotate(-30, getRawX(i, xLablesCount - 1), oY + paddingBottom);
                if (isAutoMeasure)
                    canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                else
                    canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                canvas.restore();
            } else {
                // isAutoMeasure places each label by its own time value; otherwise labels are
                // spread at i / (n - 1) of the width, so the first sits on the axis and the last
                // at the right edge.
                if (isAutoMeasure) {
                    canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                } else {
                    canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                }
            }
        }
    }

    /**
     * 绘制 跟 X 轴 lable 对应的 竖线
     *
     * @param canvas
     */
    private void drawXAxisLine(Canvas canvas) {
        if (xLables == null || xLables.length <= 1)
            return;
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            // 竖线网格
            if (i != 0) {
                // Index 0 is skipped because that position coincides with the Y axis line.
                if (isAutoMeasure)
                    canvas.drawLine(getRawXLable(i, xLablesCount - 1), oY, getRawXLable(i, xLablesCount - 1), oY
                            - contentHeight, lableLinePaint);
                else
                    canvas.drawLine(getRawX(i, xLablesCount - 1), oY, getRawX(i, xLablesCount - 1), oY
                            - contentHeight, lableLinePaint);
            }
        }
    }

    /**
     * 绘制 Y 轴刻度
     *
     * @param canvas
     */
    private void drawYAxisLables(Canvas canvas) {
        // Skips on NaN bounds, equal bounds, or a null or empty label array; before any data the
        // bounds are opposite infinities, so the null label check is what stops the draw.
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue) || yAxisLableMinValue == yAxisLableMaxValue || yLablesCount == 0
                || yLables == null || yLables.length == 0)
            return;

        // Labels whose mapped Y is above the view top are skipped; the text is centred in the
        // label strip with its baseline 15 px below the grid line.
        for (int i = 0; i < yLables.length; i++) {
            // 边界保护
            if (getRawY(yLables[i]) < 0)
                continue;
            // 绘制刻度 下标值
            canvas.drawText("" + yLables[i], oX - yLableWidth / 2, (getRawY(yLables[i]) + 15), axisTextPaint);
        }
    }

    /**
     * 绘制与 Y 轴刻度对应的 横线
     *
     * @param canvas
     */
    private void drawYAxisLine(Canvas canvas) {
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue) || yAxisLableMinValue == yAxisLableMaxValue || yLablesCount == 0
                || yLables == null || yLables.length == 0)
            return;
        for (int i = 0; i < yLables.length; i++) {
            // 边界保护
            if (getRawY(yLables[i]) < 0)
                continue;
            // The first label is skipped, leaving the X axis itself as that line.
            if (i != 0) {
                // 横线网格
                canvas.drawLine(oX, getRawY(yLables[i]), oX + contentWidth, getRawY(yLables[i]), lableLinePaint);
            }
        }
    }

    /**
     * Scratch coordinates shared by drawMask, drawAreaLine and drawAverageLine.
     */
    float cx = 0, x = 0, y = 0;

    /**
     * 绘制线曲线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        // Walks the points with a sliding window of previous, current and next screen positions,
        // where NaN means not yet set. The first point inside the range checked below seeds
        // current, and every kept point then adds one cubic segment from the previous one. A
        // continue skips a pass without moving the window, so no segment is added for it.
        float prevX = Float.NaN;
        float prevY = Float.NaN;
        float curX = Float.NaN;
        float curY = Float.NaN;
        float nextX = Float.NaN;
        float nextY = Float.NaN;
        int lineLen = 0;
        if (line == null || line.size() == 0)
            return;
        lineLen = line.size();
        for (int i = 0; i < lineLen; i++) {
            // Seeding passes over points whose screen X is negative or past originContentWidth
            // until one qualifies.
            if (Float.isNaN(curX)) {
                if (getRawX((int) line.get(i).getX(), valueCount) < 0)
                    continue;
                if (getRawX((int) line.get(i).getX(), valueCount) > originContentWidth)
                    continue;
                // left cubic point init
                curX = getRawX((int) line.get(i).getX(), valueCount);
                curY = getRawY(line.get(i).getValue());
            }
            if (Float.isNaN(prevX)) {
                // Previous starts at the point before current, or at current itself for index 0;
                // if that earlier point is off range the loop moves on.
                if (i > 0) {
                    if (getRawX((int) line.get(i - 1).getX(), valueCount) < 0)
                        continue;
                    if (getRawX((int) line.get(i - 1).getX(), valueCount) > originContentWidth)
                        continue;
                    // 从左侧开始画曲线, 所以需要 建立 left 的 cubic point
                    prevX = getRawX((int) line.get(i - 1).getX(), valueCount);
                    prevY = getRawY(line.get(i - 1).getValue());
                } else {// left cubic point init
                    prevX = curX;
                    prevY = curY;
                }
            }
            // Next is the following point; on the last index it repeats current so the window
            // still closes.
            if (i < lineLen - 1) {
                if (getRawX((int) line.get(i + 1).getX(), valueCount) < 0)
                    continue;
                // 屏蔽突出点
                if (!checkErrorPoint) {
                    // 移动到正常范围时右侧曲线點
                    nextX = getRawX((int) line.get(i + 1).getX(), valueCount);
                    nextY = getRawY(line.get(i + 1).getValue());
                } else {
                    // 屏蔽错误值
                    if (i < lineLen - 2 && i >= 0) {
                        // Spike filter on a = value i, b = i + 1, c = i + 2. When a and c are
                        // within 5 of each other, the pass is skipped if b differs from both by
                        // over 20; e.g. 60, 90, 62 is skipped. Otherwise it is skipped when b lies
                        // more than 2·|c − a| from both. This branch never assigns next, so after
                        // a point is drawn current turns NaN and the following pass reloads it
                        // from the list.
                        if (Math.abs(line.get((i + 2)).getValue() - line.get(i).getValue()) < 5.0F) {
                            if (20.0F < Math.abs(line.get((i + 2)).getValue() - line.get(i + 1).getValue())
                                    && 20.0F < Math.abs(line.get(i).getValue() - line.get(i + 1).getValue()))
                                continue;
                        } else if (2.0F * Math.abs(line.get((i + 2)).getValue() - line.get(i).getValue()) < Math.abs(line.get((i + 2)).getValue()
                                - line.get(i + 1).getValue())
                                && 2.0F * Math.abs(line.get((i + 2)).getValue() - line.get(i).getValue()) < Math.abs(line.get(i).getValue()
                                - line.get(i + 1).getValue()))
                            continue;
                    }
                }
            } else {
                // right cubic point init
                nextX = curX;
                nextY = curY;
            }
            // Only the first kept point calls moveTo. Every later kept point is joined to the
            // path with cubicTo.
            if (path.isEmpty()) {
                path.moveTo(curX, curY);
            } else {
                // Both control points sit at the horizontal midpoint, one at the previous Y and
                // one at the current Y, giving a smooth S-shaped step; e.g. (100, 200) to (140,
                // 180) uses controls (120, 200) and (120, 180).
                path.cubicTo((prevX + curX) / 2, prevY, (prevX + curX) / 2, curY, curX, curY);
            }
            // 点跟随线条的区间颜色色值
            if (showPointColorByArea) {
                // Screen Y grows downward: at or above yAreaMax's position means the value is at
                // least yAreaMax (red), at or below yAreaMin's means at most yAreaMin (blue),
                // anything between is green.
                if (curY <= getRawY(yAreaMax)) { // 值越大 , Y 坐标越小
                    pointColor = Color.RED;
                } else if (curY >= getRawY(yAreaMin)) {
                    pointColor = Color.BLUE;
                } else {
                    pointColor = Color.GREEN;
                }
                pointPaint.setColor(pointColor);
            }
            // 是否显示点
            if (isDrawPoint) {
                canvas.drawCircle(curX, curY, 7, pointPaint);
            } else if (isDrawLastPoint) {
                // With isDrawPoint off, isDrawLastPoint draws only the final index's circle, and
                // only when that pass is not skipped.
                if (i >= lineLen - 1)
                    canvas.drawCircle(curX, curY, 7, pointPaint);
            }
            // Shift the window: current becomes previous and next becomes current.
            prevX = curX;
            prevY = curY;
            curX = nextX;
            curY = nextY;
        }
        // 渐变色
        if (isLineGradient) {
            int colorArray[] = new int[4];
            colorArray[0] = Color.parseColor("#4AAED0");
            colorArray[1] = Color.parseColor("#00DC51");
            colorArray[2] = Color.parseColor("#F86B70");
            colorArray[3] = Color.parseColor("#FA0109");
            // 颜色渐变处的百分比
            float position1 = 1f * (yAreaMin - yAxisLableMinValue) / (1f * (yAxisLableMaxValue - yAxisLableMinValue));
            float position2 = 1f * (yAreaMax - yAxisLableMinValue) / (1f * (yAxisLableMaxValue - yAxisLableMinValue));
            float positionArray[] = new float[4];
            positionArray[0] = position1 / 2f; // first 开始标记位（0）与正常范围开始标记位（position1）的中点
            positionArray[1] = position1 + (position2 - position1) / 2; // second 正常范围内的顶点值
            positionArray[2] = position2 + (1 - position2) / 8f; // third 正常范围结束标记位（position2）与结尾标记位（1）的 1/8 点位
            positionArray[3] = position2 + (1 - position2) / 2; // fourth
            // 结尾标记位（1）与正常范围结束标记位（position2）的中点值
            float xStart = 0f, xEnd = 0f;
            // The gradient runs vertically from the X axis to the top of the plot with X fixed, so
            // colour follows value, not time; CLAMP holds the end colours past the first and last
            // stop.
            linearGradient = new LinearGradient(xStart, oY, //
                    xEnd, oY - contentHeight, //
                    colorArray, positionArray,//
                    Shader.TileMode.CLAMP);
            // The shader stays on linePaint after this, including later draws with isLineGradient
            // off.
            linePaint.setShader(linearGradient);
        }
        canvas.drawPath(path, linePaint);
        // Resetting lets drawExtralLine1 begin its own path with moveTo instead of joining this
        // curve.
        path.reset();
    }

    /**
     * Same sliding-window cubic walk as drawLine for the second series, without the spike filter
     * or point circles; X is spread by extralLine1ValueCount and Y mapped by getExtralRawY onto
     * its own range. Each kept point gets its integer value printed 5 px above it.
     */
    private void drawExtralLine1(Canvas canvas) {
        int lineLen = 0;
        float prevX = Float.NaN, prevY = Float.NaN, curX = Float.NaN, curY = Float.NaN, nextX = Float.NaN, nextY = Float.NaN;

        if (extralLine1 == null || extralLine1.size() == 0)
            return;

        lineLen = extralLine1.size();

        for (int i = 0; i < lineLen; i++) {

            if (Float.isNaN(curX)) {
                if (getRawX((int) extralLine1.get(i).getX(), extralLine1ValueCount) < 0)
                    continue;
                if (getRawX((int) extralLine1.get(i).getX(), extralLine1ValueCount) > originContentWidth)
                    continue;
                // left cubic point init
                curX = getRawX((int) extralLine1.get(i).getX(), extralLine1ValueCount);
                curY = getExtralRawY(extralLine1.get(i).getValue());
            }
            if (Float.isNaN(prevX)) {
                if (i > 0) {
                    if (getRawX((int) extralLine1.get(i - 1).getX(), extralLine1ValueCount) < 0)
                        continue;
                    if (getRawX((int) extralLine1.get(i - 1).getX(), extralLine1ValueCount) > originContentWidth)
                        continue;
                    // 从左侧开始画曲线, 所以需要 建立 immedieLeft 的 cubic point
                    prevX = getRawX((int) extralLine1.get(i - 1).getX(), extralLine1ValueCount);
                    prevY = getExtralRawY(extralLine1.get(i - 1).getValue());
                } else {// left cubic point init
                    prevX = curX;
                    prevY = curY;
                }
            }
            if (i < lineLen - 1) {
                if (getRawX((int) extralLine1.get(i + 1).getX(), extralLine1ValueCount) < 0)
                    continue;
                // 移动到正常范围时右侧曲线點
                nextX = getRawX((int) extralLine1.get(i + 1).getX(), extralLine1ValueCount);
                nextY = getExtralRawY(extralLine1.get(i + 1).getValue());
            } else {
                // right cubic point init
                nextX = curX;
                nextY = curY;
            }
            if (path.isEmpty()) {
                path.moveTo(curX, curY);
            } else {
                path.cubicTo((prevX + curX) / 2, prevY, (prevX + curX) / 2, curY, curX, curY);
            }

            // Text drawn with this stroke paint uses width 1; the width returns to 2 before the
            // path is stroked.
            lineExtralPaint.setStrokeWidth(1);
            canvas.drawText("" + (int) extralLine1.get(i).getValue(), curX, curY - 5, lineExtralPaint);

            prevX = curX;
            prevY = curY;
            curX = nextX;
            curY = nextY;
        }
        lineExtralPaint.setStrokeWidth(2);
        canvas.drawPath(path, lineExtralPaint);
        // Cleared so the next onDraw starts a fresh path.
        path.reset();
    }

    /**
     * Scratch fields reused by drawMask and the time formatters, which overwrite hour, minute and
     * second on every call.
     */
    int count = 0, hour = 0, minute = 0, second = 0;

    /**
     * 遮罩层 与 三条曲线的 交点圆
     *
     * @param canvas
     */
    private void drawMask(Canvas canvas) {
        // Nothing is drawn while maskX is NaN or outside the plot between oX and oX +
        // contentWidth.
        if (Float.isNaN(maskX) || maskX < oX || maskX > oX + contentWidth)
            return;
        // With no data, or no point near maskX, only a plain vertical line at maskX is drawn after
        // this block.
        if (line != null && line.size() > 0) {
            count = line.size();
            // The first point whose screen X lies within clickRadius (10 px) of maskX wins, and
            // the crosshair snaps to that point instead of the finger.
            for (int i = 0; i < count; i++) {
                x = getRawX((int) line.get(i).getX(), valueCount);
                cx = x;
                if (Math.abs(x - maskX) < clickRadius) {
                    // 遮罩层线条 + 与三条线懂得交点
                    y = getRawY(line.get(i).getValue());
                    // The vertical line reaches up to paddingTop + 10 (60 / 6); the horizontal one
                    // marks the point's value across the plot.
                    canvas.drawLine(x, oY, x, paddingTop + textBgHalfHeight / 6, maskPaint);
                    canvas.drawLine(oX, y, oX + contentWidth, y, maskPaint);
                    textPaint.setColor(pointTextBgColor);
                    // 绘制超越坐标系最右侧的处理，处理时间末尾渐进的效果
                    if ((oX + contentWidth) < x + textBgHalfWidth) {
                        // Keeps the tip near the edges by shifting its centre inward by how far x
                        // ± textBgHalfWidth overshoots. Example: right edge 655, x 600: 805
                        // overshoots by 150, so cx becomes 450, and the box drawn spans 102 px
                        // (205 / 2) each side of cx.
                        cx = cx - (x + textBgHalfWidth - (oX + contentWidth));
                    } else if (oX > x - textBgHalfWidth) {
                        cx = cx + (oX - (x - textBgHalfWidth));
                    }
                    // 绘制mask文本背景
                    textPaint.setColor(Color.WHITE);
                    canvas.drawRoundRect(new RectF( //
                            cx - textBgHalfWidth / 2, //
                            0, //
                            cx + textBgHalfWidth / 2, //
                            paddingTop + textBgHalfHeight / 2), 10, 10, textPaint);
                    // 绘制线段交点数值
                    textPaint.setColor(Color.BLACK);
                    // Tip text joins getTime for the point's index, the value truncated to int,
                    // and unit, centred on cx at the paddingTop baseline.
                    canvas.drawText( //
                            getTime((int) line.get(i).getX()) //
                                    + "  , " //
                                    + (int) (line.get(i).getValue()) //
                                    + " " //
                                    + unit, //
                            cx, //
                            paddingTop, //
                            textTipPaint);
                    // 绘制线段交点 --- 重叠画一个大的突出
                    pointPaint.setColor(pointClickColor);
                    canvas.drawCircle(x, y, clickRadius, pointPaint);
                    pointPaint.setColor(pointColor);
                    // Returns after the first match so only one point is highlighted.
                    return;
                }
            }
        }
        // 遮罩层线条 + 与三条线懂得交点
        canvas.drawLine(maskX, oY, maskX, paddingTop, maskPaint);
    }

    /**
     * 绘制 Y轴 区间线标记
     *
     * @param canvas
     */
    private void drawAreaLine(Canvas canvas) {
        if (areaLines == null || areaLines.size() <= 0)
            return;
        // Each AreaLine gives a dashed horizontal line in its colour at its value, with its
        // integer value printed in the right padding, paddingRight / 2 past the plot.
        for (int i = 0; i < areaLines.size(); i++) {

            areaPaint.setColor(areaLines.get(i).getColor());
            y = getRawY(areaLines.get(i).getValue());
            // 线
            canvas.drawLine(oX, y, oX + contentWidth, y, areaPaint);
            // 文本
            textPaint.setColor(areaLines.get(i).getColor());
            // 文本
            canvas.drawText( //
                    "" + (int) (areaLines.get(i).getValue()), //
                    oX + contentWidth + paddingRight / 2, //
                    y + 15, //
                    textPaint);
        }
    }

    private void drawAverageLine(Canvas canvas) {
        // Skipped when average is outside the current Y label range, so it never draws beyond the
        // plot.
        if (average < yAxisLableMinValue || average > yAxisLableMaxValue)
            return;
        areaPaint.setColor(averageLineColor);
        y = getRawY(average);
        // 线
        canvas.drawLine(oX, y, oX + contentWidth, y, areaPaint);
    }

    // -------------------------------------------------------------------------------------
    // 公开的 API

    public void clear() {
        // Empties the main series in place, with no redraw, leaving the Y range and labels as they
        // were.
        if (line == null || line.size() <= 0)
            return;
        line.clear();
    }

    /**
     * Chooses between label-text positioning (getRawXLable) and even spacing for the X labels and
     * their grid lines.
     */
    public void setAutoMeasure(boolean isAutoMeasure) {
        this.isAutoMeasure = isAutoMeasure;
    }

    /**
     * 设置单位
     *
     * @param unit
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 设置绘制网格
     *
     * @param isDrawGrid
     */
    public void setDrawGrid(boolean isDrawGrid) {
        this.isDrawGrid = isDrawGrid;
    }

    /**
     * 设置监听长按事件
     *
     * @param isListenLongPressEvent
     */
    public void setListenLongPressEvent(boolean isListenLongPressEvent) {
        // When true, the mask is drawn only during a long press detected by touchPointEvent.
        this.isListenLongPressEvent = isListenLongPressEvent;
    }

    /**
     * 坐标系X起始位置的偏移
     *
     * @param offsetXValue
     */
    public void setOffsetXValue(int offsetXValue) {
        this.offsetXValue = offsetXValue;
    }

    public void setXAxisFormat(int xAxisFormat) {
        // A format set here is kept, since the label setters only fill one in while it is still
        // AXIS_FORMAT_NOT_SET.
        this.xAxisFormat = xAxisFormat;
    }

    public void setAverageLineColor(int averageLineColor) {
        this.averageLineColor = averageLineColor;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setDrawAverageLine(boolean isDrawAverageLine) {
        this.isDrawAverageLine = isDrawAverageLine;
    }

    public void setDrawMask(boolean isDrawMask) {
        this.isDrawMask = isDrawMask;
    }

    public void setDrawAxis(boolean isDrawAxis) {
        this.isDrawAxis = isDrawAxis;
    }

    public void setDrawXLable(boolean isDrawXLable) {
        // Turning labels off zeroes xLableHeight, and turning them on again leaves it at 0; the
        // change reaches oY and contentHeight only at the next onMeasure.
        if (!isDrawXLable)
            this.xLableHeight = 0;
        this.isDrawXLable = isDrawXLable;
    }

    public void setDrawYLable(boolean isDrawYLable) {
        // Turning labels off zeroes yLableWidth for good; oX and contentWidth pick it up at the
        // next onMeasure.
        if (!isDrawYLable)
            this.yLableWidth = 0;
        this.isDrawYLable = isDrawYLable;
    }

    /**
     * Padding feeds oX, oY and the content size only in onMeasure, so padding changes need a new
     * layout pass.
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingLeft(int paddingRL) {
        this.paddingLeft = paddingRL;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPointTipValueText(String pointTipValueText) {
        this.pointTipValueText = pointTipValueText;
    }

    /**
     * Only stores the value: axisPaint and axisTextPaint took their colour in initPaint.
     */
    public void setAxisColor(int color) {
        this.axisColor = color;
    }

    public void setLineGradient(boolean isLineGradient) {
        this.isLineGradient = isLineGradient;
    }

    public void setDrawPoint(boolean isDrawPoint) {
        this.isDrawPoint = isDrawPoint;
    }

    public void setDrawLastPoint(boolean isDrawLastPoint) {
        this.isDrawLastPoint = isDrawLastPoint;
    }

    public void setDrawYAreaLine(boolean isDrawAreaLine) {
        this.isDrawYAreaLine = isDrawAreaLine;
    }

    public void setShowPointColorByArea(boolean showPointColorByArea) {
        // Colours each point by comparing it with yAreaMax and yAreaMin during drawLine.
        this.showPointColorByArea = showPointColorByArea;
    }

    /**
     * yAreaMax and yAreaMin feed both the point colouring and the gradient stops.
     */
    public void setYAreaMax(int areaMax) {
        this.yAreaMax = areaMax;
    }

    public void setYAreaMin(int areaMin) {
        this.yAreaMin = areaMin;
    }

    public void setRotateXLable(boolean isRotateXLable) {
        this.isRotateXLable = isRotateXLable;
    }

    /**
     * 设置X坐标 Lable
     *
     * @param xLables
     * @param xAxisLableMinValue 不带刻度数所需值 ： 起始时间值 , 仅在设定了时间两个坐标轴情况下设置这个值
     * @param xAxisLableMaxValue 不带刻度数所需值 : 截止时间值 , 仅在设定了时间两个坐标轴情况下设置这个值
     */
    public void setXLables(String[] xLables, //
                           int xAxisLableMinValue, int xAxisLableMaxValue) {
        // Labels are shown as given; with isAutoMeasure on, getRawXLable parses each one and
        // places it against the xAxisLableMinValue..xAxisLableMaxValue span, so both should be set
        // and differ. A null array throws at xLables.length.
        this.xLables = xLables; //
        isMinuteSecondLables = false;
        // Defaults the tip format to clock time only when none was chosen.
        if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
            xAxisFormat = AXIS_FORMAT_X_TIME;
        }
        this.xLablesCount = xLables.length;
        this.xAxisLableMinValue = xAxisLableMinValue;
        this.xAxisLableMaxValue = xAxisLableMaxValue;
        invalidate();
    }

    /**
     * 设置横坐标格式为分钟
     *
     * @param startHour         起始的小时数
     * @param startMinute       起始的分钟数
     * @param startSecond       起始的秒数
     * @param endHour           结束的小时数
     * @param endMinute         结束的分钟数
     * @param endSecond         结束的秒数
     * @param autoReshnageCount 自动计算间隔的数量
     */
    public void setXLableForMinuteFormat( //
                                          int startHour, int startMinute, int startSecond, //
                                          int endHour, int endMinute, int endSecond, //
                                          int autoReshnageCount //
    ) {
        // Two or more labels are needed since the step divides by count - 1; otherwise nothing
        // changes.
        if (autoReshnageCount <= 1)
            return;
        if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
            xAxisFormat = AXIS_FORMAT_X_MINUTE;
        }
        // Start and end become seconds of the day, and when the end hour is smaller than the start
        // hour the range is taken to cross midnight and a day is added. Only hours are compared.
        // Example: 23:30:00 to 00:30:00 gives 84600 to 88200.
        this.xAxisLableMinValue = startHour * 60 * 60 + startMinute * 60 + startSecond;
        if (startHour <= endHour) {
            this.xAxisLableMaxValue = endHour * 60 * 60 + endMinute * 60 + endSecond;
        } else {
            this.xAxisLableMaxValue = endHour * 60 * 60 + endMinute * 60 + endSecond + 24 * 60 * 60;
        }
        this.xLablesCount = autoReshnageCount;
        /* 计算坐标轴数据 */
        xLables = new String[xLablesCount]; //
        isMinuteSecondLables = false;
        // Step in whole minutes, rounded up. Example: a 3600 s range with 5 labels gives 3600 / 60
        // / 4 = 15, so labels 0, 15, 30, 45 and 1:0 as minutes from the start, unpadded after the
        // colon; getRawXLable reads them back as 0, 900, 1800, 2700 and 3600 s.
        int yAutoReshnagePerAddMinutes = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / (60.0f) / ((xLablesCount - 1) * 1.0f));
        for (int i = 0; i < xLablesCount; i++) {
            int minutes = (yAutoReshnagePerAddMinutes) * i;
            if (minutes / 60 > 0) {
                xLables[i] = (minutes / 60) + ":" + (minutes % 60);
            } else {
                xLables[i] = minutes % 60 + "";
            }
            // Logs each computed label at error level.
            Log.e(TAG, "计算的 X 坐标值 i = " + i + "    xLables[" + i + "]=" + xLables[i]);
        }
        invalidate();
    }

    /**
     * 设置横坐标格式为分钟秒数_默认
     *
     * @param xAxisLableMinValue 不带刻度数所需值 ： 起始时间值 , 仅在设定了时间两个坐标轴情况下设置这个值
     * @param xAxisLableMaxValue 不带刻度数所需值 : 截止时间值 , 仅在设定了时间两个坐标轴情况下设置这个值
     * @param autoReshnageCount
     */
    public void setXLableForMinuteSecondFormat(int xAxisLableMinValue, int xAxisLableMaxValue, //
                                               int autoReshnageCount //
    ) {
        if (autoReshnageCount <= 1)
            return;
        if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
            xAxisFormat = AXIS_FORMAT_X_MINUTE;
        }
        this.xAxisLableMinValue = xAxisLableMinValue;
        this.xAxisLableMaxValue = xAxisLableMaxValue;
        this.xLablesCount = autoReshnageCount;
        /* 计算坐标轴数据 */
        xLables = new String[xLablesCount]; //
        // Marks the labels as absolute minutes:seconds, so getRawXLable subtracts
        // xAxisLableMinValue when placing them.
        isMinuteSecondLables = true;
        // Step in seconds, rounded up, with absolute labels. Example: 90 to 390 with 4 labels
        // gives a step of 100 and labels 1:30, 3:10, 4:50 and 6:30; seconds are unpadded, so 65 s
        // would read 1:5.
        int yAutoReshnagePerAddSeconds = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / ((xLablesCount - 1) * 1.0f));
        for (int i = 0; i < xLablesCount; i++) {
            int seconds = (yAutoReshnagePerAddSeconds) * i + xAxisLableMinValue;
            xLables[i] = (seconds / 60) + ":" + (seconds) % 60;
        }
        invalidate();
    }

    /**
     * 设置Y坐标 Lable
     *
     * @param yLables
     */
    public void setYLables(int[] yLables) {
        // Replaces the automatic labels; values outside the current Y range map off the plot, and
        // those above the view top are skipped when drawn.
        this.yLables = yLables;
        invalidate();
    }

    /**
     * 设置线曲线数据
     *
     * @param listLineData
     * @param autoReshnageCount
     */
    public void setLineData(List<Float> listLineData, int autoReshnageCount) {
        if (autoReshnageCount <= 1)
            return;
        this.yLablesCount = autoReshnageCount;
        // Each value becomes a Point whose X is its list index, and valueCount, the full list
        // size, becomes the X divisor.
        line = new ArrayList<Point>();
        valueCount = listLineData.size();

        for (int i = 0; i < valueCount; i++) {
            tempY = listLineData.get(i);
            // The bounds only widen, across this and earlier calls, since nothing here resets
            // them.
            if (tempY > yAxisLableMaxValue) { // 最大最小值只需要计算一次
                yAxisLableMaxValue = tempY;
            }
            if (tempY < yAxisLableMinValue) { //
                yAxisLableMinValue = tempY;
            }
            line.add(new Point(i, tempY));
        }
        // A flat series would make getRawY divide by zero, so the range is opened to one unit.
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            // 避免除零异常
            yAxisLableMaxValue = yAxisLableMinValue + 1;
        }
        yLables = new int[autoReshnageCount]; //
        // Example: range 40.5..200 with 5 labels gives ceil(159.5 / 4) = 40 and labels 40, 80,
        // 120, 160, 200 after truncation; the rounded-up step can put the top label above the data
        // maximum.
        perAddY = (int) (Math.ceil((yAxisLableMaxValue - yAxisLableMinValue) / (autoReshnageCount - 1)));
        for (int i = 0; i < autoReshnageCount; i++) {
            yLables[i] = (int) (yAxisLableMinValue + perAddY * (i));
        }
        invalidate();
    }

    /**
     * 自动丈量最大值和最小值
     *
     * @param listLineData      线曲线数据
     * @param overYAxisLableMax
     * @param belowYAxisLableMin
     * @param autoReshnageCount
     */
    public void setLineDataAutoMeasureTopBottom(List<Float> listLineData, //
                                                float overYAxisLableMax, float belowYAxisLableMin, //
                                                int autoReshnageCount //
    ) {
        if (autoReshnageCount <= 1)
            return;
        valueCount = listLineData.size();
        for (int i = 0; i < valueCount; i++) {
            tempY = listLineData.get(i);
            // Bounds move to value ± 5, but only values inside the open interval
            // (belowYAxisLableMin, overYAxisLableMax) count, so outliers do not stretch the axis;
            // as above, bounds only widen.
            if (tempY + 5 > yAxisLableMaxValue && tempY < overYAxisLableMax) { // 最大最小值只需要计算一次
                yAxisLableMaxValue = tempY + 5;
            }
            if (tempY - 5 < yAxisLableMinValue && tempY > belowYAxisLableMin) { //
                yAxisLableMinValue = tempY - 5;
            }
        }
        // The +5 keeps getRawY from dividing by zero.
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            // 避免除零异常
            yAxisLableMaxValue = yAxisLableMinValue + 5;
        }
        this.yLablesCount = autoReshnageCount;
        line = new ArrayList<Point>();
        // Values above max - 5 or below min + 5 are dropped, and the rest keep their original
        // indices, leaving gaps. Example on a fresh view: 50, 300, 80 with limits 0 and 250 give
        // 45..85; 300 is dropped, while 50 and 80 keep X 0 and 2.
        for (int i = 0; i < valueCount; i++) {
            if (listLineData.get(i) > yAxisLableMaxValue - 5)
                continue;
            if (listLineData.get(i) < yAxisLableMinValue + 5)
                continue;
            line.add(new Point(i, listLineData.get(i)));
        }
        yLables = new int[autoReshnageCount]; //
        perAddY = (int) (Math.ceil((yAxisLableMaxValue - yAxisLableMinValue) / (autoReshnageCount - 1)));
        for (int i = 0; i < autoReshnageCount; i++) {
            yLables[i] = (int) (yAxisLableMinValue + perAddY * (i));
        }
        invalidate();
    }

    /**
     * 设置线曲线数据
     *
     * @param listLineData
     */
    public void setLineData(List<Float> listLineData, //
                            float overYAxisLableMax, float belowYAxisLableMin, //
                            int autoReshnageCount) {
        if (autoReshnageCount <= 1)
            return;
        // Fixed range: the caller's limits replace the bounds outright, and values at or beyond
        // either limit are dropped, keeping their index spacing; e.g. limits 0 and 100 drop a
        // value of exactly 100.
        this.yAxisLableMaxValue = overYAxisLableMax;
        this.yAxisLableMinValue = belowYAxisLableMin;
        this.yLablesCount = autoReshnageCount;
        line = new ArrayList<Point>();
        valueCount = listLineData.size();
        for (int i = 0; i < valueCount; i++) {
            if (listLineData.get(i) >= this.yAxisLableMaxValue)
                continue;
            if (listLineData.get(i) <= this.yAxisLableMinValue)
                continue;
            line.add(new Point(i, listLineData.get(i)));
        }
        yLables = new int[autoReshnageCount]; //
        // Equal limits give a step of 0 and identical labels, and getRawY then returns 0 for every
        // value.
        perAddY = (int) (Math.ceil((yAxisLableMaxValue - yAxisLableMinValue) / (autoReshnageCount - 1)));
        for (int i = 0; i < autoReshnageCount; i++) {
            yLables[i] = (int) (yAxisLableMinValue + perAddY * (i));
        }
        invalidate();
    }

    /**
     * @param extralLine1        附加线曲线数据
     * @param overYAxisLableMax
     * @param belowYAxisLableMin
     */
    public void addExtralLinelData( //
                                    List<Integer> extralLine1, //
                                    float overYAxisLableMax, //
                                    float belowYAxisLableMin //
    ) {
        // A null or empty list drops the second series without a redraw; otherwise its own range
        // is stored and each integer value becomes a Point indexed from 0.
        if (extralLine1 == null || extralLine1.size() < 1) {
            this.extralLine1 = null;
        } else {
            this.extralLine1MaxValue = overYAxisLableMax;
            this.extralLine1MinValue = belowYAxisLableMin;
            this.extralLine1 = new ArrayList<Point>();
            extralLine1ValueCount = extralLine1.size();
            for (int i = 0; i < extralLine1ValueCount; i++) {
                this.extralLine1.add(new Point(i, extralLine1.get(i)));
            }
            invalidate();
        }
    }

    /**
     * 用于 Y 轴 水平区块线 的 显示和设置
     *
     * @param areaLines
     */
    public void setHorizontalLines(List<AreaLine> areaLines) {
        // The list is kept by reference and read on each draw while isDrawYAreaLine is on.
        this.areaLines = areaLines;
        invalidate();
    }

    /**
     * 计算屏幕 X 坐标
     *
     * @param i
     * @param valueCount
     * @return
     */
    private float getRawX(int i, int valueCount) {
        // Maps a point index to oX + contentWidth · i / valueCount + xOffset; e.g. 300 values,
        // width 600, i 150 gives oX + 300. Zooming widens contentWidth, a negative xOffset slides
        // the series left, and the last index lands one step short of the right edge.
        if (valueCount == 0)
            return 0;
        return (oX + (contentWidth * i / ((valueCount) * 1.0f)) + xOffset);
    }

    /**
     * Maps an X label to screen space by reading the label text itself. "a:b" is read as a·3600 +
     * b·60 seconds (minute-second labels: a·60 + b, less the start), and a plain number as
     * minutes. Example: "1:30" is 5400 s, so with a 7200 s
     * range and contentWidth 600 it lands at oX + 450. Labels that are not integers make parseInt
     * throw. A label with more than one colon counts as 0.
     */
    private float getRawXLable(int i, int valueCount) {
        if (valueCount == 0)
            return 0;
        int time = 0;
        // 所选格式为 X 轴的 时间格式时
        /* 时间 和 时间Distance */
        String[] sps;
        if (xLables[i].contains(":")) {
            sps = xLables[i].split(":");
            if (sps.length == 2) {
                if (isMinuteSecondLables)
                    time = Integer.parseInt(sps[0]) * 60 + Integer.parseInt(sps[1]) - xAxisLableMinValue;
                else
                    time = (Integer.parseInt(sps[0]) * 60 * 60 + Integer.parseInt(sps[1]) * 60);
            }
        } else {
            time = (Integer.parseInt(xLables[i]) * 60);
        }
        // The int product time × contentWidth is divided by the label span as a float; equal min
        // and max give an infinite or NaN X.
        return (oX + (time * contentWidth / ((xAxisLableMaxValue - xAxisLableMinValue) * 1.0f)) + xOffset);
    }

    private float getRawY(float value) {
        // Larger values sit higher: oY minus their share of contentHeight. Example: range 40..200,
        // contentHeight 320, oY 360, value 120 gives 200. Equal bounds return 0, the top edge.
        if (yAxisLableMinValue == yAxisLableMaxValue)
            return 0;
        return oY - (contentHeight * (value - yAxisLableMinValue) / (yAxisLableMaxValue - yAxisLableMinValue));
    }

    private float getExtralRawY(float value) {
        // Same mapping on the second series' own range, so both curves span the full plot height
        // independently.
        if (extralLine1MinValue == extralLine1MaxValue)
            return 0;
        return oY - (contentHeight * (value - extralLine1MinValue) / (extralLine1MaxValue - extralLine1MinValue));
    }

    // ------------------------------------------------------------------------------

    int tx = 0, ty = 0;
    /**
     * Finger spacing at the pinch start or last zoom step, and the latest spacing.
     */
    double nLenStart = 0, nLenEnd = 0;
    int pCount = 0;

    /**
     * 手势事件 -- 手指触摸 (两点缩放)
     *
     * @return
     */
    public boolean touchPointEvent(MotionEvent theEvent) {
        // The event is kept in the field e, which the delayed long-press check reads later, so
        // that check sees the most recent event passed in, not the original down.
        e = theEvent;
        pCount = e.getPointerCount();
        // Two fingers zoom: spacing is sampled at most every 30 ms through the shared
        // lastMoveTime, and a change over 20 px triggers one zoom or narrow step before the
        // baseline moves; e.g. 200 px to 230 px calls zoom once.
        if (pCount == 2) {
            if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                tx = Math.abs((int) e.getX(0) - (int) e.getX(1));
                ty = Math.abs((int) e.getY(0) - (int) e.getY(1));
                nLenStart = Math.sqrt((double) tx * (double) tx + (double) ty * (double) ty);
            } else if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE //
                    && (System.currentTimeMillis() - lastMoveTime > 30)) {
                lastMoveTime = System.currentTimeMillis();
                tx = Math.abs((int) e.getX(0) - (int) e.getX(1));
                ty = Math.abs((int) e.getY(0) - (int) e.getY(1));
                nLenEnd = Math.sqrt((double) tx * (double) tx + (double) ty * (double) ty);
                if (Math.abs(nLenEnd - nLenStart) > 20) {
                    if (nLenEnd > nLenStart)
                        zoom();
                    else
                        narrow();
                    nLenStart = nLenEnd;
                }
            }
        } else if (pCount == 1) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A single-finger down moves the mask to the finger at once and clears any
                    // long-press state.
                    isLongPress = false;
                    maskX = e.getX();
                    invalidate();
                    // 长按事件
                    preX = e.getX();
                    checkLongPress = true;
                    // 检查长按事件
                    lastDownX = e.getX();
                    lastDownY = e.getY();
                    lastDownTime = System.currentTimeMillis();
                    // 双击还原，未缩放时发送退出事件
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null //
                            && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, e)) {
                        // A zoomed or panned view is reset, and only an already reset one
                        // (zoomLevel 0, no offset) sends the exit broadcast; zoomLevel starts at
                        // 1, so the first double tap resets even before any zoom.
                        if (!(zoomLevel == 0 && xOffset == 0)) {
                            reset();
                        } else {
                            // 发送退出事件
                            sendExitBroadcast();
                        }
                    }
                    // obtain makes a copy, since the event passed in may be recycled after the
                    // call returns.
                    mCurrentDownEvent = MotionEvent.obtain(e);

                    // 检查是否为长按事件
                    longPressHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (isLongPressed(lastDownX, lastDownY, //
                                    e.getX(), e.getY(), lastDownTime, System.currentTimeMillis())) {
                                isLongPress = true;
                                maskX = e.getX();
                                invalidate();
                            } else {
                                isLongPress = false;
                            }
                        }
                    }, LONG_PRESS_TIME);

                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting cancels any pending long-press check and hides a long-press mask.
                    longPressHandler.removeCallbacksAndMessages(null);
                    isLongPress = false;
                    invalidate();
                    mPreviousUpEvent = MotionEvent.obtain(e);
                    break;
                // Movement within 10 px of the down point during the first 300 ms is ignored as
                // jitter.
                case MotionEvent.ACTION_MOVE:
                    // 长按事件
                    if (Math.abs(e.getX() - lastDownX) <= 10 //
                            && Math.abs(e.getY() - lastDownY) <= 10 //
                            && System.currentTimeMillis() - lastDownTime < LONG_PRESS_TIME) {
                        // 尚未移动，忽略
                    } else {
                        //
                        if (isLongPress) {
                            // During a long press the mask follows the finger, redrawn at most
                            // every 30 ms.
                            maskX = e.getX();
                            if (System.currentTimeMillis() - lastMoveTime > 30) {
                                lastMoveTime = System.currentTimeMillis();
                                invalidate();
                            }
                        } else if (Math.abs(preX - e.getX()) < 30) {
                            // 处理缩放情况下左右偏移的 + 抖动问题
                        } else if (originContentWidth != contentWidth) { // 处理已经缩放 且非第一屏下的偏移
                            // 向右移动
                            if (preX < e.getX()) {
                                // 移动的范围超出, 移动到第一屏内
                                if (xOffset >= 0) {
                                    // Dragging right adds 100 px to xOffset per step and stops
                                    // once it reaches 0, the first screen.
                                    break;
                                }
                                xOffset += 100;
                                invalidate();
                            }
                            // 向左移动
                            else if (preX > e.getX()) {
                                // 移动的范围超出, 移动到第一屏内
                                if (xOffset + contentWidth <= originContentWidth) {
                                    // Dragging left subtracts 100 px until the right end of the
                                    // widened content (xOffset + contentWidth) is at or inside the
                                    // unzoomed width.
                                    break;
                                }
                                xOffset -= 100;
                                invalidate();
                            }
                            // preX moves only after a pan step, so each step needs another 30 px
                            // of travel; an unzoomed view never pans.
                            preX = e.getX();
                        }
                    }
                    break;
            }
        }
        // Hands the event to View.onTouchEvent and returns its result.
        return super.onTouchEvent(theEvent);
    }

    /**
     * 手势事件 -- 手指触摸 绘制所有未知空間
     *
     * @return
     */
    public boolean touchEvent(MotionEvent event) {
        // Lighter handler where the mask simply follows the finger; its stillness test reads
        // lastDownX, lastDownY and lastDownTime, which only touchPointEvent's ACTION_DOWN sets,
        // and uses a 1000 ms window.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                maskX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastDownX) <= 10 && //
                        Math.abs(event.getY() - lastDownY) <= 10 && //
                        System.currentTimeMillis() - lastDownTime < 1000) {
                    // 尚未移动，忽略
                } else {
                    maskX = event.getX();
                    if (System.currentTimeMillis() - lastMoveTime > 30) {
                        lastMoveTime = System.currentTimeMillis();
                        invalidate();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 检测双击事件
     *
     * @param _mCurrentDownEvent
     * @param _mPreviousUpEvent
     * @param _theEvent
     * @return
     */
    private boolean isConsideredDoubleTap(MotionEvent _mCurrentDownEvent, //
                                          MotionEvent _mPreviousUpEvent, //
                                          MotionEvent _theEvent //
    ) {
        final int DOUBLE_TAP_SLOP = 100;

        // Accepts a down that comes at most 200 ms after the previous up and within 100 px of it;
        // e.g. up at (300, 200), down at (360, 260) 150 ms later: 3600 + 3600 = 7200 < 10000, so
        // it is a double tap.
        final long deltaTime = _theEvent.getEventTime() - _mPreviousUpEvent.getEventTime();
        if (deltaTime > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = ((int) _mPreviousUpEvent.getX()) - ((int) _theEvent.getX());
        int deltaY = ((int) _mPreviousUpEvent.getY()) - ((int) _theEvent.getY());
        if (deltaX * deltaX + deltaY * deltaY >= DOUBLE_TAP_SLOP * DOUBLE_TAP_SLOP) {
            return false;
        }
        return true;
    }

    /**
     * 检测长按event
     *
     * @param lastx
     * @param lasty
     * @param x
     * @param y
     * @param start
     * @return
     */
    private boolean isLongPressed(float lastx, float lasty, float x, float y, long start, long current) {
        // Requires both axes within longPressDistance and at least LONG_PRESS_TIME elapsed since
        // the down.
        checkLongPress = false;
        // 判断是否在允许的误差范围
        if (Math.abs(x - lastx) > longPressDistance) {
            return false;
        }
        if (Math.abs(y - lasty) > longPressDistance) {
            return false;
        }
        // 判断按下的时间是否满足
        if (current - start < LONG_PRESS_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Shared clock for the 30 ms move redraws, the pinch sampling and onDownEvent's 300 ms check.
     */
    private long lastMoveTime = 0;

    /**
     * 移动事件
     *
     * @param x
     * @param y
     */
    public void onMoveEvent(float x, float y) {
        // Lets the host drive the mask: maskX always updates, while the redraw happens at most
        // every 30 ms.
        maskX = x;
        if (System.currentTimeMillis() - lastMoveTime > 30) {
            lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * 按下事件
     *
     * @param x
     */
    public void onDownEvent(float x) {
        maskX = x;
        // A down within 300 ms of the last throttled redraw moves maskX without redrawing; it
        // shows on the next redraw.
        if (System.currentTimeMillis() - lastMoveTime > 300) {
            lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Pixels added to or taken from contentWidth per zoom step; narrow also moves xOffset by this
     * much.
     */
    final float MOVE_X_ADD = 200f; //
    final float MOVE_MAX_LEVEL = 200f; //

    /**
     * 缩放事件
     * 放大 最大为 200
     */
    public void zoom() {
        // Up to 200 steps of 200 px; xOffset is unchanged, so the point at the left edge stays put
        // and the rest stretches right.
        if (zoomLevel >= MOVE_MAX_LEVEL)
            return;
        zoomLevel++;
        contentWidth = (int) (contentWidth + MOVE_X_ADD * 1);
        invalidate();
    }

    /**
     * 缩放事件
     * 缩小 最小为 1
     */
    public void narrow() {
        // At the unzoomed width narrowing only clears the offset and does not redraw.
        if (contentWidth <= originContentWidth) {
            xOffset = 0;
        } else {
            zoomLevel--;
            contentWidth = (int) (contentWidth - MOVE_X_ADD * 1);
            // 第一屏情况下 边界保护
            if (xOffset + MOVE_X_ADD * 1 <= 0) {
                // Shifts the view 200 px right while that keeps xOffset at or below 0, otherwise
                // snaps to the first screen; e.g. -300 becomes -100, and -100 becomes 0.
                xOffset += MOVE_X_ADD;
            } else {
                xOffset = 0;
            }
            invalidate();
        }
    }

    /**
     * Restores the unzoomed width and first screen; zoomLevel 0 is what the double-tap check reads
     * as already reset.
     */
    private void reset() {
        contentWidth = originContentWidth;
        xOffset = 0;
        zoomLevel = 0;
        invalidate();
    }

    /**
     * Builds the tip time for a point index by interpolating across the X label range with integer
     * maths. The minute format gives absolute MM分SS秒, e.g. 125 s as 02分05秒. The hour-minute format
     * gives the offset from the start, dropping a zero hour (3725 s as 1:02:05, 125 s as 02:05).
     * Any other format gives the offset in plain seconds, and no values give an empty string.
     */
    private String getTime(int position) {
        String time = "";
        if (valueCount == 0) {
            time = "";
        } else {
            if (xAxisFormat == AXIS_FORMAT_X_TIME) {
                // Clock format. The absolute second is interpolated from the point index with
                // integer maths. Example: range 28800..32400, 360 values and position 90 give
                // 29700, shown as "8:15:00". Only values of one day or more are wrapped, and
                // only once.
                second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * position / valueCount;
                // 超过一天时 进入第二天
                if (second >= 24 * 60 * 60) {
                    second -= 24 * 60 * 60;
                }
                hour = second / 3600;
                minute = (second % 3600) / 60;
                second = (second % 3600) % 60;
                hour = hour < 0 ? 0 : hour;
                minute = minute < 0 ? 0 : minute;
                second = second < 0 ? 0 : second;
                if (minute < 10) {
                    time = hour + ":0" + minute + ":";
                } else {
                    time = hour + ":" + minute + ":";
                }
                if (second < 10) {
                    time += "0" + second;
                } else {
                    time += second;
                }
            } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
                second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * position / valueCount;
                minute = second / 60;
                second = second % 60;
                minute = minute < 0 ? 0 : minute;
                second = second < 0 ? 0 : second;
                if (minute > 9) {
                    time = minute + "";
                } else {
                    time = "0" + minute;
                }
                time = time + "分";
                if (second > 9) {
                    time = time + "" + second;
                } else {
                    time = time + "0" + second;
                }
                time = time + "秒";
            } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
                second = (xAxisLableMaxValue - xAxisLableMinValue) * position / valueCount;
                hour = second / 3600;
                minute = ((second % 3600) / 60);
                second = (second % 3600) % 60;
                time = (hour == 0 ? "" : hour + ":");
                if (minute > 9) {
                    time = time + "" + minute + ":";
                } else {
                    time = time + "0" + minute + ":";
                }
                if (second > 9) {
                    time = time + "" + second;
                } else {
                    time = time + "0" + second;
                }
            } else {
                second = (xAxisLableMaxValue - xAxisLableMinValue) * position / valueCount;
                second = second < 0 ? 0 : second;
                time = second + "";
            }
        }
        return time;
    }

    /**
     * Same formats as getTime, but the index is scaled by the second series' length, and in clock
     * format only values above one day wrap, so exactly 86400 prints 24:00:00.
     */
    private String getExtralLine1Time(int position) {
        String time = "";
        if (extralLine1ValueCount == 0) {
            time = "";
        } else {
            if (xAxisFormat == AXIS_FORMAT_X_TIME) {
                second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * position / extralLine1ValueCount;
                // 超过一天时 进入第二天
                if (second > 24 * 60 * 60) {
                    second -= 24 * 60 * 60;
                }
                hour = second / 3600;
                minute = (second % 3600) / 60;
                second = (second % 3600) % 60;
                hour = hour < 0 ? 0 : hour;
                minute = minute < 0 ? 0 : minute;
                second = second < 0 ? 0 : second;
                if (minute < 10) {
                    time = hour + ":0" + minute + ":";
                } else {
                    time = hour + ":" + minute + ":";
                }
                if (second < 10) {
                    time += "0" + second;
                } else {
                    time += second;
                }
            } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
                second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * position / extralLine1ValueCount;
                minute = second / 60;
                second = second % 60;
                minute = minute < 0 ? 0 : minute;
                second = second < 0 ? 0 : second;
                if (minute > 9) {
                    time = minute + "";
                } else {
                    time = "0" + minute;
                }
                time = time + "分";
                if (second > 9) {
                    time = time + "" + second;
                } else {
                    time = time + "0" + second;
                }
                time = time + "秒";
            } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
                second = (xAxisLableMaxValue - xAxisLableMinValue) * position / extralLine1ValueCount;
                hour = second / 3600;
                minute = ((second % 3600) / 60);
                second = (second % 3600) % 60;
                time = (hour == 0 ? "" : hour + ":");
                if (minute > 9) {
                    time = time + "" + minute + ":";
                } else {
                    time = time + "0" + minute + ":";
                }
                if (second > 9) {
                    time = time + "" + second;
                } else {
                    time = time + "0" + second;
                }
            } else {
                second = (xAxisLableMaxValue - xAxisLableMinValue) * position / extralLine1ValueCount;
                second = second < 0 ? 0 : second;
                time = second + "";
            }
        }
        return time;
    }

    /**
     * 通过秒数 显示 “时：分：秒”
     *
     * @param secondParam
     * @return
     */
    private String getTimeBySecond(int secondParam) {
        // Formats seconds as H:MM:SS, wrapping once past a full day; e.g. 90061 becomes 3661,
        // shown as 1:01:01. The local second hides the field, but hour and minute still overwrite
        // the shared fields.
        int second = secondParam;
        // 超过一天时 进入第二天
        if (second > 24 * 60 * 60) {
            second -= 24 * 60 * 60;
        }
        hour = second / 3600;
        minute = (second % 3600) / 60;
        second = (second % 3600) % 60;
        hour = hour < 0 ? 0 : hour;
        minute = minute < 0 ? 0 : minute;
        second = second < 0 ? 0 : second;
        return hour + ":" + ((minute < 10) ? "0" + minute : minute) + ":" //
                + ((second < 10) ? "0" + second : second);
    }

    /**
     * Immutable pair of a list index, stored as float and cast back to int when drawn, and its
     * value.
     */
    private class Point {
        private float x = 0f, value = 0f;

        public Point(float x, float value) {
            this.x = x;
            this.value = value;
        }

        public float getX() {
            return x;
        }

        public float getValue() {
            return value;
        }
    }

    // ------------------------------------------------------------------------------
    // 广播的设置属性
    public static final String VIEW_EXIT = "com.melrotro.android.vibyte.ui" + ".View" + ".CurveView";

    /**
     * Sends the VIEW_EXIT action through the static application field; touchPointEvent fires it
     * when a double tap lands on an already reset view.
     */
    protected void sendExitBroadcast() {
        Intent intent = new Intent(VIEW_EXIT);
        SJJLApplication.application.sendBroadcast(intent);
    }
}
