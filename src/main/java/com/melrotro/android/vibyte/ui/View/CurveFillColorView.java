/*
 * Draws a time-series line chart: a smoothed curve with a vertical gradient fill beneath it, an
 * optional second curve on its own scale, dashed threshold and average lines, axes, grid, labels,
 * and a movable marker that shows a tip for the sample under it. The data setters turn a list of
 * floats into Point records indexed by list position, fix the y range and y labels, and call
 * invalidate. onMeasure derives the pixel origin (oX, oY) and the content size from the padding
 * and label bands, and onDraw paints the layers in a fixed order, mapping values through getRawX,
 * getRawY and getRawXLable. Input comes in through the public touchPointEvent, touchEvent,
 * onMoveEvent and onDownEvent methods rather than an onTouchEvent override, so the hosting code
 * must pass events in. Pinch zoom widens contentWidth in 200 px steps and drags shift xOffset, and
 * every x mapping adds both in.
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
import com.melrotro.android.vibyte.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state sits in package-private fields. Setters such as setDrawGrid or setAxisColor only
 * store a value and do not call invalidate, so callers must trigger a redraw themselves; the data
 * setters do call invalidate.
 */
public class CurveFillColorView
        extends View {
    /**
     * Values for xAxisFormat, read by getTime and getExtralLine1Time to choose the tip time
     * format. AXIS_FORMAT_X_NORMAL and AXIS_FORMAT_NOT_SET both fall through to the plain
     * seconds-offset branch.
     */
    public static final int AXIS_FORMAT_NOT_SET = 0;
    public static final int AXIS_FORMAT_X_HOUR_MINUTE = 4;
    public static final int AXIS_FORMAT_X_MINUTE = 3;
    public static final int AXIS_FORMAT_X_NORMAL = 1;
    public static final int AXIS_FORMAT_X_TIME = 2;
    /**
     * sendExitBroadcast builds its Intent from the same literal text, so receivers can filter on
     * this constant; change both together.
     */
    public static final String VIEW_EXIT = "com.melrotro.android.vibyte.ui.View.CurveView";
    /**
     * Horizontal threshold lines, stored by reference in setHorizontalLines and drawn by
     * drawAreaLine in their own colours.
     */
    List<AreaLine> areaLines;
    /**
     * Second series; each Point x is its list index, and its y values are scaled by
     * extralLine1MinValue and extralLine1MaxValue rather than by the main y range.
     */
    List<Point> extralLine1;
    LinearGradient fillGradient;
    /**
     * Main series. Each Point x is the sample's index in the caller's list, so samples dropped by
     * a range filter leave a gap instead of shifting later points left.
     */
    List<Point> line;
    LinearGradient linearGradient;
    /**
     * Latest event given to touchPointEvent; the delayed long-press check reads its position 300
     * ms after the down to see whether the finger has moved.
     */
    MotionEvent lastEvent;
    final String TAG = "CurveView";
    private Paint areaPaint;
    private Paint axisPaint;
    private Paint axisTextPaint;
    private Paint lableLinePaint;
    private Paint lineExtralPaint;
    private Paint lineFillPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint textTipPaint;
    private Paint maskPaint;
    private Paint pointPaint;
    private Paint whitePaint;
    /**
     * Text labels for the x axis; when isAutoMeasure is set, getRawXLable parses each one as a
     * time, so they must be integer or "a:b" text.
     */
    String[] xLables;
    /**
     * Y label values built by the data setters, spaced perAddY apart, starting at the range
     * minimum.
     */
    float[] yLables;
    final DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    final int newAdd = 5;
    final int LONG_PRESS_TIME = 300;
    /**
     * Largest drift, in px on either axis, that still counts as a long press; onMeasure sets it to
     * one 25th of the content width, e.g. 955 px gives 38 px.
     */
    int longPressDistance = 0;
    final float MOVE_X_ADD = 200.0F;
    final float MOVE_MAX_LEVEL = 200.0F;
    /**
     * mWidth through contentHeight are computed in onMeasure. Screen y grows downward, so with
     * isTurned false a larger value has a smaller y. contentWidth grows with zoom, while
     * originContentWidth keeps the measured width for panning limits and reset.
     */
    int mWidth = 0;
    int mHeight = 0;
    int contentWidth = 0;
    int originContentWidth = 0;
    int contentHeight = 0;
    int oX = 0;
    int oY = 0;
    /**
     * Heights of the label bands; setDrawXLable(false) and setDrawYLable(false) set them to 0,
     * which moves the origin at the next onMeasure.
     */
    int xLableHeight = 40;
    int yLableWidth = 60;
    int xLablesCount = 4;
    int yLablesCount = 4;
    /**
     * NaN hides the marker. drawMask draws nothing unless maskX lies within [oX, oX +
     * contentWidth].
     */
    float maskX = Float.NaN;
    /**
     * Used as the divisor in getRawX, so index valueCount would sit on the right edge and the last
     * sample, at valueCount - 1, lands one step short of it.
     */
    int valueCount = 0;
    int extralLine1ValueCount = 0;
    /**
     * Scratch paths reused every frame; drawLine and drawExtralLine1 each reset them after
     * drawing, so the next series starts from an empty path.
     */
    private Path path = new Path();
    private Path fillPath = new Path();
    /**
     * Pinch zoom steps. It starts at 1 and narrow stops there, but reset sets it to 0; the
     * double-tap handler reads 0 with no pan as the signal to send the exit broadcast.
     */
    int zoomLevel = 1;
    /**
     * Horizontal pan in px, added by getRawX and getRawXLable. Dragging keeps it between 0 and
     * originContentWidth - contentWidth.
     */
    float xOffset = 0.0F;
    boolean isLongPress = false;
    /**
     * Runs the delayed long-press check; ACTION_UP cancels everything queued on it.
     */
    Handler longPressHandler = new Handler();
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    /**
     * Chooses integer or two-decimal text for the y labels and for the marker tip.
     */
    public boolean valueTypeIsInt = true;
    /**
     * Turns on the spike test in drawLine, which compares each sample with the next two.
     */
    public boolean checkErrorPoint = false;
    /**
     * Flips the main y mapping so that the range minimum is at the top; isExtralTurned does the
     * same for the second series.
     */
    public boolean isTurned = false;
    public boolean isExtralTurned = false;
    public boolean isShowTipTime = true;
    /**
     * When not other, drawLine skips segments whose next value is 0, and withSpeed also hides the
     * marker tip for zero values.
     */
    public DataType dataType = DataType.other;
    int paddingTop = 40;
    int paddingLeft = 0;
    int paddingRight = 65;
    int paddingBottom = 0;
    boolean isDrawAxis = true;
    boolean isDrawYLable = true;
    boolean isDrawXLable = true;
    boolean isDrawMask = true;
    boolean isDrawGrid = false;
    String unit = "";
    boolean useLongPressEvent = false;
    boolean isLineGradient = false;
    /**
     * The tip box is textBgHalfWidth wide at most; drawMask centres it on the sample and uses
     * textBgHalfWidth as the margin when clamping it inside the content area.
     */
    int pointClickColor = Color.parseColor("#F79C06");
    int pointTextBgColor = Color.parseColor("#0cd4a2");
    int clickRadius = 10;
    int textBgHalfHeight = 60;
    int textBgHalfWidth = 205;
    boolean isRotateXLable = false;
    boolean isDrawYAreaLine = false;
    boolean showPointColorByArea = false;
    boolean isDrawPoint = true;
    boolean isDrawLastPoint = false;
    /**
     * Thresholds in value units. drawLine compares sample y with them to colour points and derives
     * the gradient stops from them.
     */
    float yAreaMax = 0.0F;
    float yAreaMin = 0.0F;
    int axisColor = -7829368;
    String pointTipValueText = "";
    /**
     * The infinities let the first sample in setLineData(values, count) set both ends. Later calls
     * start from the stored values, so that setter can only widen the range.
     */
    float yAxisLableMaxValue = Float.NEGATIVE_INFINITY;
    float yAxisLableMinValue = Float.POSITIVE_INFINITY;
    /**
     * Range of the second series; when both are equal, getExtralRawY returns 0 for every value.
     */
    float extralLine1MaxValue = 0.0F;
    float extralLine1MinValue = 0.0F;
    /**
     * X range in seconds. The label setters and getTime interpolate between these two values using
     * a sample's index.
     */
    int xAxisLableMinValue = 0;
    int xAxisLableMaxValue = 0;
    int offsetXValue = 0;
    float average = 0.0F;
    boolean isDrawAverageLine = false;
    int averageLineColor = Color.parseColor("#aafd7804");
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1.0F, 4.0F, 7.0F, 8.0F}, 1.0F);
    int xAxisFormat = AXIS_FORMAT_NOT_SET;
    boolean isListenLongPressEvent = false;
    boolean isAutoMeasure = true;
    private boolean isMinuteSecondLable = false;
    /**
     * fillColor colours the curve stroke when there is no gradient; fillColors are the top and
     * bottom colours of the fill under the curve.
     */
    public int fillColor = -65536;
    public int[] fillColors = new int[]{Color.parseColor("#FFff0000"), Color.parseColor("#11ff0000")};
    int pointColor = -16711936;
    /**
     * Scratch values shared by drawLine, drawMask, drawAreaLine and drawAverageLine; each draw
     * overwrites them, so they carry nothing between frames.
     */
    float lastX = 0.0F;
    float firstX = 0.0F;
    int count = 0;
    float cx = 0.0F;
    float x = 0.0F;
    float y = 0.0F;
    float perAddY = 0.0F;
    float tempY = 0.0F;
    /**
     * isConsideredDoubleTap uses its own 200 ms literal, so changing this field alone has no
     * effect.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;
    float lastDownX;
    float lastDownY;
    long lastDownTime;
    float preX = 0.0F;
    /**
     * Finger distances for pinch zoom: nLenStart is the baseline, and nLenEnd is the latest
     * throttled measurement.
     */
    double nLenStart = 0.0D;
    double nLenEnd = 0.0D;
    int tx = 0;
    int ty = 0;
    /**
     * Shared redraw throttle for pinch moves, marker drags, onMoveEvent (30 ms) and onDownEvent
     * (300 ms).
     */
    private long lastMoveTime = 0L;
    int pCount = 0;
    boolean checkLongPress = false;
    /**
     * Scratch fields for the time formatters; getTime and getTimeBySecond overwrite them on every
     * call.
     */
    int hour = 0;
    int minute = 0;
    int second = 0;

    public CurveFillColorView(Context context) {
        super(context);
        initPaint();
    }

    public CurveFillColorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Each constructor creates the paints.
        initPaint();
    }

    public CurveFillColorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }

    /**
     * Sets the styles of every paint. linePaint, textPaint, areaPaint and pointPaint get new
     * colours while drawing. axisPaint and axisTextPaint copy axisColor only here, so a later
     * setAxisColor does not recolour them.
     */
    private void initPaint() {
        this.axisPaint = new Paint();
        this.axisPaint.setColor(this.axisColor);
        this.axisPaint.setAntiAlias(true);
        this.axisPaint.setStrokeWidth(2.0F);
        this.linePaint = new Paint();
        this.linePaint.setColor(Color.parseColor("#0cd4a2"));
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2.0F);
        this.lineFillPaint = new Paint();
        this.lineFillPaint.setColor(Color.parseColor("#1EBF18"));
        this.lineFillPaint.setAntiAlias(true);
        this.lineFillPaint.setStyle(Paint.Style.STROKE);
        this.lineFillPaint.setStrokeWidth(2.0F);
        this.lineExtralPaint = new Paint();
        this.lineExtralPaint.setColor(Color.parseColor("#49D8E9"));
        this.lineExtralPaint.setAntiAlias(true);
        this.lineExtralPaint.setStyle(Paint.Style.STROKE);
        this.lineExtralPaint.setTextSize(20.0F);
        this.lineExtralPaint.setStrokeWidth(2.0F);
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.parseColor("#0cd4a2"));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(29.0F);
        this.textTipPaint = new Paint();
        this.textTipPaint.setColor(Color.parseColor("#0cd4a2"));
        this.textTipPaint.setAntiAlias(true);
        this.textTipPaint.setTextAlign(Paint.Align.CENTER);
        this.textTipPaint.setTextSize(26.0F);
        this.areaPaint = new Paint(1);
        this.areaPaint.setColor(Color.GREEN);
        this.areaPaint.setAntiAlias(true);
        this.areaPaint.setTextAlign(Paint.Align.CENTER);
        this.areaPaint.setStyle(Paint.Style.STROKE);
        this.areaPaint.setStrokeWidth(2.0F);
        this.areaPaint.setPathEffect(this.dashPathEffect);
        this.lableLinePaint = new Paint();
        this.lableLinePaint.setColor(Color.parseColor("#eeeeee"));
        this.lableLinePaint.setAntiAlias(true);
        this.lableLinePaint.setTextAlign(Paint.Align.CENTER);
        this.lableLinePaint.setStrokeWidth(2.0F);
        this.maskPaint = new Paint();
        this.maskPaint.setColor(Color.parseColor("#b122aa"));
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setStrokeWidth(2.0F);
        this.pointPaint = new Paint();
        this.pointPaint.setColor(this.pointColor);
        this.pointPaint.setAntiAlias(true);
        this.pointPaint.setStrokeWidth(4.3F);
        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setAntiAlias(true);
        this.whitePaint.setStrokeWidth(4.3F);
        this.axisTextPaint = new Paint();
        this.axisTextPaint.setTypeface(Typeface.DEFAULT);
        this.axisTextPaint.setColor(this.axisColor);
        this.axisTextPaint.setAntiAlias(true);
        this.axisTextPaint.setTextAlign(Paint.Align.CENTER);
        this.axisTextPaint.setTextSize(29.0F);
    }

    /**
     * Recomputes the geometry on each measure and discards any zoom. With a 1080x600 view and the
     * defaults, oX = 0 + 60 = 60, oY = 600 - 0 - 40 = 560, contentWidth = 1080 - 65 - 0 - 60 =
     * 955, contentHeight = 600 - 0 - 40 - 40 = 520 and longPressDistance = 38.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.mWidth = getViewSize(100, widthMeasureSpec);
        this.mHeight = getViewSize(100, heightMeasureSpec);
        this.oX = (this.paddingLeft + this.yLableWidth);
        this.oY = (this.mHeight - this.paddingBottom - this.xLableHeight);
        this.contentWidth = (this.mWidth - this.paddingRight - this.paddingLeft - this.yLableWidth);
        this.contentHeight = (this.mHeight - this.paddingBottom - this.paddingTop - this.xLableHeight);
        this.originContentWidth = this.contentWidth;
        this.longPressDistance = (this.originContentWidth / 25);
    }

    /**
     * AT_MOST is treated like EXACTLY, so a wrap_content size takes all the space the parent
     * offers.
     */
    private int getViewSize(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            // UNSPECIFIED falls back to defaultSize.
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.EXACTLY:
                return size;
            default:
                break;
        }
        return defaultSize;
    }

    /**
     * Order matters: grid, threshold and average lines go first so the curves cover them, then the
     * marker, then a white rectangle over the y-label strip hides curve parts panned left of oX,
     * and the axes and labels are painted last on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isDrawGrid) {
            if (this.isDrawYLable) {
                drawYAxisLine(canvas);
            }
            if (this.isDrawXLable) {
                drawXAxisLine(canvas);
            }
        }
        if (this.isDrawYAreaLine) {
            drawAreaLine(canvas);
        }
        if (this.isDrawAverageLine) {
            drawAverageLine(canvas);
        }
        drawLine(canvas);
        drawExtralLine1(canvas);
        // With long-press listening on, the marker only shows while isLongPress is true; otherwise
        // it shows whenever maskX is inside the content area.
        if (this.isDrawMask) {
            if (this.isListenLongPressEvent) {
                if (this.isLongPress) {
                    drawMask(canvas);
                }
            } else {
                drawMask(canvas);
            }
        }
        // Covers everything left of oX down to oY, including curve segments that a negative
        // xOffset pushed past the y axis.
        canvas.drawRect(0.0F, 0.0F, this.oX, this.oY, this.whitePaint);
        if (this.isDrawAxis) {
            drawXYAxis(canvas);
        }
        if (this.isDrawYLable) {
            drawYAxisLables(canvas);
        }
        if (this.isDrawXLable) {
            drawXAxisLables(canvas);
        }
    }

    /**
     * Axes use the measured frame rather than contentWidth, so they stay fixed while the curve
     * zooms and pans.
     */
    private void drawXYAxis(Canvas canvas) {
        canvas.drawLine(this.oX, this.oY, this.oX, this.paddingTop, this.axisPaint);
        canvas.drawLine(this.oX, this.oY, this.mWidth - this.paddingRight, this.oY, this.axisPaint);
    }

    /**
     * Needs at least two labels. With isAutoMeasure each label is placed by its parsed time;
     * otherwise labels are spread evenly over xLablesCount - 1 gaps, e.g. 3 labels over 800 px sit
     * at oX, oX + 400 and oX + 800, plus xOffset.
     */
    private void drawXAxisLables(Canvas canvas) {
        if ((this.xLables != null) && (this.xLables.length > 1)) {
            this.xLablesCount = this.xLables.length;
            int i = 0;
            while (i < this.xLablesCount) {
                if (this.isRotateXLable) {
                    canvas.save();
                    // The rotation pivot uses the even-spacing position even when the text itself
                    // is placed by getRawXLable.
                    canvas.rotate(-30.0F, getRawX(i, this.xLablesCount - 1), this.oY + this.paddingBottom);
                    if (this.isAutoMeasure) {
                        canvas.drawText(this.xLables[i], getRawXLable(i, this.xLablesCount - 1), this.oY + this.xLableHeight, this.axisTextPaint);
                    } else {
                        canvas.drawText(this.xLables[i], getRawX(i, this.xLablesCount - 1), this.oY + this.xLableHeight, this.axisTextPaint);
                    }
                    canvas.restore();
                } else if (this.isAutoMeasure) {
                    canvas.drawText(this.xLables[i], getRawXLable(i, this.xLablesCount - 1), this.oY + this.xLableHeight, this.axisTextPaint);
                } else {
                    canvas.drawText(this.xLables[i], getRawX(i, this.xLablesCount - 1), this.oY + this.xLableHeight, this.axisTextPaint);
                }
                i += 1;
            }
        }
    }

    /**
     * Index 0 is skipped because the y axis already occupies that position.
     */
    private void drawXAxisLine(Canvas canvas) {
        if ((this.xLables != null) && (this.xLables.length > 1)) {
            this.xLablesCount = this.xLables.length;
            int i = 0;
            while (i < this.xLablesCount) {
                if (i != 0) {
                    if (this.isAutoMeasure) {
                        canvas.drawLine(getRawXLable(i, this.xLablesCount - 1), this.oY, getRawXLable(i, this.xLablesCount - 1), this.oY - this.contentHeight, this.lableLinePaint);
                    } else {
                        canvas.drawLine(getRawX(i, this.xLablesCount - 1), this.oY, getRawX(i, this.xLablesCount - 1), this.oY - this.contentHeight, this.lableLinePaint);
                    }
                }
                i += 1;
            }
        }
    }

    /**
     * Gives up when the range is empty or there are no labels. Labels whose y maps above the top
     * of the view (negative) are dropped. In decimal mode the first and last labels are left out.
     */
    private void drawYAxisLables(Canvas canvas) {
        if ((!Float.isNaN(this.yAxisLableMinValue)) && (!Float.isNaN(this.yAxisLableMaxValue))) {
            if (this.yAxisLableMinValue == this.yAxisLableMaxValue) {
                return;
            }
            if ((this.yLablesCount == 0) || (this.yLables == null) || (this.yLables.length == 0)) {
                return;
            }
            int i = 0;
            while (i < this.yLables.length) {
                if (!(getRawY(this.yLables[i]) < 0.0F)) {
                    if (this.valueTypeIsInt) {
                        // The text is centred in the label band, and the +15 px moves the baseline
                        // down so the text sits roughly centred on the grid line.
                        canvas.drawText("" + (int) this.yLables[i], this.oX - this.yLableWidth / 2, getRawY(this.yLables[i]) + 15.0F, this.axisTextPaint);
                    } else if ((i != 0) && (i != this.yLables.length - 1)) {
                        canvas.drawText("" + this.decimalFormat.format(this.yLables[i]), this.oX - this.yLableWidth / 2, getRawY(this.yLables[i]) + 15.0F, this.axisTextPaint);
                    }
                }
                i += 1;
            }
        }
    }

    /**
     * Skips index 0, whose line would coincide with the x axis at the range minimum.
     */
    private void drawYAxisLine(Canvas canvas) {
        if ((!Float.isNaN(this.yAxisLableMinValue)) && (!Float.isNaN(this.yAxisLableMaxValue))) {
            if (this.yAxisLableMinValue == this.yAxisLableMaxValue) {
                return;
            }
            if ((this.yLablesCount == 0) || (this.yLables == null) || (this.yLables.length == 0)) {
                return;
            }
            int i = 0;
            while (i < this.yLables.length) {
                if (!(getRawY(this.yLables[i]) < 0.0F) && (i != 0)) {
                    canvas.drawLine(this.oX, getRawY(this.yLables[i]), this.oX + this.contentWidth, getRawY(this.yLables[i]), this.lableLinePaint);
                }
                i += 1;
            }
        }
    }

    /**
     * Walks the samples with a sliding window of previous, current and next pixel positions. A
     * sample mapped left of x 0 by panning triggers continue, which leaves the window unchanged.
     * The stroke path and the fill path are built together, and both are drawn once after the
     * loop.
     */
    private void drawLine(Canvas canvas) {
        if ((this.line != null) && (this.line.size() != 0)) {
            float prevX = Float.NaN;
            float prevY = Float.NaN;
            float curX = Float.NaN;
            float curY = Float.NaN;
            float nextX = Float.NaN;
            float nextY = Float.NaN;
            int size = this.line.size();
            boolean started = false;
            for (int i = 0; i < size; i++) {
                // The first sample that maps to a non-negative x becomes the current point.
                if (Float.isNaN(curX)) {
                    if (getRawX((int) this.line.get(i).getX(), this.valueCount) < 0.0F) {
                        continue;
                    }
                    curX = getRawX((int) this.line.get(i).getX(), this.valueCount);
                    curY = getRawY(this.line.get(i).getY());
                }
                // For index 0 the previous point is the current one, so the first joint has no
                // length.
                if (Float.isNaN(prevX)) {
                    if (i > 0) {
                        if (getRawX((int) this.line.get(i - 1).getX(), this.valueCount) < 0.0F) {
                            continue;
                        }
                        prevX = getRawX((int) this.line.get(i - 1).getX(), this.valueCount);
                        prevY = getRawY(this.line.get(i - 1).getY());
                    } else {
                        prevY = curY;
                        prevX = curX;
                    }
                }
                // The last sample has no successor, so it becomes its own next point.
                if (i < size - 1) {
                    if (getRawX((int) this.line.get(i + 1).getX(), this.valueCount) < 0.0F) {
                        continue;
                    }
                    if (this.checkErrorPoint) {
                        // skip a point that jumps far away from both of its neighbours
                        if (i < size - 2 && i >= 0) {
                            // Example spikes: y values 50, 80, 52 pass the first test, since the
                            // outer two differ by 2 and the middle is 28 and 30 away. 50, 90, 60
                            // pass the second, since 2 x 10 = 20 is below 30 and 40. Either way
                            // the loop moves on without drawing at this step.
                            if (Math.abs(this.line.get(i + 2).getY() - this.line.get(i).getY()) < 5.0F) {
                                if (20.0F < Math.abs(this.line.get(i + 2).getY() - this.line.get(i + 1).getY())
                                        && 20.0F < Math.abs(this.line.get(i).getY() - this.line.get(i + 1).getY())) {
                                    continue;
                                }
                            } else if (2.0F * Math.abs(this.line.get(i + 2).getY() - this.line.get(i).getY())
                                    < Math.abs(this.line.get(i + 2).getY() - this.line.get(i + 1).getY()) && 2.0F
                                    * Math.abs(this.line.get(i + 2).getY() - this.line.get(i).getY())
                                    < Math.abs(this.line.get(i).getY() - this.line.get(i + 1).getY())) {
                                continue;
                            }
                        }
                    } else {
                        // For data types other than other, a next value of exactly 0 means no
                        // reading, and that step is skipped.
                        if (this.dataType != DataType.other && this.line.get(i + 1).getY() == 0.0F) {
                            continue;
                        }
                        nextX = getRawX((int) this.line.get(i + 1).getX(), this.valueCount);
                        nextY = getRawY(this.line.get(i + 1).getY());
                    }
                } else {
                    nextY = curY;
                    nextX = curX;
                }
                // fillPath starts on the baseline under the first point and rises to it, so
                // closing along oY later gives a region bounded by the curve.
                if (!started) {
                    started = true;
                    this.fillPath.moveTo(curX, curY);
                    this.fillPath.moveTo(curX, this.oY);
                    this.fillPath.lineTo(curX, curY);
                    this.path.moveTo(curX, curY);
                    this.firstX = curX;
                    this.lastX = curX;
                } else {
                    // Both control points share the midpoint x. For prev (100, 300) and cur (200,
                    // 200) they are (150, 300) and (150, 200), so the curve leaves and reaches
                    // each sample horizontally and never overshoots it vertically.
                    float controlX1 = (prevX + curX) / 2.0F;
                    float controlX2 = (prevX + curX) / 2.0F;
                    this.path.cubicTo(controlX1, prevY, controlX2, curY, curX, curY);
                    this.fillPath.cubicTo(controlX1, prevY, controlX2, curY, curX, curY);
                    this.lastX = curX;
                }
                // Compares in screen space: with isTurned false a smaller y means a larger value,
                // so a y at or above getRawY(yAreaMax) means the value is at or above yAreaMax.
                if (this.showPointColorByArea) {
                    if (curY <= getRawY(this.yAreaMax)) {
                        this.pointColor = -65536;
                    } else if (curY >= getRawY(this.yAreaMin)) {
                        this.pointColor = -16776961;
                    } else {
                        this.pointColor = -16711936;
                    }
                    this.pointPaint.setColor(this.pointColor);
                }
                // isDrawPoint marks every drawn sample; otherwise isDrawLastPoint marks only the
                // final index.
                if (this.isDrawPoint) {
                    canvas.drawCircle(curX, curY, 7.0F, this.pointPaint);
                } else if (this.isDrawLastPoint && i >= size - 1) {
                    canvas.drawCircle(curX, curY, 7.0F, this.pointPaint);
                }
                // Shifts the window by one sample: the current point becomes the previous one, and
                // the next becomes the current one.
                prevY = curY;
                prevX = curX;
                curY = nextY;
                curX = nextX;
            }
            // The stops are fractions of the y range measured from oY upward. For a range 0 to 200
            // with yAreaMin 60 and yAreaMax 140, minRatio = 0.3 and maxRatio = 0.7, giving stops
            // 0.15, 0.5, 0.7375 and 0.85.
            if (this.isLineGradient) {
                int[] colors = {Color.parseColor("#4AAED0"), Color.parseColor("#00DC51"), Color.parseColor("#F86B70"),
                        Color.parseColor("#FA0109")};
                float minRatio = (this.yAreaMin - this.yAxisLableMinValue) / ((this.yAxisLableMaxValue - this.yAxisLableMinValue) * 1.0F);
                float maxRatio = (this.yAreaMax - this.yAxisLableMinValue) / ((this.yAxisLableMaxValue - this.yAxisLableMinValue) * 1.0F);
                this.linearGradient = new LinearGradient(0.0F, this.oY, 0.0F, this.oY - this.contentHeight, colors,
                        new float[]{minRatio / 2.0F, minRatio + (maxRatio - minRatio) / 2.0F, (1.0F - maxRatio) / 8.0F + maxRatio, maxRatio + (1.0F - maxRatio) / 2.0F},
                        Shader.TileMode.CLAMP);
                this.linePaint.setShader(this.linearGradient);
            } else {
                this.linePaint.setColor(this.fillColor);
            }
            // Drops to the baseline under the last drawn point and runs back under the first one
            // to close the fill region.
            this.fillPath.lineTo(this.lastX, this.oY);
            this.fillPath.lineTo(this.firstX, this.oY);
            this.lineFillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.path, this.linePaint);
            // The fill gradient runs from the top of the view down to oY; the null positions
            // spread fillColors evenly.
            this.fillGradient = new LinearGradient(this.firstX, 0.0F, this.firstX, this.oY, this.fillColors, null, Shader.TileMode.REPEAT);
            this.lineFillPaint.setShader(this.fillGradient);
            canvas.drawPath(this.fillPath, this.lineFillPaint);
            // Both paths are fields, so they must be emptied here or the next frame would append
            // to this one.
            this.fillPath.reset();
            this.path.reset();
        }
    }

    /**
     * Uses the same window walk as drawLine, without the spike and zero checks, scaled by
     * getExtralRawY and extralLine1ValueCount. Each sample's raw value is printed 5 px above it
     * with the paint's stroke narrowed to 1 px, then widened back to 2 px for the curve.
     */
    private void drawExtralLine1(Canvas canvas) {
        float curY = Float.NaN;
        if ((this.extralLine1 != null) && (this.extralLine1.size() != 0)) {
            int size = this.extralLine1.size();
            float curX = Float.NaN;
            float prevY = Float.NaN;
            float prevX = Float.NaN;
            for (int i = 0; i < size; i++) {
                if (Float.isNaN(curX)) {
                    if (getRawX((int) this.extralLine1.get(i).getX(), this.extralLine1ValueCount) < 0.0F) {
                        continue;
                    }
                    curX = getRawX((int) this.extralLine1.get(i).getX(), this.extralLine1ValueCount);
                    curY = getExtralRawY(this.extralLine1.get(i).getY());
                }
                if (Float.isNaN(prevX)) {
                    if (i > 0) {
                        if (getRawX((int) this.extralLine1.get(i - 1).getX(), this.extralLine1ValueCount) < 0.0F) {
                            continue;
                        }
                        prevX = getRawX((int) this.extralLine1.get(i - 1).getX(), this.extralLine1ValueCount);
                        prevY = getExtralRawY(this.extralLine1.get(i - 1).getY());
                    } else {
                        prevY = curY;
                        prevX = curX;
                    }
                }
                float nextX;
                float nextY;
                if (i < size - 1) {
                    if (getRawX((int) this.extralLine1.get(i + 1).getX(), this.extralLine1ValueCount) < 0.0F) {
                        continue;
                    }
                    nextX = getRawX((int) this.extralLine1.get(i + 1).getX(), this.extralLine1ValueCount);
                    nextY = getExtralRawY(this.extralLine1.get(i + 1).getY());
                } else {
                    nextY = curY;
                    nextX = curX;
                }
                // Only index 0 starts the path, so the curve is joined from the first sample on.
                if (i == 0) {
                    this.path.moveTo(curX, curY);
                } else {
                    this.path.cubicTo((prevX + curX) / 2.0F, prevY, (prevX + curX) / 2.0F, curY, curX, curY);
                }
                this.lineExtralPaint.setStrokeWidth(1.0F);
                canvas.drawText("" + this.extralLine1.get(i).getY(), curX, curY - 5.0F, this.lineExtralPaint);
                prevY = curY;
                prevX = curX;
                curY = nextY;
                curX = nextX;
            }
            this.lineExtralPaint.setStrokeWidth(2.0F);
            canvas.drawPath(this.path, this.lineExtralPaint);
            this.path.reset();
        }
    }

    /**
     * Finds the first sample within clickRadius px of maskX, draws a crosshair, a tip box and a
     * highlighted point for it, then returns. Example: with clickRadius 10 and maskX 305, a sample
     * at 298 matches (7 px) and one at 316 does not. With no match, a plain vertical line is drawn
     * at maskX.
     */
    private void drawMask(Canvas canvas) {
        if ((!Float.isNaN(this.maskX)) && !(this.maskX < this.oX) && !(this.maskX > this.oX + this.contentWidth)) {
            if ((this.line != null) && (this.line.size() > 0)) {
                this.count = this.line.size();
                for (int i = 0; i < this.count; i++) {
                    this.x = getRawX((int) this.line.get(i).getX(), this.valueCount);
                    this.cx = this.x;
                    if (Math.abs(this.x - this.maskX) < this.clickRadius) {
                        this.y = getRawY(this.line.get(i).getY());
                        // The vertical line stops at paddingTop + textBgHalfHeight / 6, 50 px with
                        // the defaults, just under the tip box.
                        canvas.drawLine(this.x, this.oY, this.x, this.paddingTop + this.textBgHalfHeight / 6, this.maskPaint);
                        canvas.drawLine(this.oX, this.y, this.oX + this.contentWidth, this.y, this.maskPaint);
                        this.textPaint.setColor(this.pointTextBgColor);
                        // keep the tip box inside the content area
                        if (this.oX + this.contentWidth < this.x + this.textBgHalfWidth) {
                            this.cx -= this.x + this.textBgHalfWidth - (this.oX + this.contentWidth);
                        } else if (this.oX > this.x - this.textBgHalfWidth) {
                            this.cx += this.oX - (this.x - this.textBgHalfWidth);
                        }
                        // The tip box is filled white from y 0 down to paddingTop +
                        // textBgHalfHeight / 2, 70 px with the defaults, and the tip text baseline
                        // sits at paddingTop inside it.
                        this.textPaint.setColor(Color.WHITE);
                        canvas.drawRoundRect(new RectF(this.cx - this.textBgHalfWidth / 2, 0.0F, this.cx + this.textBgHalfWidth / 2,
                                this.paddingTop + this.textBgHalfHeight / 2), 10.0F, 10.0F, this.textPaint);
                        this.textPaint.setColor(Color.BLACK);
                        // isShowTipTime prefixes the time from getTime. withSpeed values go
                        // through TimeUtils.formatDecimalTime and show no tip at all for 0. Other
                        // values show two decimals, except in integer mode with time, where they
                        // are cut to int.
                        if (this.valueTypeIsInt) {
                            if (this.isShowTipTime) {
                                if (this.dataType == DataType.withSpeed) {
                                    if (this.line.get(i).getY() != 0.0F) {
                                        canvas.drawText(getTime((int) this.line.get(i).getX()) + "  , " + TimeUtils.formatDecimalTime(this.line.get(i).getY())
                                                + " " + this.unit, this.cx, this.paddingTop, this.textTipPaint);
                                    }
                                } else {
                                    canvas.drawText(getTime((int) this.line.get(i).getX()) + "  , " + (int) this.line.get(i).getY()
                                            + " " + this.unit, this.cx, this.paddingTop, this.textTipPaint);
                                }
                            } else if (this.dataType == DataType.withSpeed) {
                                if (this.line.get(i).getY() != 0.0F) {
                                    canvas.drawText(TimeUtils.formatDecimalTime(this.line.get(i).getY()) + " " + this.unit, this.cx, this.paddingTop, this.textTipPaint);
                                }
                            } else {
                                canvas.drawText(this.decimalFormat.format(this.line.get(i).getY()) + " " + this.unit, this.cx, this.paddingTop,
                                        this.textTipPaint);
                            }
                        } else if (this.isShowTipTime) {
                            if (this.dataType == DataType.withSpeed) {
                                if (this.line.get(i).getY() != 0.0F) {
                                    canvas.drawText(getTime((int) this.line.get(i).getX()) + "  , " + TimeUtils.formatDecimalTime(this.line.get(i).getY()) + " "
                                            + this.unit, this.cx, this.paddingTop, this.textTipPaint);
                                }
                            } else {
                                canvas.drawText(getTime((int) this.line.get(i).getX()) + "  , "
                                        + this.decimalFormat.format(this.line.get(i).getY()) + " " + this.unit, this.cx, this.paddingTop,
                                        this.textTipPaint);
                            }
                        } else if (this.dataType == DataType.withSpeed) {
                            if (this.line.get(i).getY() != 0.0F) {
                                canvas.drawText(TimeUtils.formatDecimalTime(this.line.get(i).getY()) + " " + this.unit, this.cx, this.paddingTop, this.textTipPaint);
                            }
                        } else {
                            canvas.drawText(this.decimalFormat.format(this.line.get(i).getY()) + " " + this.unit, this.cx, this.paddingTop,
                                    this.textTipPaint);
                        }
                        // Draws the matched sample with a larger dot in pointClickColor, then puts
                        // pointColor back for later draws.
                        this.pointPaint.setColor(this.pointClickColor);
                        canvas.drawCircle(this.x, this.y, 10.0F, this.pointPaint);
                        this.pointPaint.setColor(this.pointColor);
                        return;
                    }
                }
            }
            // Reached when no sample is close enough, such as between widely spaced samples.
            canvas.drawLine(this.maskX, this.oY, this.maskX, this.paddingTop, this.maskPaint);
        }
    }

    /**
     * Each AreaLine gets a dashed line across the content area in its own colour, with its value
     * cut to an int and centred in the right padding. The text paint keeps the last line's colour
     * afterwards.
     */
    private void drawAreaLine(Canvas canvas) {
        if ((this.areaLines != null) && (this.areaLines.size() > 0)) {
            int i = 0;
            while (i < this.areaLines.size()) {
                this.areaPaint.setColor(this.areaLines.get(i).getColor());
                this.y = getRawY(this.areaLines.get(i).getValue());
                canvas.drawLine(this.oX, this.y, this.oX + this.contentWidth, this.y, this.areaPaint);
                this.textPaint.setColor(this.areaLines.get(i).getColor());
                canvas.drawText("" + (int) this.areaLines.get(i).getValue(), this.oX + this.contentWidth + this.paddingRight / 2, this.y + 15.0F, this.textPaint);
                i += 1;
            }
        }
    }

    /**
     * An average outside the y range is not drawn, so the line never leaves the plot area.
     */
    private void drawAverageLine(Canvas canvas) {
        if ((this.average < this.yAxisLableMinValue) || (this.average > this.yAxisLableMaxValue)) {
            return;
        }
        this.areaPaint.setColor(this.averageLineColor);
        this.y = getRawY(this.average);
        canvas.drawLine(this.oX, this.y, this.oX + this.contentWidth, this.y, this.areaPaint);
    }

    /**
     * Only empties the sample list. The y range, the labels and valueCount stay as they were, and
     * no redraw is requested.
     */
    public void clear() {
        if ((this.line != null) && (this.line.size() > 0)) {
            this.line.clear();
        }
    }

    /**
     * Linear map of the second series' range onto contentHeight. For a range 0 to 100,
     * contentHeight 500 and oY 560, the value 25 gives 560 - 125 = 435, or 125 when isExtralTurned
     * is set.
     */
    private float getExtralRawY(float value) {
        if (this.extralLine1MinValue == this.extralLine1MaxValue) {
            return 0.0F;
        }
        if (this.isExtralTurned) {
            return (value - this.extralLine1MinValue) * this.contentHeight / (this.extralLine1MaxValue - this.extralLine1MinValue);
        }
        return this.oY - (value - this.extralLine1MinValue) * this.contentHeight / (this.extralLine1MaxValue - this.extralLine1MinValue);
    }

    /**
     * Example: oX 60, contentWidth 800 and total 4 place index 3 at 60 + 600 = 660 before xOffset.
     * contentWidth * index is an int product, divided as float. A total of 0 maps everything to 0.
     */
    private float getRawX(int index, int total) {
        if (total == 0) {
            return 0.0F;
        }
        return this.oX + this.contentWidth * index / (total * 1.0F) + this.xOffset;
    }

    /**
     * The label text is parsed as "h:m", or as plain minutes, or as absolute "m:s" from the
     * minute-second setter, and converted to seconds from the range start. For
     * example, "1:30" is 5400 s, which over a 7200 s range and 800 px width gives 600 px past oX.
     * Labels must be integer text, or parseInt throws. The x range must not be empty.
     */
    private float getRawXLable(int index, int lastIndex) {
        int seconds = 0;
        // A single label has no span to divide, so it sits at x 0.
        if (lastIndex == 0) {
            return 0.0F;
        }
        if (this.xLables[index].contains(":")) {
            String[] parts = this.xLables[index].split(":");
            if (parts.length == 2 && this.isMinuteSecondLable) {
                seconds = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) - this.xAxisLableMinValue;
            } else if (parts.length == 2) {
                seconds = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60;
            }
        } else {
            seconds = Integer.parseInt(this.xLables[index]) * 60;
        }
        // Adding oX and xOffset keeps the labels aligned with the curve while it is zoomed or
        // panned.
        return seconds * this.contentWidth / ((this.xAxisLableMaxValue - this.xAxisLableMinValue) * 1.0F) + this.oX + this.xOffset;
    }

    /**
     * Example: range 0 to 100, contentHeight 520 and oY 560 map 50 to 560 - 260 = 300. With
     * isTurned set, 50 maps to 260, measured from the top, while exactly 0 is pinned to oY. An
     * empty range maps every value to the top, 0.
     */
    private float getRawY(float value) {
        if (this.yAxisLableMinValue == this.yAxisLableMaxValue) {
            return 0.0F;
        }
        if (this.isTurned) {
            if (value == 0.0F) {
                return this.oY;
            }
            return (value - this.yAxisLableMinValue) * this.contentHeight / (this.yAxisLableMaxValue - this.yAxisLableMinValue);
        }
        return this.oY - (value - this.yAxisLableMinValue) * this.contentHeight / (this.yAxisLableMaxValue - this.yAxisLableMinValue);
    }

    public void setAutoMeasure(boolean isAutoMeasure) {
        this.isAutoMeasure = isAutoMeasure;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDrawGrid(boolean isDrawGrid) {
        this.isDrawGrid = isDrawGrid;
    }

    public void setListenLongPressEvent(boolean isListenLongPressEvent) {
        this.isListenLongPressEvent = isListenLongPressEvent;
    }

    public void setOffsetXValue(int offsetXValue) {
        this.offsetXValue = offsetXValue;
    }

    public void setXAxisFormat(int xAxisFormat) {
        this.xAxisFormat = xAxisFormat;
    }

    public void setAverageLineColor(int averageLineColor) {
        this.averageLineColor = averageLineColor;
    }

    public void setAverage(float average) {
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

    /**
     * Passing true leaves xLableHeight as it is, so once zeroed the band stays zero. The origin
     * only moves at the next onMeasure.
     */
    public void setDrawXLable(boolean isDrawXLable) {
        if (!isDrawXLable) {
            this.xLableHeight = 0;
        }
        this.isDrawXLable = isDrawXLable;
    }

    /**
     * Same rule as setDrawXLable: a zeroed yLableWidth stays zero, and oX changes only at the next
     * measure.
     */
    public void setDrawYLable(boolean isDrawYLable) {
        if (!isDrawYLable) {
            this.yLableWidth = 0;
        }
        this.isDrawYLable = isDrawYLable;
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

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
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

    public void setDrawYAreaLine(boolean isDrawYAreaLine) {
        this.isDrawYAreaLine = isDrawYAreaLine;
    }

    public void setShowPointColorByArea(boolean showPointColorByArea) {
        this.showPointColorByArea = showPointColorByArea;
    }

    /**
     * Takes an int while the field is a float, so thresholds set here are whole values.
     */
    public void setYAreaMax(int yAreaMax) {
        this.yAreaMax = yAreaMax;
    }

    public void setYAreaMin(int yAreaMin) {
        this.yAreaMin = yAreaMin;
    }

    public void setRotateXLable(boolean isRotateXLable) {
        this.isRotateXLable = isRotateXLable;
    }

    /**
     * The range is in seconds and feeds getTime and getRawXLable. Setting labels here turns off
     * minute-second parsing, and an unset format becomes AXIS_FORMAT_X_TIME. A null array throws
     * on length.
     */
    public void setXLables(String[] xLables, int xAxisLableMinValue, int xAxisLableMaxValue) {
        this.xLables = xLables;
        this.isMinuteSecondLable = false;
        if (this.xAxisFormat == AXIS_FORMAT_NOT_SET) {
            this.xAxisFormat = AXIS_FORMAT_X_TIME;
        }
        this.xLablesCount = xLables.length;
        this.xAxisLableMinValue = xAxisLableMinValue;
        this.xAxisLableMaxValue = xAxisLableMaxValue;
        invalidate();
    }

    /**
     * Builds labels as offsets from the start time, in minutes or "h:m". Example: 8:00:00 to
     * 10:00:00 with 5 labels gives 7200 s, a step of ceil(7200 / 60 / 4) = 30 min, and labels "0",
     * "30", "1:0", "1:30", "2:0". getRawXLable turns these offsets back into seconds.
     */
    public void setXLableForMinuteFormat(int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond, int xLablesCount) {
        if (xLablesCount > 1) {
            if (this.xAxisFormat == AXIS_FORMAT_NOT_SET) {
                this.xAxisFormat = AXIS_FORMAT_X_MINUTE;
            }
            this.xAxisLableMinValue = (startHour * 60 * 60 + startMinute * 60 + startSecond);
            // Only the hours are compared: an earlier end hour is read as next day and gets 86400
            // s added.
            if (startHour <= endHour) {
                this.xAxisLableMaxValue = (endHour * 60 * 60 + endMinute * 60 + endSecond);
            } else {
                // end time lies on the next day
                this.xAxisLableMaxValue = (endHour * 60 * 60 + endMinute * 60 + endSecond + 86400);
            }
            this.xLablesCount = xLablesCount;
            this.xLables = new String[xLablesCount];
            this.isMinuteSecondLable = false;
            int stepMinutes = (int) Math.ceil((this.xAxisLableMaxValue - this.xAxisLableMinValue) / 60.0F / ((xLablesCount - 1) * 1.0F));
            for (int i = 0; i < xLablesCount; i++) {
                int minutes = i * stepMinutes;
                if (minutes / 60 > 0) {
                    this.xLables[i] = (minutes / 60 + ":" + minutes % 60);
                } else {
                    this.xLables[i] = ("" + minutes % 60);
                }
                // Logs each computed label at error level under the CurveView tag.
                Log.e("CurveView", "计算的 X 坐标值 i = " + i + "    xLables[" + i + "]=" + this.xLables[i]);
            }
            invalidate();
        }
    }

    /**
     * Labels are absolute "m:s" times from the range start, and getRawXLable subtracts the minimum
     * again. Example: 0 to 300 s with 4 labels gives a step of 100 and labels "0:0", "1:40",
     * "3:20", "5:0".
     */
    public void setXLableForMinuteSecondFormat(int xAxisLableMinValue, int xAxisLableMaxValue, int xLablesCount) {
        if (xLablesCount > 1) {
            if (this.xAxisFormat == AXIS_FORMAT_NOT_SET) {
                this.xAxisFormat = AXIS_FORMAT_X_MINUTE;
            }
            this.xAxisLableMinValue = xAxisLableMinValue;
            this.xAxisLableMaxValue = xAxisLableMaxValue;
            this.xLablesCount = xLablesCount;
            this.xLables = new String[xLablesCount];
            this.isMinuteSecondLable = true;
            int step = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / ((xLablesCount - 1) * 1.0F));
            int i = 0;
            while (i < xLablesCount) {
                this.xLables[i] = ((i * step + this.xAxisLableMinValue) / 60 + ":" + (i * step + this.xAxisLableMinValue) % 60);
                i += 1;
            }
            invalidate();
        }
    }

    /**
     * Widens the stored range to include every value, and adds 1 if the range is flat. The int
     * step and the int labels can leave the top label above the data. Example: values 3 to 17 with
     * 4 labels give ceil(14 / 3) = 5 and labels 3, 8, 13, 18.
     */
    public void setLineData(List<Float> values, int yLablesCount) {
        if (yLablesCount <= 1) {
            return;
        }
        this.yLablesCount = yLablesCount;
        this.line = new ArrayList<>();
        this.valueCount = values.size();
        int i = 0;
        while (i < this.valueCount) {
            this.tempY = values.get(i).floatValue();
            if (this.tempY > this.yAxisLableMaxValue) {
                this.yAxisLableMaxValue = this.tempY;
            }
            if (this.tempY < this.yAxisLableMinValue) {
                this.yAxisLableMinValue = this.tempY;
            }
            this.line.add(new Point(i, this.tempY));
            i += 1;
        }
        if (this.yAxisLableMinValue == this.yAxisLableMaxValue) {
            this.yAxisLableMaxValue = (this.yAxisLableMinValue + 1.0F);
        }
        this.yLables = new float[yLablesCount];
        this.perAddY = ((int) Math.ceil((this.yAxisLableMaxValue - this.yAxisLableMinValue) / (yLablesCount - 1)));
        i = 0;
        while (i < yLablesCount) {
            this.yLables[i] = ((int) (this.yAxisLableMinValue + i * this.perAddY));
            i += 1;
        }
        invalidate();
    }

    /**
     * Keeps a 5-unit margin beyond the samples that lie strictly within the limits, then plots
     * only the samples inside the margin. Example on a fresh view: values 20 and 30 with limits 0
     * and 100 give a range of 15 to 35, and both are kept. A value of 150 neither widens the range
     * nor gets plotted.
     */
    public void setLineDataAutoMeasureTopBottom(List<Float> values, float upperLimit, float lowerLimit, int yLablesCount) {
        if (yLablesCount <= 1) {
            return;
        }
        this.valueCount = values.size();
        int i = 0;
        while (i < this.valueCount) {
            this.tempY = values.get(i).floatValue();
            if ((this.tempY > this.yAxisLableMaxValue - 5.0F) && (this.tempY < upperLimit)) {
                this.yAxisLableMaxValue = (this.tempY + 5.0F);
            }
            if ((this.tempY < this.yAxisLableMinValue + 5.0F) && (this.tempY > lowerLimit)) {
                this.yAxisLableMinValue = (this.tempY - 5.0F);
            }
            i += 1;
        }
        // A flat range would make getRawY return 0 for every value, so it is opened by 5.
        if (this.yAxisLableMinValue == this.yAxisLableMaxValue) {
            this.yAxisLableMaxValue = (this.yAxisLableMinValue + 5.0F);
        }
        this.yLablesCount = yLablesCount;
        this.line = new ArrayList<>();
        i = 0;
        while (i < this.valueCount) {
            if (!(values.get(i).floatValue() > this.yAxisLableMaxValue - 5.0F) && !(values.get(i).floatValue() < this.yAxisLableMinValue + 5.0F)) {
                this.line.add(new Point(i, values.get(i).floatValue()));
            }
            i += 1;
        }
        this.yLables = new float[yLablesCount];
        this.perAddY = ((float) Math.ceil((this.yAxisLableMaxValue - this.yAxisLableMinValue) / (yLablesCount - 1)));
        i = 0;
        while (i < yLablesCount) {
            this.yLables[i] = (this.yAxisLableMinValue + i * this.perAddY);
            i += 1;
        }
        invalidate();
    }

    /**
     * The caller fixes the range, and samples outside it are left out while keeping their indices.
     * Example: 0 to 100 with 6 labels gives a step of ceil(100 / 5) = 20 and labels 0, 20, 40, 60,
     * 80, 100.
     */
    public void setLineData(List<Float> values, float yAxisLableMaxValue, float yAxisLableMinValue, int yLablesCount) {
        if (yLablesCount <= 1) {
            return;
        }
        this.yAxisLableMaxValue = yAxisLableMaxValue;
        this.yAxisLableMinValue = yAxisLableMinValue;
        this.yLablesCount = yLablesCount;
        this.line = new ArrayList<>();
        this.valueCount = values.size();
        int i = 0;
        while (i < this.valueCount) {
            if (!(values.get(i).floatValue() > this.yAxisLableMaxValue) && !(values.get(i).floatValue() < this.yAxisLableMinValue)) {
                this.line.add(new Point(i, values.get(i).floatValue()));
            }
            i += 1;
        }
        this.yLables = new float[yLablesCount];
        this.perAddY = ((int) Math.ceil((this.yAxisLableMaxValue - this.yAxisLableMinValue) / (yLablesCount - 1)));
        i = 0;
        while (i < yLablesCount) {
            this.yLables[i] = (this.yAxisLableMinValue + i * this.perAddY);
            i += 1;
        }
        invalidate();
    }

    /**
     * A null or empty list removes the second series without a redraw. Equal max and min make
     * getExtralRawY return 0, so every point lands at the top.
     */
    public void addExtralLinelData(List<Float> values, float extralLine1MaxValue, float extralLine1MinValue) {
        if ((values == null) || (values.size() < 1)) {
            this.extralLine1 = null;
            return;
        }
        this.extralLine1MaxValue = extralLine1MaxValue;
        this.extralLine1MinValue = extralLine1MinValue;
        this.extralLine1 = new ArrayList<>();
        this.extralLine1ValueCount = values.size();
        int i = 0;
        while (i < this.extralLine1ValueCount) {
            this.extralLine1.add(new Point(i, values.get(i).floatValue()));
            i += 1;
        }
        invalidate();
    }

    public void setHorizontalLines(List<AreaLine> areaLines) {
        this.areaLines = areaLines;
        invalidate();
    }

    /**
     * Returns super.onTouchEvent whatever happens here. Two pointers mean pinch zoom. One pointer
     * means: down places the marker, checks for a double tap and schedules the long-press check;
     * up cancels it; move drags the marker during a long press or pans the zoomed curve.
     */
    public boolean touchPointEvent(MotionEvent event) {
        this.lastEvent = event;
        this.pCount = event.getPointerCount();
        if (this.pCount == 2) {
            // The finger distance at the second pointer down becomes the pinch baseline.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                this.tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
                this.ty = Math.abs((int) event.getY(0) - (int) event.getY(1));
                this.nLenStart = Math.sqrt((double) this.tx * this.tx + (double) this.ty * this.ty);
            } else if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) && (System.currentTimeMillis() - this.lastMoveTime > 30L)) {
                this.lastMoveTime = System.currentTimeMillis();
                this.tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
                this.ty = Math.abs((int) event.getY(0) - (int) event.getY(1));
                this.nLenEnd = Math.sqrt((double) this.tx * this.tx + (double) this.ty * this.ty);
                // pinch: zoom in when the fingers spread, out when they close
                if (Math.abs(this.nLenEnd - this.nLenStart) > 20.0D) {
                    if (this.nLenEnd > this.nLenStart) {
                        zoom();
                    } else {
                        narrow();
                    }
                    this.nLenStart = this.nLenEnd;
                }
            }
        } else if (this.pCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.isLongPress = false;
                    this.maskX = event.getX();
                    invalidate();
                    this.preX = event.getX();
                    this.checkLongPress = true;
                    this.lastDownX = event.getX();
                    this.lastDownY = event.getY();
                    this.lastDownTime = System.currentTimeMillis();
                    if (this.mPreviousUpEvent != null && this.mCurrentDownEvent != null
                            && isConsideredDoubleTap(this.mCurrentDownEvent, this.mPreviousUpEvent, event)) {
                        // The first double tap resets the zoom and sets zoomLevel to 0. A second
                        // one with the view still reset sends the exit broadcast.
                        if ((this.zoomLevel == 0) && (this.xOffset == 0.0F)) {
                            sendExitBroadcast();
                        } else {
                            reset();
                        }
                    }
                    // Copies the event, because the framework reuses MotionEvent objects after
                    // delivery.
                    this.mCurrentDownEvent = MotionEvent.obtain(event);
                    // After 300 ms, compares the latest event position with the down position,
                    // within longPressDistance. A match turns on long-press mode and moves the
                    // marker there.
                    this.longPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CurveFillColorView.this.isLongPressed(CurveFillColorView.this.lastDownX, CurveFillColorView.this.lastDownY, CurveFillColorView.this.lastEvent.getX(), CurveFillColorView.this.lastEvent.getY(), CurveFillColorView.this.lastDownTime, System.currentTimeMillis())) {
                                CurveFillColorView.this.isLongPress = true;
                                CurveFillColorView.this.maskX = CurveFillColorView.this.lastEvent.getX();
                                CurveFillColorView.this.invalidate();
                            } else {
                                CurveFillColorView.this.isLongPress = false;
                            }
                        }
                    }, 300L);
                    break;
                case MotionEvent.ACTION_UP:
                    // Removes every queued callback on the handler, so a release before 300 ms
                    // never becomes a long press.
                    this.longPressHandler.removeCallbacksAndMessages(null);
                    this.isLongPress = false;
                    invalidate();
                    this.mPreviousUpEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement within 10 px during the first 300 ms counts as jitter and is
                    // ignored.
                    if ((Math.abs(event.getX() - this.lastDownX) <= 10.0F) && (Math.abs(event.getY() - this.lastDownY) <= 10.0F)
                            && (System.currentTimeMillis() - this.lastDownTime < 300L)) {
                        break;
                    }
                    if (this.isLongPress) {
                        this.maskX = event.getX();
                        if (System.currentTimeMillis() - this.lastMoveTime > 30L) {
                            this.lastMoveTime = System.currentTimeMillis();
                            invalidate();
                        }
                        break;
                    }
                    // Pans only while zoomed, in 100 px steps once the finger has moved 30 px
                    // since preX. Example: originContentWidth 955 zoomed to 1355 lets xOffset go
                    // from 0 down to -400, where -400 + 1355 = 955 stops it.
                    if (!(Math.abs(this.preX - event.getX()) < 30.0F) && (this.originContentWidth != this.contentWidth)) {
                        if (this.preX < event.getX()) {
                            if (this.xOffset >= 0.0F) {
                                break;
                            }
                            this.xOffset += 100.0F;
                            invalidate();
                        } else if (this.preX > event.getX()) {
                            if (this.xOffset + this.contentWidth <= this.originContentWidth) {
                                break;
                            }
                            this.xOffset -= 100.0F;
                            invalidate();
                        }
                        // preX advances only after a pan step, so slow drags add up until they
                        // pass 30 px.
                        this.preX = event.getX();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A lighter handler that only places and drags the marker. Its jitter test reads lastDownX,
     * lastDownY and lastDownTime, which only touchPointEvent sets.
     */
    public boolean touchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.maskX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if ((Math.abs(event.getX() - this.lastDownX) <= 10.0F) && (Math.abs(event.getY() - this.lastDownY) <= 10.0F)
                        && (System.currentTimeMillis() - this.lastDownTime < 1000L)) {
                    break;
                }
                this.maskX = event.getX();
                if (System.currentTimeMillis() - this.lastMoveTime > 30L) {
                    this.lastMoveTime = System.currentTimeMillis();
                    invalidate();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sent through the application object held in SJJLApplication.application, so it reaches
     * receivers registered anywhere in the app.
     */
    protected void sendExitBroadcast() {
        SJJLApplication.application.sendBroadcast(new Intent("com.melrotro.android.vibyte.ui.View.CurveView"));
    }

    /**
     * A second down within 200 ms of the previous up and less than 100 px from it, compared as a
     * squared distance under 10000, counts as a double tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        boolean isDoubleTap = false;
        if (secondDown.getEventTime() - firstUp.getEventTime() <= 200L) {
            int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
            int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
            if (deltaX * deltaX + deltaY * deltaY < 10000) {
                isDoubleTap = true;
            }
        }
        return isDoubleTap;
    }

    /**
     * Both axes must stay within longPressDistance and at least 300 ms must have passed. Each call
     * also clears checkLongPress.
     */
    private boolean isLongPressed(float downX, float downY, float currentX, float currentY, long downTime, long currentTime) {
        this.checkLongPress = false;
        return (Math.abs(currentX - downX) <= this.longPressDistance) && (Math.abs(currentY - downY) <= this.longPressDistance) && (currentTime - downTime >= 300L);
    }

    /**
     * Lets other code drive the marker position, redrawing at most once every 30 ms.
     */
    public void onMoveEvent(float maskX, float y) {
        this.maskX = maskX;
        if (System.currentTimeMillis() - this.lastMoveTime > 30L) {
            this.lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Uses a 300 ms throttle, so a second down soon after a redraw moves maskX without redrawing.
     */
    public void onDownEvent(float maskX) {
        this.maskX = maskX;
        if (System.currentTimeMillis() - this.lastMoveTime > 300L) {
            this.lastMoveTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Each step adds 200 px to contentWidth and leaves xOffset as it is, so the curve grows to the
     * right of its current pan.
     */
    public void zoom() {
        if (this.zoomLevel >= 200.0F) {
            return;
        }
        this.zoomLevel += 1;
        this.contentWidth = ((int) (this.contentWidth + 200.0F));
        invalidate();
    }

    /**
     * At level 1 or below it only clears the pan. Otherwise it removes 200 px and moves xOffset
     * back by 200 when the result stays at or below 0, e.g. -300 becomes -100 and -100 stays.
     */
    public void narrow() {
        if (this.zoomLevel <= 1) {
            this.xOffset = 0.0F;
            return;
        }
        this.zoomLevel -= 1;
        this.contentWidth = ((int) (this.contentWidth - 200.0F));
        if (this.xOffset + 200.0F <= 0.0F) {
            this.xOffset += 200.0F;
        }
        invalidate();
    }

    /**
     * Restores the measured width and clears the pan. Level 0 marks the view as reset for the
     * double-tap exit check.
     */
    private void reset() {
        this.contentWidth = this.originContentWidth;
        this.xOffset = 0.0F;
        this.zoomLevel = 0;
        invalidate();
    }

    /**
     * Interpolates a sample index across the x range using valueCount. Example for
     * AXIS_FORMAT_X_TIME: min 28800, max 36000, 120 values and index 30 give 28800 + 7200 x 30 /
     * 120 = 30600, so "8:30:00". Times past 86400 lose one day.
     */
    private String getTime(int index) {
        if (this.valueCount == 0) {
            return "";
        }
        if (this.xAxisFormat == AXIS_FORMAT_X_TIME) {
            this.second = (this.xAxisLableMinValue + (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.valueCount);
            if (this.second > 86400) {
                this.second -= 86400;
            }
            this.hour = (this.second / 3600);
            this.minute = (this.second % 3600 / 60);
            this.second = (this.second % 3600 % 60);
            this.hour = this.hour < 0 ? 0 : this.hour;
            this.minute = this.minute < 0 ? 0 : this.minute;
            this.second = this.second >= 0 ? this.second : 0;
            return this.hour + ":"
                    + (this.minute < 10 ? "0" + this.minute : String.valueOf(this.minute)) + ":"
                    + (this.second < 10 ? "0" + this.second : String.valueOf(this.second));
        }
        // Absolute minutes and seconds from the range start, followed by the minute and second
        // characters.
        if (this.xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            this.second = (this.xAxisLableMinValue + (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.valueCount);
            this.minute = (this.second / 60);
            this.second %= 60;
            this.minute = this.minute < 0 ? 0 : this.minute;
            this.second = this.second >= 0 ? this.second : 0;
            return (this.minute > 9 ? String.valueOf(this.minute) : "0" + this.minute) + "分"
                    + (this.second > 9 ? String.valueOf(this.second) : "0" + this.second) + "秒";
        }
        // Offset from the range start only, without the minimum; the hour part is dropped when it
        // is 0.
        if (this.xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            this.second = ((this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.valueCount);
            this.hour = (this.second / 3600);
            this.minute = (this.second % 3600 / 60);
            this.second = (this.second % 3600 % 60);
            return (this.hour == 0 ? "" : this.hour + ":")
                    + (this.minute > 9 ? String.valueOf(this.minute) : "0" + this.minute) + ":"
                    + (this.second > 9 ? String.valueOf(this.second) : "0" + this.second);
        }
        // Any other format gives the raw offset in seconds, floored at 0.
        this.second = ((this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.valueCount);
        this.second = this.second >= 0 ? this.second : 0;
        return "" + this.second;
    }

    /**
     * Same mapping as getTime, but divides by the second series' count so its indices span the
     * same x range.
     */
    private String getExtralLine1Time(int index) {
        if (this.extralLine1ValueCount == 0) {
            return "";
        }
        if (this.xAxisFormat == AXIS_FORMAT_X_TIME) {
            this.second = (this.xAxisLableMinValue + (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.extralLine1ValueCount);
            if (this.second > 86400) {
                this.second -= 86400;
            }
            this.hour = (this.second / 3600);
            this.minute = (this.second % 3600 / 60);
            this.second = (this.second % 3600 % 60);
            this.hour = this.hour < 0 ? 0 : this.hour;
            this.minute = this.minute < 0 ? 0 : this.minute;
            this.second = this.second >= 0 ? this.second : 0;
            return this.hour + ":"
                    + (this.minute < 10 ? "0" + this.minute : String.valueOf(this.minute)) + ":"
                    + (this.second < 10 ? "0" + this.second : String.valueOf(this.second));
        }
        if (this.xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            this.second = (this.xAxisLableMinValue + (this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.extralLine1ValueCount);
            this.minute = (this.second / 60);
            this.second %= 60;
            this.minute = this.minute < 0 ? 0 : this.minute;
            this.second = this.second >= 0 ? this.second : 0;
            return (this.minute > 9 ? String.valueOf(this.minute) : "0" + this.minute) + "分"
                    + (this.second > 9 ? String.valueOf(this.second) : "0" + this.second) + "秒";
        }
        if (this.xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            this.second = ((this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.extralLine1ValueCount);
            this.hour = (this.second / 3600);
            this.minute = (this.second % 3600 / 60);
            this.second = (this.second % 3600 % 60);
            return (this.hour == 0 ? "" : this.hour + ":")
                    + (this.minute > 9 ? String.valueOf(this.minute) : "0" + this.minute) + ":"
                    + (this.second > 9 ? String.valueOf(this.second) : "0" + this.second);
        }
        this.second = ((this.xAxisLableMaxValue - this.xAxisLableMinValue) * index / this.extralLine1ValueCount);
        this.second = this.second >= 0 ? this.second : 0;
        return "" + this.second;
    }

    /**
     * Formats a second count as h:mm:ss, taking off one day first, e.g. 90061 becomes 3661 and
     * then "1:01:01".
     */
    private String getTimeBySecond(int totalSeconds) {
        int seconds = 0;
        if (totalSeconds > 86400) {
            totalSeconds -= 86400;
        }
        this.hour = (totalSeconds / 3600);
        this.minute = (totalSeconds % 3600 / 60);
        int remainder = totalSeconds % 3600 % 60;
        this.hour = this.hour < 0 ? 0 : this.hour;
        this.minute = this.minute < 0 ? 0 : this.minute;
        if (remainder >= 0) {
            seconds = remainder;
        }
        return this.hour + ":"
                + (this.minute < 10 ? "0" + this.minute : String.valueOf(this.minute)) + ":"
                + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    /**
     * Only other and withSpeed are tested, so stepN and speed behave the same in drawLine and
     * drawMask.
     */
    public static enum DataType {
        withSpeed, stepN, speed, other;
    }

    /**
     * x holds the sample index as a float, and the drawing code casts it back to int.
     */
    private class Point {
        private float xValue = 0.0F;
        private float yValue = 0.0F;

        public Point(float xValue, float yValue) {
            this.xValue = xValue;
            this.yValue = yValue;
        }

        public float getX() {
            return this.xValue;
        }

        public float getY() {
            return this.yValue;
        }
    }
}
