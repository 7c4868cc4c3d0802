/*
 * Draws a line chart on a Canvas that can be scrolled and zoomed: a main series, an optional
 * second series with its own y range, axes, tick labels, grid lines, dashed reference lines, an
 * average line and a crosshair with a value tooltip. The data setters turn FloatFlag lists into
 * PlotPoint lists, fix the y range and y tick values, and request a redraw. onMeasure works out
 * the plot origin and content size, and the coordinate mappers getRawX, getRawXLable and getRawY
 * all depend on them. onDraw paints the background lines, the series, the crosshair, a cover
 * strip, the axes and the labels, in that order. Touch input arrives through touchPointEvent,
 * touchEvent, onMoveEvent or onDownEvent; these change the shared fields maskX, zoomLevel,
 * contentWidth and xOffset and then invalidate.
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
import com.melrotro.android.vibyte.model.FloatFlag;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepLengthView extends View {
    final String TAG = "StepLengthView";
    /**
     * Formats tick values to two decimals with US symbols, so the text always uses '.' and the
     * label builders can parse it back with Float.parseFloat; a locale that writes a decimal comma
     * would make that parse throw.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * X-axis format codes, set through setXAxisFormat or filled in by the x-label setters; getTime
     * and getExtralLine1Time switch on them, and NOT_SET falls through to their plain-seconds
     * branch.
     */
    public static final int AXIS_FORMAT_NOT_SET = 0;
    public static final int AXIS_FORMAT_X_HOUR_MINUTE = 4;
    public static final int AXIS_FORMAT_X_MINUTE = 3;
    public static final int AXIS_FORMAT_X_NORMAL = 1;
    public static final int AXIS_FORMAT_X_TIME = 2;
    /**
     * Intent action that sendExitBroadcast sends when a double tap lands on a chart that has
     * already been reset.
     */
    public static final String VIEW_EXIT = "com.melrotro.android.vibyte.ui.View.StepLengthView";
    final int newAdd = 5;
    /**
     * Milliseconds a finger must stay down before the delayed check in touchPointEvent can mark a
     * long press; onDownEvent reuses it as its redraw throttle.
     */
    final int LONG_PRESS_TIME = 300;
    /**
     * Largest finger drift in pixels that still counts as a long press; onMeasure sets it to one
     * twenty-fifth of the unzoomed plot width, e.g. 955 / 25 = 38.
     */
    int longPressDistance = 0;
    /**
     * Pixels that each zoom step adds to contentWidth and each narrow step removes from it.
     */
    final float MOVE_X_ADD = 200;

    /**
     * Zoom ceiling that zoom compares zoomLevel against.
     */
    final float MOVE_MAX_LEVEL = 200;

    int mWidth = 0;
    int mHeight = 0;
    /**
     * Plot width in pixels. zoom and narrow grow and shrink it beyond the visible area, and
     * getRawX scales x positions by it.
     */
    int contentWidth = 0;
    /**
     * Unzoomed plot width from the last measure; reset restores contentWidth to it, and panning is
     * refused while the two are equal.
     */
    int originContentWidth = 0;
    int contentHeight = 0;
    //原点坐标
    int oX = 0;
    /**
     * Pixel row of the x axis; screen y grows downward, so larger values map to smaller y.
     */
    int oY = 0;

    /**
     * Space kept free below the axis for x labels and to the left of it for y labels;
     * setDrawXLable(false) and setDrawYLable(false) set these to zero.
     */
    int xLableHeight = 40;
    int yLableWidth = 60;
    int xLablesCount = 4;
    int yLablesCount = 4;

    /**
     * Crosshair x position in view pixels; it is NaN until the first touch, and drawMask draws
     * nothing while it is NaN.
     */
    float maskX = Float.NaN;

    /**
     * Number of input points in the main series, counting the ones the setters filter out. getRawX
     * divides by it, so index count-1 lands one step short of the right edge of the plot.
     */
    int valueCount = 0;
    /**
     * Input size of the second series, used the same way by getRawX when drawExtralLine1 spaces
     * its points.
     */
    int extralLine1ValueCount = 0;

    private Paint axisPaint;//坐标轴画笔
    private Paint areaPaint;//平行线画笔
    private Paint lableLinePaint;//坐标轴辅助线
    private Paint textPaint;//文本画笔
    private Paint linePaint;//数据折线画笔
    private Paint lineExtralPaint;
    private Paint textTipPaint;           //提示信息文本画笔
    private Paint maskPaint;              //分割线画笔
    private Paint pointPaint;
    private Paint blackPaint;
    private Paint axisTextPaint;                //坐标轴文本画笔





    /**
     * Scratch path shared by drawLine and drawExtralLine1; each builds its curve here, strokes it
     * and resets it, so the two must not interleave.
     */
    private Path path = new Path();


    /**
     * Starts at 1. zoom raises it, narrow never takes it below 1, and reset sets it to 0, which
     * the double-tap handler reads as the already-reset state.
     */
    int zoomLevel = 1;
    /**
     * Horizontal pan in pixels added to every x coordinate; each pan step changes it by 100 and
     * narrow shifts it by MOVE_X_ADD.
     */
    float xOffset = 0;
    /**
     * Copies of the last up and down events for double-tap detection, taken with
     * MotionEvent.obtain because the framework may recycle the events it delivers.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    /**
     * Set once the delayed long-press check succeeds and cleared on every down and up; when
     * isListenLongPressEvent is set, it decides whether onDraw shows the crosshair.
     */
    boolean isLongPress = false;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * created the view, and the long-press Runnable runs there.
     */
    Handler longPressHandler = new Handler();
    /**
     * Main series points; position holds the index in the source list, not a time.
     */
    List<PlotPoint> line;//坐标点集合数据
    /**
     * Second series points, mapped against their own y range, extralLine1MinValue to
     * extralLine1MaxValue.
     */
    List<PlotPoint> extralLine1;//坐标点集合数据


    /**
     * When true, y labels and tooltip values are cut to int, so 13.33 prints as 13.
     */
    public boolean valueTypeIsInt = true;//控制y轴坐标显示格式是否取整
    /**
     * Turns on the spike test in drawLine, which skips a point that jumps away from both of its
     * neighbours.
     */
    public boolean checkErrorPoint = false;
    /**
     * isTurned makes getRawY map the minimum to the top edge of the view instead of the x axis;
     * isExtralTurned does the same for getExtralRawY.
     */
    public boolean isTurned = false;
    public boolean isExtralTurned = false;
    public boolean isShowTipTime = true;


    /**
     * These padding fields are separate from View's own padding. onMeasure reads them to place the
     * origin, so a change moves the plot only after the next measure.
     */
    int paddingTop = 40;
    int paddingLeft = 0;
    int paddingRight = 65;
    int paddingBottom = 20;

    boolean isDrawAxis = true;
    boolean isDrawYLable = true;
    boolean isDrawXLable = true;
    boolean isDrawMask = true;
    boolean isDrawGrid = false;//绘制网格线
    /**
     * Text added after a space to each tooltip value.
     */
    String unit = "";
    boolean useLongPressEvent = false;
    boolean isLineGradient = false;
    /**
     * Colour of the larger dot drawn on the point under the crosshair.
     */
    int pointClickColor = Color.parseColor("#F79C06");
    int pointTextBgColor = Color.parseColor("#0cd4a2");
    /**
     * Crosshair hit radius: a point is selected when its x lies strictly within 10 px of maskX.
     */
    int clickRadius = 10;
    /**
     * Tooltip box geometry. The box spans textBgHalfWidth/2 on each side of tipX and runs from the
     * top edge down to paddingTop + textBgHalfHeight/2, while the edge clamp in drawMask uses the
     * full textBgHalfWidth.
     */
    int textBgHalfHeight = 60;
    int textBgHalfWidth = 205;
    boolean isRotateXLable = false;//是否旋转X轴上刻度文本
    boolean isDrawYAreaLine = false;//是否开启绘制水数值辅助平行线
    boolean showPointColorByArea = false;
    boolean isDrawPoint = true;
    boolean isDrawLastPoint = false;


    /**
     * Band bounds in data units; only the gradient stops in drawLine read them.
     */
    float yAreaMax = 0f;//折线渐变色分段的上限值
    float yAreaMin = 0f;//折线渐变色分段的下限值
    int axisColor = Color.GRAY;//坐标轴颜色，包括坐标轴、坐标轴上文本，默认灰色
    String pointTipValueText = "";

    /**
     * These start at opposite infinities so the first value passed to setLineData sets both
     * bounds. setLineData and setLineDataAutoMeasureTopBottom never reset them, so repeated calls
     * can only widen the range.
     */
    float yAxisLableMaxValue = Float.NEGATIVE_INFINITY;
    float yAxisLableMinValue = Float.POSITIVE_INFINITY;
    /**
     * Fixed y range of the second series, set by addExtralLinelData; equal bounds make
     * getExtralRawY return 0.
     */
    float extralLine1MaxValue = 0;
    float extralLine1MinValue = 0;

    /**
     * X range in seconds, set by the x-label setters; getRawXLable divides by its width and
     * getTime interpolates across it.
     */
    int xAxisLableMinValue = 0;
    int xAxisLableMaxValue = 0;
    int offsetXValue = 0;


    float average = 0f;
    /**
     * Dash pattern of 1 px drawn, 4 skipped, 7 drawn and 8 skipped, starting 1 px into the
     * pattern; areaPaint applies it to the reference lines and the average line.
     */
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1, 4, 7, 8}, 1);
    boolean isDrawAverageLine = false;
    int averageLineColor = Color.parseColor("#aafd7804");
    int xAxisFormat = AXIS_FORMAT_NOT_SET;//X坐标显示格式
    boolean isListenLongPressEvent = false;
    /**
     * When true, x labels and vertical grid lines are placed by parsing each label's text as a
     * time (getRawXLable); when false, getRawX spaces them evenly.
     */
    boolean isAutoMeasure = true;
    int pointColor = Color.GREEN;
    /**
     * count, tipX, pointX and pointY are scratch values that drawMask, drawAreaLine and
     * drawAverageLine overwrite on every draw.
     */
    int count = 0;
    float tipX = 0, pointX = 0, pointY = 0;
    float perAddY = 0;//每个相邻Y轴坐标刻度值相差多少
    float tempY = 0;

    /**
     * Longest gap in ms between the first up and the second down that still counts as a double
     * tap.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;
    /**
     * Down position and time recorded by touchPointEvent; touchEvent and the long-press check read
     * them as well.
     */
    long lastDownTime;
    float lastDownX, lastDownY, preX;

    String[] xLables;

    /**
     * Y tick values in data units, rounded to two decimals; the draw methods map each one through
     * getRawY.
     */
    float[] yLables;
    List<AreaLine> areaLines;

    LinearGradient linearGradient;
    /**
     * pinchStart is the finger spacing at the last zoom step and pinchEnd the current spacing;
     * their difference decides between zoom and narrow.
     */
    double pinchStart = 0, pinchEnd = 0;
    int spanX = 0, spanY = 0;
    /**
     * Time of the last throttled redraw. Pinching, crosshair dragging, onMoveEvent and onDownEvent
     * all share it, so they also throttle one another.
     */
    private long lastMoveTime = 0;
    /**
     * Latest event passed to touchPointEvent. The long-press Runnable reads its coordinates, so it
     * checks where the finger is 300 ms after the down, not where it went down.
     */
    MotionEvent currentEvent;
    int pointerCount = 0;

    boolean checkLongPress = false;
    /**
     * Scratch fields written by getTime, getExtralLine1Time and getTimeBySecond.
     */
    int hour = 0;
    int minute = 0;
    int second = 0;
    /**
     * Tells getRawXLable whether labels hold absolute minute:second values, which it offsets by
     * the start, or hour:minute offsets; the x-label setters set it.
     */
    boolean isMinuteSecondLables = false;

    /**
     * Each constructor only builds the paints; every size comes later from onMeasure.
     */
    public StepLengthView(Context context) {
        super(context);
        initPaint();
    }

    public StepLengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public StepLengthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Colours come from axisColor and pointColor as they are at construction; later changes
        // reach the paints only through setAxisColor or the colour sets that drawLine and drawMask
        // make while drawing.
        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(2.0f);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#0cd4a2"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f);

        lineExtralPaint = new Paint();
        lineExtralPaint.setColor(Color.parseColor("#49D8E9"));
        lineExtralPaint.setAntiAlias(true);
        lineExtralPaint.setStyle(Paint.Style.STROKE);
        lineExtralPaint.setTextSize(20.0f);
        lineExtralPaint.setStrokeWidth(2.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#0cd4a2"));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(29.0f);

        textTipPaint = new Paint();
        textTipPaint.setColor(Color.parseColor("#0cd4a2"));
        textTipPaint.setAntiAlias(true);
        textTipPaint.setTextAlign(Paint.Align.CENTER);
        textTipPaint.setTextSize(26.0f);

        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setColor(Color.GREEN);
        areaPaint.setAntiAlias(true);
        areaPaint.setTextAlign(Paint.Align.CENTER);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(2.0f);
        // The reference lines and the average line share this paint, and each of them sets its
        // colour before drawing.
        areaPaint.setPathEffect(dashPathEffect);

        lableLinePaint = new Paint();
        lableLinePaint.setColor(Color.parseColor("#eeeeee"));
        lableLinePaint.setAntiAlias(true);
        lableLinePaint.setTextAlign(Paint.Align.CENTER);
        lableLinePaint.setStrokeWidth(2.0f);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#b122aa"));
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(2.0f);

        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(4.3f);

        // onDraw fills the y-label strip with this paint to hide series segments that were
        // scrolled left of the y axis.
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setStrokeWidth(4.3f);

        axisTextPaint = new Paint();
        axisTextPaint.setTypeface(Typeface.DEFAULT);
        axisTextPaint.setColor(axisColor);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint.setTextSize(29.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured dimension comes from super.onMeasure; the values below only feed the
        // drawing code.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getViewSize(100, widthMeasureSpec);
        mHeight = getViewSize(100, heightMeasureSpec);
        // Example for a 1080x600 view with default sizes: oX = 0 + 60 = 60, oY = 600 - 20 - 40 =
        // 540, contentWidth = 1080 - 65 - 0 - 60 = 955, contentHeight = 600 - 20 - 40 - 40 = 500.
        oX = paddingLeft + yLableWidth;
        oY = mHeight - paddingBottom - xLableHeight;
        contentWidth = mWidth - paddingRight - paddingLeft - yLableWidth;//整体大小-右边padding-左边padding-Y轴刻度文本绘制宽度
        contentHeight = mHeight - paddingBottom - paddingTop - xLableHeight;//整体大小-底部扣除值-顶部扣除值-X轴刻度文本绘制高度
        // Each measure puts contentWidth back to the measured width, while zoomLevel and xOffset
        // keep their current values.
        originContentWidth = contentWidth;
        longPressDistance = originContentWidth / 25;
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST, and the given default, 100 in onMeasure, for
     * UNSPECIFIED.
     */
    private int getViewSize(int size, int measureSpec) {
        int viewSize = size;
        int measureMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                viewSize = specSize;
                break;
            case MeasureSpec.AT_MOST:
                viewSize = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return viewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid lines are drawn first so the series paint over them.
        if (isDrawGrid) {
            if (isDrawYLable) {
                drawYAxisLine(canvas);
            }
            if (isDrawXLable) {
                drawXAxisLine(canvas);
            }
        }
        if (isDrawYAreaLine) {
            drawAreaLine(canvas);
        }
        if (isDrawAverageLine) {
            drawAverageLine(canvas);
        }
        // Both series come after the background lines, the second one last so it sits on top of
        // the main line.
        drawLine(canvas);
        drawExtralLine1(canvas);
        // With long-press listening off the crosshair is always drawn; with it on, only while a
        // long press is active.
        if (isDrawMask) {
            if (isListenLongPressEvent) {
                if (isLongPress) {
                    drawMask(canvas);
                }
            } else {
                drawMask(canvas);
            }
        }
        // Covers the y-label strip from the top down to the axis. drawLine only drops points whose
        // x is below 0, so points scrolled or zoomed into the range 0 to oX are hidden here before
        // the axis and y labels are drawn over the strip.
        canvas.drawRect(0, 0, oX, oY, blackPaint);
        if (isDrawAxis) {//绘制坐标轴
            drawXYAxis(canvas);
        }
        if (isDrawYLable) {
            drawYAxisLables(canvas);
        }
        if (isDrawXLable) {
            drawXAxisLables(canvas);
        }

    }

    /**
     * 绘制x,y轴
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
     * Needs at least two labels because positions divide by length - 1; each baseline sits at oY +
     * xLableHeight, the bottom of the label band.
     */
    private void drawXAxisLables(Canvas canvas) {
        if (null == xLables || xLables.length <= 1) {
            return;
        }
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            if (isRotateXLable) {
                canvas.save();
                // The rotation pivot is the evenly spaced position even when isAutoMeasure places
                // the text elsewhere; save and restore limit the rotation to this one label.
                canvas.rotate(-30, getRawX(i, xLablesCount - 1), oY + paddingBottom);
                if (isAutoMeasure) {
                    canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                } else {
                    canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                }
                canvas.restore();
            } else {
                if (isAutoMeasure) {
                    canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                } else {
                    canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1), oY + xLableHeight, axisTextPaint);
                }
            }
        }
    }

    /**
     * Vertical grid lines at every x label except the first, which falls on the y axis while
     * xOffset is 0.
     */
    private void drawXAxisLine(Canvas canvas) {
        if (null == xLables || xLables.length <= 1) {
            return;
        }
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            if (i == 0) {
                continue;
            }
            if (isAutoMeasure) {
                canvas.drawLine(getRawXLable(i, xLablesCount - 1), oY, getRawXLable(i, xLablesCount - 1), oY - contentHeight, lableLinePaint);
            } else {
                canvas.drawLine(getRawX(i, xLablesCount - 1), oY, getRawX(i, xLablesCount - 1), oY - contentHeight, lableLinePaint);
            }
        }
    }


    private void drawYAxisLables(Canvas canvas) {
        // A NaN or zero-height y range means no labels, which also keeps getRawY from returning
        // its degenerate 0.
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue) || yAxisLableMinValue == yAxisLableMaxValue) {
            return;
        }
        if (yLablesCount == 0 || null == yLables || yLables.length == 0) {
            return;
        }
        for (int i = 0; i < yLables.length; i++) {
            // Labels that map above the view (negative y) are skipped.
            if (getRawY(yLables[i]) < 0) {
                continue;
            }
            if (valueTypeIsInt) {
                // Text is centred in the y-label strip, and +15 lowers the baseline so the text
                // sits roughly centred on its tick.
                canvas.drawText((int) yLables[i] + "", oX - yLableWidth / 2, getRawY(yLables[i]) + 15, axisTextPaint);
            } else {
                canvas.drawText(yLables[i] + "", oX - yLableWidth / 2, getRawY(yLables[i]) + 15, axisTextPaint);
            }
        }
    }

    private void drawYAxisLine(Canvas canvas) {
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue) || yAxisLableMinValue == yAxisLableMaxValue) {
            return;
        }
        if (yLablesCount == 0 || null == yLables || yLables.length == 0) {
            return;
        }
        for (int i = 0; i < yLables.length; i++) {
            if (getRawY(yLables[i]) < 0) {
                continue;
            }
            // The first label is skipped because it lies on the x axis when isTurned is false.
            if (i == 0) {
                continue;
            }
            canvas.drawLine(oX, getRawY(yLables[i]), oX + contentWidth, getRawY(yLables[i]), lableLinePaint);
        }
    }

    /**
     * 绘制折线
     *
     * @param canvas <br>
     */
    private void drawLine(Canvas canvas) {
        if (line == null || line.size() == 0) {
            return;
        }
        // Walks the points with three cursors in pixels: last, current and next. At the end of
        // each iteration current takes next's pixels, so current is computed from index i only
        // when it is NaN, at the start or after next was left unset.
        float lastPointX = Float.NaN, lastPointY = Float.NaN;
        float currentPointX = Float.NaN, currentPointY = Float.NaN;
        float nextPointX = Float.NaN, nextPointY = Float.NaN;
        int size = line.size();
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(currentPointX)) {
                // Leading points left of the view are skipped; the first visible point also seeds
                // last, so the curve starts exactly there.
                if (getRawX((int) (line.get(i).position), valueCount) < 0) {
                    continue;
                }
                currentPointX = getRawX((int) (line.get(i).position), valueCount);
                currentPointY = getRawY(line.get(i).value);
                if (Float.isNaN(lastPointX)) {
                    lastPointX = currentPointX;
                    lastPointY = currentPointY;
                }
            }
            if (Float.isNaN(lastPointX)) {
                if (i > 0) {
                    if (getRawX((int) (line.get(i - 1).position), valueCount) < 0) {
                        continue;
                    }
                    lastPointX = getRawX((int) (line.get(i - 1).position), valueCount);
                    lastPointY = getRawY(line.get(i - 1).value);
                } else {
                    lastPointX = currentPointX;
                    lastPointY = currentPointY;
                }
            }
            // When the following point lies left of the view, the iteration ends before the
            // current point is added to the path.
            if (i < size - 1) {
                if (getRawX((int) (line.get(i + 1).position), valueCount) < 0) {
                    continue;
                }
                // With checkErrorPoint, next is never filled from i + 1, so current is recomputed
                // from index i on most iterations. When the test fires, current keeps point i's
                // pixels into the next iteration, so the spike at i + 1 is drawn at point i's
                // position.
                if (checkErrorPoint) {
                    if (i < size - 2 && i >= 0) {
                        // Close neighbours case: values 50, 80, 52 give |52 - 50| = 2 < 5, and 28
                        // and 30 both exceed 20, so the iteration is skipped.
                        if (Math.abs(line.get(i + 2).value - line.get(i).value) < 5) {
                            if (20 < Math.abs(line.get(i + 2).value - line.get(i + 1).value) && 20 < Math.abs(line.get(i).value - line.get(i + 1).value)) {
                                continue;
                            }
                        } else {
                            // Far neighbours case: values 10, 90, 20 give 2 * 10 = 20, which is
                            // below both 70 and 80, so the iteration is skipped; 10, 60, 30 give
                            // 40, which is not below 30, so it is kept.
                            if ((2 * Math.abs(line.get(i + 2).value - line.get(i).value) < Math.abs(line.get(i + 2).value - line.get(i + 1).value)) && (2 * Math.abs(line.get(i + 2).value - line.get(i).value) < Math.abs(line.get(i).value - line.get(i + 1).value))) {
                                continue;
                            }
                        }
                    }
                } else {
                    nextPointX = getRawX((int) (line.get(i + 1).position), valueCount);
                    nextPointY = getRawY(line.get(i + 1).value);
                }
            } else {
                nextPointX = currentPointX;
                nextPointY = currentPointY;
            }
            // The path is started with moveTo at the first drawn point, and every later point is
            // joined with a curve.
            if (path.isEmpty()) {
                path.moveTo(currentPointX, currentPointY);
            } else {
                // Both control points sit at the horizontal midpoint, at the old and at the new y,
                // giving a smooth step with flat tangents; last (100,200) to current (140,180)
                // uses controls (120,200) and (120,180).
                path.cubicTo((lastPointX + currentPointX) / 2, lastPointY, (lastPointX + currentPointX) / 2, currentPointY, currentPointX, currentPointY);
            }

            // Points whose source FloatFlag was enabled are drawn red, the others green; this
            // replaces the pointColor set in initPaint.
            if (line.get(i).highlighted) {
                pointPaint.setColor(Color.RED);
            } else {
                pointPaint.setColor(Color.GREEN);
            }
            if (isDrawPoint) {
                canvas.drawCircle(currentPointX, currentPointY, 7, pointPaint);
            } else if (isDrawLastPoint && i >= size - 1) {
                canvas.drawCircle(currentPointX, currentPointY, 7, pointPaint);
            }
            lastPointX = currentPointX;
            lastPointY = currentPointY;
            currentPointX = nextPointX;
            currentPointY = nextPointY;
        }
        if (isLineGradient) {
            int[] mShader = {
                    Color.parseColor("#4AAED0"),
                    Color.parseColor("#00DC51"),
                    Color.parseColor("#F86B70"),
                    Color.parseColor("#FA0109")
            };
            // Example: y range 0 to 100 with band 40 to 70 gives start 40, end 70, height 100, and
            // stops 0.2, 0.55, 0.7375 and 0.85.
            float topAreaStart = yAreaMin - yAxisLableMinValue;
            float topAreaEnd = yAreaMax - yAxisLableMinValue;
            float allAreaHeight = yAxisLableMaxValue - yAxisLableMinValue;
            float[] position = {
                    topAreaStart * 1.0f / (2 * allAreaHeight),
                    topAreaStart * 1.0f / (allAreaHeight * 1.0f) + (topAreaEnd - topAreaStart) * 1.0f / (2 * allAreaHeight),
                    topAreaEnd * 1.0f / (allAreaHeight * 1.0f) + (allAreaHeight - topAreaEnd) * 1.0f / (8 * allAreaHeight),
                    topAreaEnd * 1.0f / (allAreaHeight * 1.0f) + (allAreaHeight - topAreaEnd) * 1.0f / (2 * allAreaHeight)
            };

            // The gradient runs from the x axis (fraction 0) up to the top of the plot (fraction
            // 1), so the stops are fractions of the y range counted from its minimum; CLAMP
            // extends the end colours beyond the outer stops, and the shader stays on linePaint
            // for later draws.
            linearGradient = new LinearGradient(0, oY, 0, oY - contentHeight, mShader, position, Shader.TileMode.CLAMP);
            linePaint.setShader(linearGradient);
        }
        canvas.drawPath(path, linePaint);
        path.reset();
    }


    /**
     * 绘制折线
     *
     * @param canvas <br>
     */
    private void drawExtralLine1(Canvas canvas) {
        if (extralLine1 == null || extralLine1.size() == 0) {
            return;
        }
        // Same cursor walk as drawLine, but using extralLine1ValueCount and getExtralRawY, with no
        // spike test and no dots; each value is written as text just above its point.
        int size = extralLine1.size();
        float lastPointX = Float.NaN, lastPointY = Float.NaN;
        float currentPointX = Float.NaN, currentPointY = Float.NaN;
        float nextPointX = Float.NaN, nextPointY = Float.NaN;
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(currentPointX)) {
                if (getRawX((int) (extralLine1.get(i).position), extralLine1ValueCount) < 0) {
                    continue;
                }
                currentPointX = getRawX((int) (extralLine1.get(i).position), extralLine1ValueCount);
                currentPointY = getExtralRawY(extralLine1.get(i).value);
            }
            if (Float.isNaN(lastPointX)) {
                if (i > 0) {
                    if (getRawX((int) (extralLine1.get(i - 1).position), extralLine1ValueCount) < 0) {
                        continue;
                    }
                    lastPointX = getRawX((int) (extralLine1.get(i - 1).position), extralLine1ValueCount);
                    lastPointY = getExtralRawY(extralLine1.get(i - 1).value);
                } else {
                    lastPointX = currentPointX;
                    lastPointY = currentPointY;
                }
            }
            if (i < size - 1) {
                if (getRawX((int) (extralLine1.get(i + 1).position), extralLine1ValueCount) < 0) {
                    continue;
                }
                nextPointX = getRawX((int) (extralLine1.get(i + 1).position), extralLine1ValueCount);
                nextPointY = getExtralRawY(extralLine1.get(i + 1).value);
            } else {
                nextPointX = currentPointX;
                nextPointY = currentPointY;
            }
            // moveTo depends on index 0 here, not on the path being empty as in drawLine.
            if (i == 0) {
                path.moveTo(currentPointX, currentPointY);
            } else {
                path.cubicTo((lastPointX + currentPointX) / 2, lastPointY, (lastPointX + currentPointX) / 2, currentPointY, currentPointX, currentPointY);
            }
            // Stroke width drops to 1 while the value text is drawn and goes back to 2 before the
            // path is stroked.
            lineExtralPaint.setStrokeWidth(1);
            canvas.drawText(extralLine1.get(i).value + "", currentPointX, currentPointY - 5, lineExtralPaint);
            lastPointX = currentPointX;
            lastPointY = currentPointY;
            currentPointX = nextPointX;
            currentPointY = nextPointY;
        }
        lineExtralPaint.setStrokeWidth(2);
        canvas.drawPath(path, lineExtralPaint);
        path.reset();
    }

    private void drawMask(Canvas canvas) {
        if (Float.isNaN(maskX)) {
            return;
        }
        // A crosshair outside the plot area draws nothing, not even the vertical line.
        if (maskX < oX || maskX > (oX + contentWidth)) {
            return;
        }
        if (line != null && line.size() > 0) {
            count = line.size();
            // The first point within clickRadius of maskX wins, and the method returns after
            // drawing its tooltip, so at most one tooltip shows.
            for (int i = 0; i < count; i++) {
                pointX = getRawX((int) (line.get(i).position), valueCount);
                tipX = pointX;
                if (Math.abs(pointX - maskX) < clickRadius) {
                    pointY = getRawY(line.get(i).value);
                    canvas.drawLine(pointX, oY, pointX, paddingTop + textBgHalfHeight / 6, maskPaint);//竖直指示线
                    canvas.drawLine(oX, pointY, oX + contentWidth, pointY, maskPaint);//水平指示线
                    textPaint.setColor(pointTextBgColor);
                    // Keeps the tooltip inside the plot. With oX 60 and contentWidth 955 the right
                    // edge is 1015; a point at 900 gives 900 + 205 = 1105, so tipX moves left by
                    // 90 to 810.
                    if ((oX + contentWidth) < (pointX + textBgHalfWidth)) {
                        tipX -= ((pointX + textBgHalfWidth) - (oX + contentWidth));
                    } else if (oX > (pointX - textBgHalfWidth)) {
                        tipX += (oX - (pointX - textBgHalfWidth));
                    }
                    textPaint.setColor(Color.WHITE);
                    // textPaint draws filled shapes here, so this paints the white tooltip
                    // background before the black text.
                    canvas.drawRoundRect(new RectF(tipX - textBgHalfWidth / 2, 0, tipX + textBgHalfWidth / 2, paddingTop + textBgHalfHeight / 2), 10, 10, textPaint);
                    textPaint.setColor(Color.BLACK);
                    if (valueTypeIsInt) {
                        if (isShowTipTime) {
                            // The tooltip text is centred on tipX with its baseline at paddingTop.
                            canvas.drawText(getTime((int) line.get(i).position) + "  , " + (int) line.get(i).value + " " + unit, tipX, paddingTop, textTipPaint);

                        } else {
                            canvas.drawText((int) line.get(i).value + " " + unit, tipX, paddingTop, textTipPaint);
                        }
                    } else {
                        if (isShowTipTime) {
                            canvas.drawText(getTime((int) line.get(i).position) + "  , " + line.get(i).value + " " + unit, tipX, paddingTop, textTipPaint);

                        } else {
                            // Only this branch formats through decimalFormat; the time branch
                            // above prints the float unformatted.
                            canvas.drawText(decimalFormat.format(line.get(i).value) + " " + unit, tipX, paddingTop, textTipPaint);
                        }
                    }
                    // Draws the selection dot in the click colour, then puts pointColor back on
                    // the shared paint.
                    pointPaint.setColor(pointClickColor);
                    canvas.drawCircle(pointX, pointY, 10, pointPaint);
                    pointPaint.setColor(pointColor);
                    return;
                }
            }
        }
        canvas.drawLine(maskX, oY, maskX, paddingTop, maskPaint);//未命中数据点时只绘制竖直指示线
    }

    /**
     * 绘制平行线(代表y轴坐标上某个数值对应的线)
     *
     * @param canvas <br>
     */
    private void drawAreaLine(Canvas canvas) {
        if (areaLines != null && areaLines.size() > 0) {
            for (int index = 0; index < areaLines.size(); index++) {
                // Each reference line sets the shared areaPaint and textPaint colours from its own
                // AreaLine before drawing.
                areaPaint.setColor(areaLines.get(index).getColor());
                pointY = getRawY(areaLines.get(index).getValue());
                //绘制平行线
                canvas.drawLine(oX, pointY, oX + contentWidth, pointY, areaPaint);
                //绘制平行线上的文本提示
                textPaint.setColor(areaLines.get(index).getColor());
                // The value, cut to int, is centred in the right padding strip, and +15 lowers the
                // baseline to roughly centre it on the line.
                canvas.drawText((int) areaLines.get(index).getValue() + "", oX + contentWidth + paddingRight / 2, pointY + 15, textPaint);
            }
        }
    }

    private void drawAverageLine(Canvas canvas) {
        // An average outside the current y range draws nothing.
        if (average < yAxisLableMinValue || average > yAxisLableMaxValue) {
            return;
        }
        areaPaint.setColor(averageLineColor);
        pointY = getRawY(average);
        canvas.drawLine(oX, pointY, oX + contentWidth, pointY, areaPaint);
    }

    /**
     * 清空操作
     */
    public void clear() {
        // Removes only the main series points; the y range, y labels and valueCount stay, and no
        // redraw is requested.
        if (line != null && line.size() > 0) {
            line.clear();
        }
    }


    /********************SET 方法 开始******************************************************************************************************************/


    public void setAutoMeasure(boolean autoMeasure) {
        // This setter and most of the ones below only store a value without invalidating; the
        // change shows on the next redraw that something else triggers.
        isAutoMeasure = autoMeasure;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDrawGrid(boolean drawGrid) {
        isDrawGrid = drawGrid;
    }

    public void setListenLongPressEvent(boolean listenLongPressEvent) {
        isListenLongPressEvent = listenLongPressEvent;
    }

    public void setOffsetXValue(int offsetXValue) {
        this.offsetXValue = offsetXValue;
    }

    /**
     * Call this before the x-label setters, which fill in a format only while it is still
     * AXIS_FORMAT_NOT_SET.
     */
    public void setXAxisFormat(int xAxisFormat) {
        this.xAxisFormat = xAxisFormat;
    }

    public void setAverageLineColor(int averageLineColor) {
        this.averageLineColor = averageLineColor;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setDrawAverageLine(boolean drawAverageLine) {
        isDrawAverageLine = drawAverageLine;
    }

    public void setDrawMask(boolean drawMask) {
        isDrawMask = drawMask;
    }

    public void setDrawAxis(boolean drawAxis) {
        isDrawAxis = drawAxis;
    }


    public void setDrawXLable(boolean drawXLable) {
        // A zero label height moves the x axis down at the next measure; passing true later does
        // not bring back the original 40.
        if (!drawXLable) {
            xLableHeight = 0;
        }
        isDrawXLable = drawXLable;
    }

    public void setDrawYLable(boolean drawYLable) {
        if (!drawYLable) {
            yLableWidth = 0;
        }
        isDrawYLable = drawYLable;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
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
     * Unlike most setters, this one pushes the colour into both axis paints at once and redraws.
     */
    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
        axisPaint.setColor(axisColor);
        axisTextPaint.setColor(axisColor);
        invalidate();
    }

    public void setLineGradient(boolean lineGradient) {
        isLineGradient = lineGradient;
    }

    public void setDrawPoint(boolean drawPoint) {
        isDrawPoint = drawPoint;
    }

    public void setDrawLastPoint(boolean drawLastPoint) {
        isDrawLastPoint = drawLastPoint;
    }

    public void setDrawYAreaLine(boolean drawYAreaLine) {
        isDrawYAreaLine = drawYAreaLine;
    }

    public void setShowPointColorByArea(boolean showPointColorByArea) {
        this.showPointColorByArea = showPointColorByArea;
    }

    /**
     * The int is stored in a float field; only the gradient stops in drawLine use it.
     */
    public void setYAreaMax(int yAreaMax) {
        this.yAreaMax = yAreaMax;
    }

    public void setYAreaMin(int yAreaMin) {
        this.yAreaMin = yAreaMin;
    }

    public void setRotateXLable(boolean rotateXLable) {
        isRotateXLable = rotateXLable;
    }

    /**
     * 只支持显示小时分钟的时间格式
     *
     * @param xLables
     * @param minValue x坐标刻度值的最小值
     * @param maxValue x坐标刻度值的最大值
     */
    public void setXLables(String[] xLables, int minValue, int maxValue) {
        // When isAutoMeasure is set, getRawXLable reads each "h:m" text as an hour-and-minute
        // offset from minValue and a plain number as minutes, so the texts must be offsets rather
        // than clock times.
        this.xLables = xLables;
        isMinuteSecondLables = false;
        if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
            xAxisFormat = AXIS_FORMAT_X_TIME;
        }
        xLablesCount = xLables.length;
        xAxisLableMinValue = minValue;
        xAxisLableMaxValue = maxValue;
        invalidate();
    }

    /**
     * 设置X轴上需要显示的刻度
     *
     * @param sHour
     * @param sMinute
     * @param sSecond
     * @param eHour
     * @param eMinute
     * @param eSecond
     * @param lablesCount X轴上要显示几个刻度
     */
    public void setXLableForMinuteFormat(int sHour, int sMinute, int sSecond,
                                         int eHour, int eMinute, int eSecond,
                                         int lablesCount) {
        if (lablesCount > 1) {
            if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
                xAxisFormat = AXIS_FORMAT_X_MINUTE;
            }
            // Seconds of day; when the start hour is greater than the end hour, the end is moved
            // to the next day. Example: 23:00:00 to 01:00:00 gives 82800 to 3600 + 86400 = 90000,
            // a range of 7200.
            xAxisLableMinValue = sHour * 60 * 60 + sMinute * 60 + sSecond;
            if (sHour <= eHour) {
                xAxisLableMaxValue = eHour * 60 * 60 + eMinute * 60 + eSecond;
            } else {
                xAxisLableMaxValue = eHour * 60 * 60 + eMinute * 60 + eSecond + 24 * 60 * 60;
            }
            xLablesCount = lablesCount;
            xLables = new String[xLablesCount];
            isMinuteSecondLables = false;
            // Minutes between labels, rounded up: 7200 / 60 / 4 = 30 for five labels, producing
            // "0", "30", "1:0", "1:30" and "2:0" as offsets from the start, with minutes not
            // zero-padded.
            int itemFlag = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / 60.0f / ((xLablesCount - 1) * 1.0f));
            for (int i = 0; i < xLablesCount; i++) {
                int tempValue = i * itemFlag;
                //当值不小于60时，以小时：分钟的形式显示
                if (tempValue / 60 > 0) {
                    xLables[i] = tempValue / 60 + ":" + tempValue % 60;
                } else {
                    xLables[i] = tempValue % 60 + "";
                }
                Log.e(TAG, "计算的 X 坐标值 i = " + i + "    xLables[" + i + "]=" + xLables[i]);
            }
            invalidate();
        }
    }

    /**
     * 设置X轴上需要显示的刻度
     *
     * @param startSecond
     * @param endSecond
     * @param lablesCount X轴上要显示几个刻度
     */
    public void setXLableForMinuteSecondFormat(int startSecond, int endSecond, int lablesCount) {
        if (lablesCount > 1) {
            if (xAxisFormat == AXIS_FORMAT_NOT_SET) {
                xAxisFormat = AXIS_FORMAT_X_MINUTE;
            }
            xAxisLableMinValue = startSecond;
            xAxisLableMaxValue = endSecond;
            isMinuteSecondLables = true;
            xLablesCount = lablesCount;
            xLables = new String[xLablesCount];
            // Seconds between labels, rounded up. Example: start 90, end 390 and four labels give
            // a step of ceil(300 / 3) = 100 and the absolute labels "1:30", "3:10", "4:50" and
            // "6:30".
            int itemFlag = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / ((xLablesCount - 1) * 1.0f));
            for (int i = 0; i < xLablesCount; i++) {
                xLables[i] = (itemFlag * i + xAxisLableMinValue) / 60 + ":" + (itemFlag * i + xAxisLableMinValue) % 60;
            }
            invalidate();
        }
    }

    /**
     * 设置点的坐标数据
     *
     * @param data       坐标点数据
     * @param ylablesNum y轴坐标标签数
     */
    public void setLineData(List<FloatFlag> data, int ylablesNum) {
        // Calls with fewer than two labels are ignored, data included. Every input value becomes a
        // point and can widen the y range.
        if (ylablesNum > 1) {
            yLablesCount = ylablesNum;
            line = new ArrayList<PlotPoint>();
            valueCount = data.size();
            for (int i = 0; i < valueCount; i++) {
                tempY = data.get(i).value;
                if (tempY > yAxisLableMaxValue) {
                    yAxisLableMaxValue = tempY;
                }
                if (tempY < yAxisLableMinValue) {
                    yAxisLableMinValue = tempY;
                }
                line.add(new PlotPoint(i, tempY, data.get(i).enabled));
            }
            //如果最小值 等于最大值，那么给最大值赋值
            if (yAxisLableMinValue == yAxisLableMaxValue) {
                // Flat data still gets a non-zero range: values that are all 7 give the range 7 to
                // 8.
                yAxisLableMaxValue = yAxisLableMinValue + 1;
            }

            yLables = new float[ylablesNum];
            // Example: range 10 to 20 with four labels gives a step of 3.333 and labels 10, 13.33,
            // 16.67 and 20 after the two-decimal round trip.
            perAddY = (yAxisLableMaxValue - yAxisLableMinValue) / (ylablesNum - 1f);
            for (int i = 0; i < ylablesNum; i++) {
                yLables[i] = Float.parseFloat(decimalFormat.format(yAxisLableMinValue + i * perAddY));
            }
            invalidate();
        }
    }

    /**
     * 设置点的坐标数据
     *
     * @param data             坐标点数据
     * @param minValueLimit    只有小于该值的数据才会用于扩大y轴上限
     * @param maxValueLimit    只有大于该值的数据才会用于扩大y轴下限
     * @param yAxisLablesCount Y轴坐标要显示的标数
     */
    public void setLineDataAutoMeasureTopBottom(List<FloatFlag> data, float minValueLimit, float maxValueLimit, int yAxisLablesCount) {
        // The limits work the opposite way to their names: only values below minValueLimit can
        // raise the top bound, and only values above maxValueLimit can lower the bottom one, each
        // with 5 units of margin.
        if (yAxisLablesCount > 1) {
            valueCount = data.size();
            for (int index = 0; index < valueCount; index++) {
                tempY = data.get(index).value;
                if (tempY > yAxisLableMaxValue && tempY < minValueLimit) {
                    // Example with limits 200 and 0 from the start state: data 30, 50, 70 gives
                    // min 25 and max 35, then max 55, then max 75.
                    yAxisLableMaxValue = tempY + 5;
                }
                if (tempY < yAxisLableMinValue && tempY > maxValueLimit) {
                    yAxisLableMinValue = tempY - 5;
                }
            }
            //如果最小值 等于最大值，那么给最大值赋值
            if (yAxisLableMinValue == yAxisLableMaxValue) {
                // Flat data gets a range of 5, from min to min + 5.
                yAxisLableMaxValue = yAxisLableMinValue + 5;
            }
            yLablesCount = yAxisLablesCount;
            line = new ArrayList<PlotPoint>();
            for (int i = 0; i < valueCount; i++) {
                // Keeps only values from min + 5 to max - 5 inclusive, so the values that set the
                // bounds stay while points in the margin bands are dropped; positions keep their
                // source index, so the gaps stay visible.
                if (data.get(i).value > (yAxisLableMaxValue - 5)) {
                    continue;
                }
                if (data.get(i).value < (yAxisLableMinValue + 5)) {
                    continue;
                }
                line.add(new PlotPoint(i, data.get(i).value, data.get(i).enabled));
            }
            yLables = new float[yAxisLablesCount];
            perAddY = (yAxisLableMaxValue - yAxisLableMinValue) / (yAxisLablesCount - 1f);
            for (int i = 0; i < yAxisLablesCount; i++) {
                yLables[i] = Float.parseFloat(decimalFormat.format(yAxisLableMinValue + i * perAddY));
            }
            invalidate();
        }
    }

    public void setLineData(List<FloatFlag> data, float yAxisMaxValue, float yAxisMinValue, int yAxisLablesCount) {
        if (yAxisLablesCount > 1) {
            // Fixed-range overload. The bounds are taken as given, and values on or beyond either
            // bound are dropped; with range 0 to 100, both 0 and 100 themselves are left out.
            yAxisLableMaxValue = yAxisMaxValue;
            yAxisLableMinValue = yAxisMinValue;
            yLablesCount = yAxisLablesCount;
            line = new ArrayList<PlotPoint>();
            valueCount = data.size();
            for (int i = 0; i < valueCount; i++) {
                if (data.get(i).value >= yAxisLableMaxValue) {
                    continue;
                }
                if (data.get(i).value <= yAxisLableMinValue) {
                    continue;
                }
                line.add(new PlotPoint(i, data.get(i).value, data.get(i).enabled));
            }
            yLables = new float[yAxisLablesCount];
            perAddY = (yAxisLableMaxValue - yAxisLableMinValue) / (yAxisLablesCount - 1f);
            for (int i = 0; i < yAxisLablesCount; i++) {
                yLables[i] = Float.parseFloat(decimalFormat.format(yAxisLableMinValue + i * perAddY));
            }
            invalidate();
        }
    }

    public void addExtralLinelData(List<FloatFlag> data, float yAxisMaxValue, float yAxisMinValue) {
        // Null or empty data removes the second series without requesting a redraw.
        if (null == data || data.size() < 1) {
            extralLine1 = null;
            return;
        }
        extralLine1MaxValue = yAxisMaxValue;
        extralLine1MinValue = yAxisMinValue;
        extralLine1 = new ArrayList<PlotPoint>();
        // The second series spreads its own point count across the same plot width, independent of
        // valueCount.
        extralLine1ValueCount = data.size();
        for (int i = 0; i < extralLine1ValueCount; i++) {
            extralLine1.add(new PlotPoint(i, data.get(i).value, data.get(i).enabled));
        }
        invalidate();
    }

    public void setHorizontalLines(List<AreaLine> areaValues) {
        this.areaLines = areaValues;
        invalidate();
    }

    /**
     * Spreads indexes evenly over contentWidth and adds the pan offset. Example: oX 60, width 955,
     * count 10, index 9 gives 60 + 8595 / 10 = 919.5; a count of 0 returns 0 instead of dividing.
     */
    private float getRawX(int categoryIndex, int count) {
        if (count == 0) {
            return 0f;
        }
        return oX + (contentWidth * categoryIndex) / (count * 1.0f) + xOffset;
    }

    /**
     * Parses the label text back into seconds. "h:m" is read as hours and minutes (minute:second
     * labels as minutes and seconds from the start), and a plain number as minutes. The result is
     * then scaled by the seconds range. Example: range 7200,
     * contentWidth 955, oX 60, "1:30" gives 60 + 955*5400/7200 = 776.25.
     */
    private float getRawXLable(int categoryIndex, int count) {
        if (count == 0) {
            return 0f;
        }
        int time = 0;
        if (xLables[categoryIndex].contains(":")) {
            String[] timeArray = xLables[categoryIndex].split(":");
            // A text with three parts, such as "h:m:s", leaves time at 0 and sits at the origin,
            // and non-integer parts make Integer.parseInt throw while drawing.
            if (timeArray.length == 2) {
                if (isMinuteSecondLables) {
                    // Minute:second labels are absolute, so the start is subtracted: "3:10" with
                    // start 90 gives 190 - 90 = 100 seconds.
                    time = Integer.parseInt(timeArray[0]) * 60 + Integer.parseInt(timeArray[1]) - xAxisLableMinValue;
                } else {
                    time = Integer.parseInt(timeArray[0]) * 60 * 60 + Integer.parseInt(timeArray[1]) * 60;
                }
            }
        } else {
            time = Integer.parseInt(xLables[categoryIndex]) * 60;
        }
        return oX + (contentWidth * (time)) / ((xAxisLableMaxValue - xAxisLableMinValue) * 1.0f) + xOffset;
    }

    /**
     * Linear map from the y range to pixel rows. With range 0 to 100, oY 540 and contentHeight
     * 500, the value 25 gives 540 - 125 = 415; with isTurned it gives 125, measured from the top
     * edge of the view.
     */
    private float getRawY(float value) {
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            return 0;
        }
        return isTurned ? ((value - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue)) : (oY - (value - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue));
    }


    /**
     * Same mapping as getRawY, using the second series' fixed range and its own flip flag.
     */
    private float getExtralRawY(float value) {
        if (extralLine1MinValue == extralLine1MaxValue) {
            return 0;
        }
        return isExtralTurned ? ((value - extralLine1MinValue) * contentHeight / (extralLine1MaxValue - extralLine1MinValue)) : (oY - (value - extralLine1MinValue) * contentHeight / (extralLine1MaxValue - extralLine1MinValue));
    }

    /**
     * Full gesture handler: two-finger pinch zooms, a single finger moves the crosshair, pans,
     * long-presses and double-taps; it returns what View's default touch handling returns for the
     * event.
     */
    public boolean touchPointEvent(MotionEvent event) {
        currentEvent = event;
        pointerCount = ((MotionEvent) event).getPointerCount();
        if (pointerCount == 2) {
            // Masking with 0xff removes the pointer-index bits, which has the same effect as
            // ACTION_MASK.
            if (((((MotionEvent) event).getAction()) & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
                spanX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                spanY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                pinchStart = Math.sqrt((double) spanX * spanX + (double) spanY * spanY);
            } else if ((((((MotionEvent) event).getAction()) & 0xff) == MotionEvent.ACTION_MOVE)) {
                // Pinch moves are handled at most once every 30 ms.
                if (System.currentTimeMillis() - lastMoveTime > 30) {
                    lastMoveTime = System.currentTimeMillis();
                    spanX = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    spanY = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    pinchEnd = Math.sqrt((double) spanX * spanX + (double) spanY * spanY);
                    // A spacing change above 20 px gives one zoom or narrow step and moves the
                    // baseline; 300 to 325 zooms once, and further zooming needs another 20 px
                    // beyond 325.
                    if (Math.abs(pinchEnd - pinchStart) > 20) {
                        if (pinchEnd > pinchStart) {
                            zoom();
                        } else {
                            narrow();
                        }
                        pinchStart = pinchEnd;
                    }
                }
            }
        } else if (pointerCount == 1) {
            // Unmasked getAction is enough here because a single-pointer event carries no index
            // bits.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Cancels a long-press check that is still pending, so a quick tap never
                    // becomes a long press.
                    longPressHandler.removeCallbacksAndMessages(null);
                    isLongPress = false;
                    invalidate();
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    isLongPress = false;
                    maskX = event.getX();
                    invalidate();
                    preX = event.getX();
                    checkLongPress = true;
                    lastDownX = event.getX();
                    lastDownY = event.getY();
                    lastDownTime = System.currentTimeMillis();
                    // zoomLevel is 0 only after reset, so on a fresh chart, where it is 1, the
                    // first double tap resets the view and the next one sends the exit broadcast.
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null
                            && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
                        if (zoomLevel == 0 && xOffset == 0) {
                            sendExitBroadcast();
                        } else {
                            reset();
                        }
                    }
                    // Stored after the check so the next down is compared against this one.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    longPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Needs both small drift and enough elapsed time, judged from the
                            // latest event seen.
                            if (isLongPressed(lastDownX, lastDownY, currentEvent.getX(), currentEvent.getY(), lastDownTime, System.currentTimeMillis())) {
                                isLongPress = true;
                                maskX = currentEvent.getX();
                                invalidate();
                            } else {
                                isLongPress = false;
                            }
                        }
                    }, LONG_PRESS_TIME);

                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动距离超过10像素或按下时间已达长按时长时才处理
                    if (Math.abs(event.getX() - lastDownX) > 10.0f || Math.abs(event.getY() - lastDownY) > 10.0f
                            || System.currentTimeMillis() - lastDownTime >= LONG_PRESS_TIME) {
                        // During a long press the crosshair follows the finger, and redraws are
                        // throttled to one per 30 ms.
                        if (isLongPress) {
                            maskX = event.getX();
                            if (System.currentTimeMillis() - lastMoveTime > 30) {
                                lastMoveTime = System.currentTimeMillis();
                                invalidate();
                            }
                            break;
                        } else {
                            // Panning ignores moves under 30 px from the last pan point and does
                            // nothing while the chart is unzoomed.
                            float moveX = Math.abs(preX - event.getX());
                            if (moveX < 30) {
                                break;
                            }
                            if (originContentWidth == contentWidth) {
                                break;
                            }
                            // Dragging right moves the content right by 100 px while xOffset is
                            // negative; dragging left moves it left while the right end of the
                            // content is still beyond the visible width.
                            if (preX < event.getX()) {
                                if (xOffset < 0) {
                                    xOffset += 100;
                                    invalidate();
                                } else {
                                    break;
                                }
                            } else if (preX > event.getX()) {
                                if (xOffset + contentWidth > originContentWidth) {
                                    xOffset -= 100;
                                    invalidate();
                                } else {
                                    break;
                                }
                            }
                            preX = event.getX();
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Lighter handler that only moves the crosshair, with no zoom, pan or long press; it never
     * records lastDownX, lastDownY or lastDownTime itself and relies on touchPointEvent having set
     * them.
     */
    public boolean touchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                maskX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动距离超过10像素或按下时间已达1秒时才更新指示线
                if ((Math.abs(event.getX() - lastDownX) > 10.0f || Math.abs(
                        event.getY() - lastDownY) > 10.0f)
                        || System.currentTimeMillis() - lastDownTime >= 1000) {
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
     * Two taps form a double tap when the second down comes within 200 ms of the first up and
     * within 100 px of it; an up at (100,100) and a down at (160,170) give 3600 + 4900 = 8500 <
     * 10000.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // (a — c)2 + (b — d)2 < e * e;
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    private boolean isLongPressed(float lastX, float lastY, float thisX,
                                  float thisY, long lastDownTime, long thisEventTime) {
        // As a side effect, this clears checkLongPress on every check.
        checkLongPress = false;
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        if (offsetX <= longPressDistance && offsetY <= longPressDistance
                && intervalTime >= LONG_PRESS_TIME) {
            return true;
        }
        return false;
    }

    /**
     * Moves the crosshair from outside the view; y is ignored, and redraws are throttled to one
     * per 30 ms.
     */
    public void onMoveEvent(float x, float y) {
        maskX = x;
        if (System.currentTimeMillis() - lastMoveTime > 30) {
            lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Throttled by 300 ms instead of 30, so a down that follows soon after another redraw only
     * moves maskX, and it shows at the next redraw.
     */
    public void onDownEvent(float x) {
        maskX = x;
        if (System.currentTimeMillis() - lastMoveTime > LONG_PRESS_TIME) {
            lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Each step widens the plot by 200 px; at level 1 with width 955, one step gives level 2 and
     * width 1155, and a level of 0 left by reset is first raised to 1.
     */
    public void zoom() {
        if (zoomLevel >= MOVE_MAX_LEVEL) {
            return;
        }
        if (zoomLevel == 0) {
            zoomLevel = 1;
        }
        zoomLevel++;
        contentWidth += MOVE_X_ADD;
        invalidate();
    }

    public void narrow() {
        // At the lowest level only the pan is cleared, and the width stays as it is.
        if (zoomLevel <= 1) {
            xOffset = 0;
            return;
        }
        zoomLevel--;
        contentWidth -= MOVE_X_ADD;
        // Shifts the content back right by one step only when xOffset would stay at or below 0:
        // -300 becomes -100, while -100 stays.
        if (xOffset + MOVE_X_ADD <= 0) {
            xOffset += MOVE_X_ADD;
        }
        invalidate();
    }

    private void reset() {
        contentWidth = originContentWidth;
        xOffset = 0;
        // Level 0 marks the reset state that the next double tap turns into an exit broadcast.
        zoomLevel = 0;
        invalidate();
    }


    /**
     * Turns a point index into a tooltip time by interpolating across the x range in seconds; the
     * multiplication happens before the integer division.
     */
    private String getTime(int index) {
        String timeResultStr;
        if (valueCount == 0) {
            timeResultStr = "";
        } else if (xAxisFormat == AXIS_FORMAT_X_TIME) {
            // Clock time, wrapped past midnight: range 82800 to 90000 with 120 points and index 90
            // gives 82800 + 5400 = 88200, then 1800, which prints "0:30:00".
            second = this.xAxisLableMinValue + index * (this.xAxisLableMaxValue - this.xAxisLableMinValue) / valueCount;
            if (second > 86400) {
                second -= 86400;
            }
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            hour = hour < 0 ? 0 : hour;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            timeResultStr = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
        } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            // Example: range 90 to 390 with 30 points and index 15 gives 90 + 150 = 240 seconds,
            // which prints "04分00秒".
            second = this.xAxisLableMinValue + index * (this.xAxisLableMaxValue - this.xAxisLableMinValue) / valueCount;
            minute = second / 60;
            second = second % 60;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            timeResultStr = (minute > 9 ? minute : ("0" + minute)) + "分" + (second > 9 ? second : ("0" + second)) + "秒";
        } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            // Offset from the start, with the hour left out when it is zero: range 7200 with 120
            // points gives "1:30:00" at index 90 and "30:00" at index 30.
            second = (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / valueCount;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            timeResultStr = (hour == 0 ? "" : hour + ":") + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second));
        } else {
            second = (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / valueCount;
            second = second < 0 ? 0 : second;
            timeResultStr = second + "";
        }
        return timeResultStr;
    }


    /**
     * Same formatting as getTime, but spread over the second series' point count.
     */
    private String getExtralLine1Time(int index) {
        String time = "";
        if (extralLine1ValueCount == 0) {
            time = "";
        } else if (xAxisFormat == AXIS_FORMAT_X_TIME) {
            second = xAxisLableMinValue + index * (xAxisLableMaxValue - xAxisLableMinValue) / extralLine1ValueCount;
            if (second > 86400) {
                second -= 86400;
            }
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            hour = hour < 0 ? 0 : hour;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            time = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
        } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            second = xAxisLableMinValue + index * (xAxisLableMaxValue - xAxisLableMinValue) / extralLine1ValueCount;
            minute = second / 60;
            second = second % 60;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            time = (minute > 9 ? minute : ("0" + minute)) + "分" + (second > 9 ? second : ("0" + second)) + "秒";
        } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            time = (hour == 0 ? "" : hour + ":") + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second));
        } else {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount;
            second = second < 0 ? 0 : second;
            time = second + "";
        }
        return time;
    }

    /**
     * 传入的时间为秒数
     *
     * @param time
     * @return
     */
    private String getTimeBySecond(int time) {
        // Formats absolute seconds as h:mm:ss after one wrap past a day: 90000 becomes 3600 and
        // prints "1:00:00".
        if (time > 86400) {
            time -= 86400;
        }
        hour = time / 3600;
        minute = (time % 3600) / 60;
        int sec = (time % 3600) % 60;
        hour = hour < 0 ? 0 : hour;
        minute = minute < 0 ? 0 : minute;
        sec = sec < 0 ? 0 : sec;
        return hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (sec < 10 ? "0" + sec : sec);
    }


    /**
     * 坐标点数据
     */
    private class PlotPoint {
        /**
         * Index in the source data list, which getRawX spaces evenly; value is in data units, and
         * highlighted comes from FloatFlag.enabled.
         */
        public float position = 0f;
        public float value = 0f;
        public boolean highlighted;

        public PlotPoint(float position, float value, boolean highlighted) {
            this.position = position;
            this.value = value;
            this.highlighted = highlighted;
        }
    }

    protected void sendExitBroadcast() {
        // Sent through the application-wide context stored in SJJLApplication.application,
        // carrying only the action string.
        Intent intent = new Intent(VIEW_EXIT);
        SJJLApplication.application.sendBroadcast(intent);
    }
}
