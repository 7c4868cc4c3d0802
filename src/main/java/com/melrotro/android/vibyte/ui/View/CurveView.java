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
import android.view.MotionEvent;
import android.view.View;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CurveView extends View {
    /**
     * Action of the Intent sent by sendExitBroadcast, which happens on a double tap while
     * zoomLevel is 0 and xOffset is 0.
     */
    public static final String VIEW_EXIT = "com.melrotro.android.vibyte.ui.View.CurveView";
    final        String        TAG                        = "CurveView";
    /**
     * Gives at least one integer digit and exactly two fraction digits, e.g. 3.14159 becomes
     * "3.14"; used for the tooltip value when no time is shown and for the extra line's average
     * label.
     */
    final        DecimalFormat decimalFormat              = new DecimalFormat("##0.00");
    final        int           newAdd                     = 5;        // 自动测量Y轴范围时上下增加的余量
    final        int           LONG_PRESS_TIME            = 300;      // 长按时长定义
    /**
     * Set in onMeasure to originContentWidth / 25, e.g. 38 px for a 955 px plot; isLongPressed
     * rejects a press that moved further than this on either axis.
     */
    int          longPressDistance                        = 0;        // 长按时移动不能超过的距离
    /**
     * Pixels added to or removed from contentWidth by each zoom or narrow step, and the amount
     * narrow shifts xOffset back.
     */
    final        float         MOVE_X_ADD                 = 200f;     // 每次x放大或缩小的值
    final        float         MOVE_MAX_LEVEL             = 200f;     // 最大放大级别
    int          mWidth                                   = 0;        // 画布宽度
    int          mHeight                                  = 0;        // 画布高度
    /**
     * Grows with zoom and shrinks with narrow, so getRawX spreads the same points over a wider
     * span; onMeasure resets it to the unzoomed width.
     */
    int          contentWidth                             = 0;        // 内容区域宽度
    /**
     * Unzoomed plot width from the last onMeasure; reset restores contentWidth to it, panning
     * compares against it, and the right-hand extra axis is placed at oX plus this width.
     */
    int          originContentWidth                       = 0;        //  原始内容区域宽度
    int          contentHeight                            = 0;        // 内容区域高度
    /**
     * Pixel X of the Y axis; every plotted X starts from here.
     */
    int          oX                                       = 0;        // 原点X
    /**
     * Pixel Y of the X axis, the bottom of the plot area; screen Y grows downward, so larger
     * values get smaller pixel Y in getRawY.
     */
    int          oY                                       = 0;        // 原点Y
    int          xLableHeight                             = 40;       // X轴刻度高度
    int          yLableWidth                              = 60;       // Y轴刻度宽度
    int          xLablesCount                             = 4;        // X轴刻度条数
    int          yLablesCount                             = 4;        // Y轴刻度条数
    /**
     * NaN means no mask; the touch handlers set it to a finger X, and drawMask ignores values
     * outside the plot.
     */
    float        maskX                                    = Float.NaN; // 遮罩点X 值
    /**
     * Size of the list passed to the last main data call, used as the divisor in getRawX; clipping
     * variants may keep fewer points than this, but each point keeps its original index, so gaps
     * stay in place.
     */
    int          valueCount                               = 0;        // 值点数量
    int          extralLine1ValueCount                    = 0;        // 额外曲线1值点数量
    /**
     * Each Point stores its index in the input list as X and the value as Y; drawing code casts
     * the X back to int.
     */
    List<Point>  line;                                                // 主曲线数据点列表
    List<Point>  extralLine1;                                         // 额外曲线1数据点列表
    /**
     * Shared by drawLine and drawExtralLine1; each resets it after drawing so the next one starts
     * empty.
     */
    private Path path                                     = new Path();
    List<AreaLine> areaLines;               // 水平区域线列表
    String[]       xLables;                 // x轴刻度文字
    float[]        yLables;                 // y轴刻度文字
    float[]        yExtralLables;           // 额外曲线1y轴刻度文字
    /**
     * Starts at 1; reset sets it to 0, and zoom uses max(zoomLevel, 1) + 1, so the first zoom
     * after a reset goes to 2. A double tap while at 0 with no offset sends the exit broadcast, so
     * a double tap before any reset resets instead.
     */
    int       zoomLevel                                = 1;        // 放大缩小级别，初始放大1倍
    /**
     * Added to every computed X; panning and narrow keep it at zero or a negative multiple of 100,
     * which shifts the plot left.
     */
    float            xOffset                                  = 0;        // x轴偏移量
    boolean          isLongPress                              = false;
    /**
     * Created with the no-argument constructor, so the long-press check runs on the looper of the
     * thread that built the view; ACTION_UP clears every pending callback on it.
     */
    Handler          longPressHandler                         = new Handler();
    private Paint    axisPaint, linePaint, lineExtralPaint, textPaint, axisTextPaint, textTipPaint, areaPaint, maskPaint, pointPaint,
            lableLinePaint, whitePaint;
    private float    lineWidth                                = 2f;
    public  int      pointRadius                              = 7;        // 线转折点宽度
    public  boolean  valueTypeIsInt                           = true;     //值是否为整数
    public  boolean  checkErrorPoint                          = false;    //是否检测错误点
    public  boolean  isTurned                                 = false;    // Y值是否取反
    public  boolean  isExtralTurned                           = false;    // 额外线Y值是否取反
    public  boolean  isShowTipTime                            = true;     // 提示时显示时间
    public  boolean  isDrawGrid                               = false;    // 是否画刻度线
    public  int      offsetXValue                             = 0;        // Y轴显示向X轴偏移值dp
    public  int      leftYLableMaskColor                      = Color.WHITE;    // 左侧Y值刻度的遮挡颜色
    public  int      lineColor                                = Color.parseColor("#0cd4a2");      // 线颜色
    public  boolean  isListenLongPressEvent                   = false;    // 是否监听了长按事件，如果监听，在画遮罩时必须长按
    public  int      axisColor                                = Color.GRAY;       // 轴线颜色
    public  int      averageLineColor                         = Color.parseColor("#aafd7804");    // 平均值线颜色
    public  float    extralLine1Avg                           = 0;        // 额外线段1平均值
    public  int      extralLine1AvgColor                      = Color.parseColor("#aaA469D9");    // 额外线段1平均值线颜色
    int paddingTop     = 40;  // 顶部空白高度
    int paddingLeft    = 0; // 左侧空白宽度
    int paddingRight   = 65;    // 右侧空白宽度
    int paddingBottom  = 0;   // 底部空白宽度
    boolean isDrawAxis           = true;    // 是否画X轴Y轴
    boolean isDrawYLable         = true; // 是否画Y轴刻度
    boolean isDrawXLable         = true; // 是否画X轴刻度
    boolean isDrawMask           = true; // 是否要画遮罩
    String  unit                 = "";// 单位，如Km
    boolean useLongPressEvent    = false;// 是否使用长按事件
    boolean isLineGradient       = false;// 线是否要渐变色显示
    int pointClickColor    = Color.parseColor("#F79C06");   // 点被点击后颜色
    int pointTextBgColor = Color.parseColor("#0cd4a2");//当前点文字背景颜色
    int clickRadius       = 10;  // 点击值点范围半径
    int textBgHalfHeight = 60;  // 当前点文字背景高度
    int textBgHalfWidth = 205;  // 当前点文字背景宽度
    boolean isRotateXLable       = false;   // x轴文字是否旋转显示
    boolean isDrawYAreaLine      = false;        // 是否显示y轴上的区域线
    boolean showPointColorByArea = false;    // 根据区域线显示点的不同颜色
    boolean isDrawPoint          = true; //是否画点
    boolean isDrawLastPoint      = false;// 是否画最后一点
    /**
     * In drawLine, points at or above this value turn red when showPointColorByArea is set; it
     * also sets the upper gradient stops.
     */
    float   yAreaMax             = 0;   // 显示红色的最小位置
    /**
     * In drawLine, points at or below this value turn blue when showPointColorByArea is set; it
     * also sets the lower gradient stops.
     */
    float   yAreaMin             = 0;   // 显示蓝色的最大位置
    String  pointTipValueText    = "";//点击后显示的值文字
    /**
     * Starts at negative infinity so the first value seen by setLineData or
     * setLineDataAutoMeasureTopBottom replaces it; those two methods only widen it from its
     * current value, while the four-argument setLineData overwrites it.
     */
    float   yAxisLableMaxValue   = Float.NEGATIVE_INFINITY;      // 主曲线Y轴最大值
    /**
     * Starts at positive infinity for the same reason; getRawY and both drawYAxis methods return
     * early when it equals the maximum.
     */
    float   yAxisLableMinValue   = Float.POSITIVE_INFINITY;      // 主曲线Y轴最小值
    float   extralLine1MaxValue  = 0; // 额外线段Y轴最大值
    float   extralLine1MinValue  = 0; // 额外线段Y轴最小值
    /**
     * Start of the X range in seconds; getTime adds it to elapsed time in the TIME and MINUTE
     * formats, and getRawXLable subtracts it in minute-second mode.
     */
    int xAxisLableMinValue = 0;
    /**
     * End of the X range in seconds; getRawXLable and getTime divide positions by the difference
     * between this and the minimum.
     */
    int xAxisLableMaxValue = 0;
    float      average          = 0; // 平均值
    boolean    isDrawAverageLine= false; // 是否显示平均值
    /**
     * Dash pattern of 1 on, 4 off, 7 on, 8 off with phase 1, given to areaPaint so the area and
     * average lines are dashed.
     */
    DashPathEffect dashPathEffect   = new DashPathEffect(new float[]{1, 4, 7, 8}, 1);
    /**
     * Chooses the tooltip time format in getTime; the label setters only fill it while it is still
     * AXIS_FORMAT_NOT_SET, so the first format set stays unless setXAxisFormat changes it.
     */
    int xAxisFormat = AXIS_FORMAT_NOT_SET;
    /**
     * Set only by setXLableForMinuteSecondFormat; tells getRawXLable to read "a:b" labels as
     * minutes and seconds relative to xAxisLableMinValue rather than as hours and minutes.
     */
    boolean isMinuteSecondXLable = false; // x轴刻度文字是否为 分:秒
    public static final int AXIS_FORMAT_NOT_SET = 0;
    public static final int AXIS_FORMAT_X_NORMAL = 1;
    public static final int AXIS_FORMAT_X_TIME = 2;
    public static final int AXIS_FORMAT_X_MINUTE = 3;
    public static final int AXIS_FORMAT_X_HOUR_MINUTE = 4;
    /**
     * When true, X labels and vertical grid lines are placed by parsing their text in
     * getRawXLable; when false, they are spread evenly by getRawX.
     */
    boolean isAutoMeasure = true;
    /**
     * Restored on pointPaint after drawMask highlights a point, and recomputed per point in
     * drawLine when showPointColorByArea is set.
     */
    int     pointColor = Color.GREEN;
    /**
     * count, cx, x and y are scratch values for drawMask, drawAreaLine and drawAverageLine;
     * nothing should rely on them between calls.
     */
    int     count      = 0;
    float   cx         = 0;
    float   x          = 0;
    float   y          = 0;
    /**
     * perAddY and tempY are scratch values for the data setters: the tick step and the value being
     * scanned.
     */
    float   perAddY    = 0;
    float   tempY      = 0;
    /**
     * Longest gap in milliseconds between the previous ACTION_UP and the new ACTION_DOWN that
     * still counts as a double tap.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;
    /**
     * X where the last pan step happened; the next step needs the finger to be at least 30 px away
     * from it.
     */
    float        preX      = 0;
    LinearGradient    linearGradient;
    /**
     * nLenStart and nLenEnd are finger distances for pinch zoom; a step happens once they differ
     * by more than 20 px, and nLenStart then moves to the new distance.
     */
    double            nLenStart = 0;
    double            nLenEnd   = 0;
    int               tx        = 0;
    int               ty        = 0;
    /**
     * Shared throttle for move redraws, pinch steps, onMoveEvent and onDownEvent; most of these
     * act only when more than 30 ms have passed since it was last set.
     */
    private long      lastMoveTime;
    int       pCount    = 0;
    boolean   checkLongPress;
    /**
     * Scratch fields written by getTime, getExtralLine1Time and getTimeBySecond.
     */
    int               hour;
    int               minute;
    int               second;
    /**
     * Latest event passed to touchPointEvent; the long-press Runnable reads its position when it
     * fires, about 300 ms after the down.
     */
    MotionEvent       lastEvent;
    /**
     * Position and wall-clock time of the last single-finger down; the move jitter filter and
     * isLongPressed compare against them.
     */
    float             lastDownX;
    float             lastDownY;
    long              lastDownTime;
    /**
     * Copies made with MotionEvent.obtain, so they stay valid after the framework reuses the
     * originals; they feed isConsideredDoubleTap.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    public CurveView(Context context) {
        super(context);
        initPaint();
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initPaint() is called from every constructor, so the paints exist however the view is
        // built.
        initPaint();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Colors and widths are copied from the fields into the paints here, so assigning axisColor or
     * lineColor afterwards changes nothing on screen; setLineColor and setLineWidth change
     * linePaint directly.
     */
    private void initPaint() {
        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(2f);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        lineExtralPaint = new Paint();
        lineExtralPaint.setColor(Color.parseColor("#A469D9"));
        lineExtralPaint.setAntiAlias(true);
        lineExtralPaint.setStyle(Paint.Style.STROKE);
        // Text size is set because this paint also draws the extra line's average value label in
        // drawYAxisLables.
        lineExtralPaint.setTextSize(20f);
        lineExtralPaint.setStrokeWidth(2f);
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
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setColor(Color.GREEN);
        areaPaint.setAntiAlias(true);
        areaPaint.setTextAlign(Paint.Align.CENTER);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(2f);
        areaPaint.setPathEffect(dashPathEffect);
        lableLinePaint = new Paint();
        lableLinePaint.setColor(Color.parseColor("#eeeeee"));
        lableLinePaint.setAntiAlias(true);
        lableLinePaint.setTextAlign(Paint.Align.CENTER);
        // Takes lineWidth at construction time; setLineWidth later updates only linePaint, so grid
        // lines keep this width.
        lableLinePaint.setStrokeWidth(lineWidth);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#b122aa"));
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(2f);
        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(4.3f);
        // Also fills the band left of the Y axis and right of the extra axis; onDraw sets its
        // color to leftYLableMaskColor on every draw.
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
     * 设置线宽
     *
     * @param lineWidth
     */
    public void setLineWidth(float lineWidth) {
        // Only the main curve paint changes; grid lines keep the width read in initPaint.
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
    }

    public void setLineColor(int color) {
        // The lineColor field is left as it was, and when the gradient is on, the shader drawLine
        // sets covers this color.
        linePaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getViewSize(100, widthMeasureSpec);
        mHeight = getViewSize(100, heightMeasureSpec);
        oX = paddingLeft + yLableWidth;
        oY = mHeight - paddingBottom - xLableHeight;
        contentWidth = mWidth - paddingRight - paddingLeft - yLableWidth;
        contentHeight = mHeight - paddingBottom - paddingTop - xLableHeight;
        originContentWidth = contentWidth;
        longPressDistance = originContentWidth / 25;
    }

    /**
     * EXACTLY and AT_MOST both take the size from the spec, so wrap_content fills the space
     * offered; only UNSPECIFIED falls back to defaultSize, which callers pass as 100.
     */
    private int getViewSize(int defaultSize, int measureSpec) {
        int viewSize     = defaultSize;
        int measureMode  = MeasureSpec.getMode(measureSpec);
        int measureWidth = MeasureSpec.getSize(measureSpec);
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                viewSize = measureWidth;
                break;
            case MeasureSpec.AT_MOST:
                viewSize = measureWidth;
                break;
            case MeasureSpec.UNSPECIFIED:
                viewSize = defaultSize;
                break;
            default:
                break;
        }
        return viewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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
        drawLine(canvas);
        drawExtralLine1(canvas);
        // With isListenLongPressEvent set, the mask shows only during a detected long press;
        // otherwise it shows whenever maskX lies inside the plot.
        if (this.isDrawMask) {
            if (this.isListenLongPressEvent) {
                if (this.isLongPress) {
                    drawMask(canvas);
                }
            } else {
                drawMask(canvas);
            }
        }

        // drawXYAxis also uses this paint for the right-hand band, so it must get its color before
        // the axes are drawn.
        whitePaint.setColor(leftYLableMaskColor);
        canvas.drawRect(0, 0, oX, oY, whitePaint);

        if (isDrawAxis) {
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
     * 画X轴或Y轴
     *
     * @param canvas
     */
    private void drawXYAxis(Canvas canvas) {
        // 画Y轴
        canvas.drawLine(oX, oY, oX, paddingTop, axisPaint);
        canvas.drawLine(oX, oY, mWidth - paddingRight, oY, axisPaint);
        // A right-hand axis appears only when the extra line has a non-empty range; the band of
        // width 2 * oX beside it hides zoomed main content that runs past the unzoomed width.
        if (extralLine1 != null && extralLine1.size() > 0 && extralLine1MaxValue != extralLine1MinValue) {
            canvas.drawRect(oX + originContentWidth, 0, oX + originContentWidth + oX * 2, oY, whitePaint);
            canvas.drawLine(oX + originContentWidth, oY, oX + originContentWidth, paddingTop, axisPaint);
        }
    }

    /**
     * x轴坐标刻度
     *
     * @param canvas
     */
    private void drawXAxisLables(Canvas canvas) {
        // Needs at least two labels, because positions are spread over length - 1 intervals; e.g.
        // with 5 labels and contentWidth 955, label 2 sits at oX + 477.5 in the even layout.
        if (xLables == null || xLables.length <= 1) {
            return;
        }
        // Recounted from the array on every draw, replacing whatever the setters stored.
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            if (isRotateXLable) {
                // save and restore keep the -30 degree rotation from affecting anything drawn
                // later.
                canvas.save();
                canvas.rotate(-30, getRawX(i, xLablesCount - 1), oY + paddingBottom);
                if (isAutoMeasure) {
                    // The baseline sits at oY + xLableHeight, the bottom of the label strip, and
                    // axisTextPaint centres the text on the X.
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
     * Vertical grid lines go at each label position except the first, which lies on the Y axis;
     * each spans contentHeight up from oY.
     */
    private void drawXAxisLine(Canvas canvas) {
        if (xLables == null || xLables.length <= 1) {
            return;
        }
        xLablesCount = xLables.length;
        for (int i = 0; i < xLablesCount; i++) {
            if (i == 0) {
                continue;
            } else {
                if (isAutoMeasure) {
                    canvas.drawLine(getRawXLable(i, xLablesCount - 1), oY, getRawXLable(i, xLablesCount - 1), oY - contentHeight, lableLinePaint);
                } else {
                    canvas.drawLine(getRawX(i, xLablesCount - 1), oY, getRawX(i, xLablesCount - 1), oY - contentHeight, lableLinePaint);
                }
            }
        }
    }

    /**
     * Nothing is drawn for a NaN or zero-height range or without labels. Each main label is
     * centred in the strip left of the axis, with its baseline 15 px below the tick so the text
     * sits roughly on it; labels whose pixel Y is above the view (negative) are skipped.
     */
    private void drawYAxisLables(Canvas canvas) {
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue)) {
            return;
        }
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            return; // 只有共用一个值，则不显示y轴刻度
        }
        if (yLablesCount == 0 || yLables == null || yLables.length == 0) {
            return;
        }
        for (int i = 0; i < yLables.length; i++) {
            if (getRawY(yLables[i]) < 0) {
                continue;// 超出画布的部分不画刻度线
            }
            // With valueTypeIsInt the label is cast to int, so 12.7 shows as "12".
            if (valueTypeIsInt) {
                canvas.drawText("" + (int) yLables[i], oX - yLableWidth / 2, getRawY(yLables[i]) + 15, axisTextPaint);
            } else {
                canvas.drawText("" + yLables[i], oX - yLableWidth / 2, getRawY(yLables[i]) + 15, axisTextPaint);
            }
        }

        // Right-hand labels for the extra line are centred in a strip of yLableWidth beyond the
        // unzoomed plot edge and get no 15 px offset.
        if (extralLine1 != null && extralLine1.size() > 0 && yExtralLables != null && yExtralLables.length > 0 && extralLine1MaxValue != extralLine1MinValue) {
            for (int i = 0; i < yExtralLables.length; i++) {
                if (getExtralRawY(yExtralLables[i]) < 0) {
                    continue;// 超出画布的不画刻度线
                }
                if (valueTypeIsInt) {
                    canvas.drawText("" + (int) yExtralLables[i], oX + originContentWidth + yLableWidth / 2, getExtralRawY(yExtralLables[i]), axisTextPaint);
                } else {
                    canvas.drawText("" + yExtralLables[i], oX + originContentWidth + yLableWidth / 2, getExtralRawY(yExtralLables[i]), axisTextPaint);
                }
            }
            // This changes lineExtralPaint's width and color for the average line; drawExtralLine1
            // sets both back before it draws.
            lineExtralPaint.setStrokeWidth(1f);
            lineExtralPaint.setColor(extralLine1AvgColor);
            float extalAvgY = getExtralRawY(extralLine1Avg);
            // The extra line's average spans only the unzoomed width and is labelled just right of
            // the right-hand axis.
            canvas.drawLine(oX, extalAvgY, oX + originContentWidth, extalAvgY, lineExtralPaint);
            canvas.drawText("" + decimalFormat.format(extralLine1Avg), oX + originContentWidth + 3, extalAvgY + 5, lineExtralPaint);
        }
    }

    /**
     * Same early returns as drawYAxisLables; horizontal grid lines go at each label except the
     * lowest and span the zoomed contentWidth.
     */
    private void drawYAxisLine(Canvas canvas) {
        if (Float.isNaN(yAxisLableMinValue) || Float.isNaN(yAxisLableMaxValue)) {
            return;
        }
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            return; // 只有共用一个值，则不显示y轴刻度
        }
        if (yLablesCount == 0 || yLables == null || yLables.length == 0) {
            return;
        }
        for (int i = 0; i < yLables.length; i++) {
            if (getRawY(yLables[i]) < 0) {
                continue;// 超出画布的部分不画刻度线
            }
            if (i == 0) {
                continue;
            } else {
                canvas.drawLine(oX, getRawY(yLables[i]), oX + contentWidth, getRawY(yLables[i]), lableLinePaint);
            }
        }
    }

    /**
     * Builds one smooth path through the main points and strokes it once at the end. Each segment
     * from the previous point to the current one is a cubic whose two control points both lie at
     * the horizontal midpoint, the first at the previous height and the second at the current
     * height, giving an S-shaped step; e.g. from (100, 300) to (200, 200) the controls are (150,
     * 300) and (150, 200). Points whose pixel X is negative, after panning, are skipped.
     */
    private void drawLine(Canvas canvas) {
        if (line == null || line.size() == 0) {
            return;
        }
        float tempPrevX = Float.NaN;
        float tempPrevY = Float.NaN;
        float tempX     = Float.NaN;
        float tempY     = Float.NaN;
        float tempNextX = Float.NaN;
        float tempNextY = Float.NaN;
        int   len       = line.size();
        // The loop keeps a sliding window: tempPrev is the point already on the path, temp the
        // point being added and tempNext the one read ahead, shifted down at the end of each pass.
        for (int i = 0; i < len; i++) {
            if (Float.isNaN(tempX)) {
                if (getRawX((int) line.get(i).getX(), valueCount) < 0) {
                    continue;
                }
                tempX = getRawX((int) line.get(i).getX(), valueCount);
                tempY = getRawY(line.get(i).getY());
            }
            if (Float.isNaN(tempPrevX)) {
                if (i > 0) {
                    if (getRawX((int) line.get(i - 1).getX(), valueCount) < 0) {
                        continue;
                    }
                    tempPrevX = getRawX((int) line.get(i - 1).getX(), valueCount);
                    tempPrevY = getRawY(line.get(i - 1).getY());
                } else {
                    tempPrevX = tempX;
                    tempPrevY = tempY;
                }
            }
            if (i < (len - 1)) {
                if (getRawX((int) line.get(i + 1).getX(), valueCount) < 0) {
                    continue;
                }
                if (checkErrorPoint) {
                    if (i < (len - 2) && i >= 0) {
                        // Treats point i + 1 as a spike and skips the pass when points i and i + 2
                        // are within 5 of each other and i + 1 differs from both by more than 20,
                        // e.g. 50, 80, 52; or when i + 1 differs from both by more than twice the
                        // gap between them.
                        if (Math.abs(line.get(i + 2).getY() - line.get(i).getY()) < 5) {
                            if (20 < Math.abs(line.get(i + 2).getY() - line.get(i + 1).getY()) && 20 < Math.abs(line.get(i).getY() - line.get(i + 1).getY())) {
                                continue;
                            }
                        } else if (2 * Math.abs(line.get(i + 2).getY() - line.get(i).getY()) < Math.abs(line.get(i + 2).getY() - line.get(i + 1).getY()) && 2 * Math.abs(line.get(i + 2).getY() - line.get(i).getY()) < Math.abs(line.get(i).getY() - line.get(i + 1).getY())) {
                            continue;
                        }
                    }
                } else {
                    tempNextX = getRawX((int) line.get(i + 1).getX(), valueCount);
                    tempNextY = getRawY(line.get(i + 1).getY());
                }
            } else {
                tempNextX = tempX;
                tempNextY = tempY;
            }
            // Only the first list entry starts the path with moveTo; every later point extends it
            // with a cubic.
            if (i == 0) {
                path.moveTo(tempX, tempY);
            } else {
                path.cubicTo((tempPrevX + tempX) / 2, tempPrevY, (tempPrevX + tempX) / 2, tempY, tempX, tempY);
            }
            // Compares pixel Y, where a smaller Y is higher on screen, so without isTurned a point
            // at or above yAreaMax is red and one at or below yAreaMin is blue.
            if (showPointColorByArea) {
                if (tempY <= getRawY(yAreaMax)) {
                    pointColor = Color.RED;
                } else if (tempY >= getRawY(yAreaMin)) {
                    pointColor = Color.BLUE;
                } else {
                    pointColor = Color.GREEN;
                }
                pointPaint.setColor(pointColor);
            }
            // Either every point gets a circle, or with isDrawLastPoint only the last entry does.
            if (isDrawPoint) {
                canvas.drawCircle(tempX, tempY, pointRadius, pointPaint);
            } else {
                if (isDrawLastPoint) {
                    if (i >= len - 1) {
                        canvas.drawCircle(tempX, tempY, pointRadius, pointPaint);
                    }
                }
            }
            tempPrevY = tempY;
            tempPrevX = tempX;

            tempY = tempNextY;
            tempX = tempNextX;
        }


        // The gradient runs from the X axis up to the top of the plot, with stops placed where
        // yAreaMin and yAreaMax fall as fractions p3 and p4 of the Y range. Example: range 0 to
        // 200 with area 60 to 140 gives p3 0.3 and p4 0.7, so stops at 0.15, 0.5, 0.7375 and 0.85.
        if (isLineGradient) {
            int[] colors = {Color.parseColor("#4AAED0"), Color.parseColor("#00DC51"), Color.parseColor("#F86B70"), Color
                    .parseColor("#FA0109")};
            float p3 = (yAreaMin - yAxisLableMinValue) / ((yAxisLableMaxValue - yAxisLableMinValue) * 1f);
            float p4 = (yAreaMax - yAxisLableMinValue) / ((yAxisLableMaxValue - yAxisLableMinValue) * 1f);
            linearGradient = new LinearGradient(0, oY, 0, oY - contentHeight, colors, new float[]{p3 / 2, p3 + (p4 - p3) / 2, p4 + (1 - p4) / 8, p4 + (1 - p4) / 2}, Shader.TileMode.CLAMP);
            linePaint.setShader(linearGradient);
        }
        // Resetting after drawing leaves the shared path empty for drawExtralLine1.
        canvas.drawPath(path, linePaint);
        path.reset();
    }

    /**
     * Smooths the extra series the same way drawLine does, but spaces X by extralLine1ValueCount,
     * maps Y with getExtralRawY, and has no spike filter or point circles.
     */
    private void drawExtralLine1(Canvas canvas) {
        if (extralLine1 == null || extralLine1.size() == 0) {
            return;
        }
        int   len      = extralLine1.size();
        float tempX    = Float.NaN;
        float tempY    = Float.NaN;
        float tempPrevX = Float.NaN;
        float tempPrevY = Float.NaN;
        float tempNextX = Float.NaN;
        float tempNextY = Float.NaN;
        for (int i = 0; i < len; i++) {
            if (Float.isNaN(tempX)) {
                if (getRawX((int) extralLine1.get(i).getX(), extralLine1ValueCount) < 0) {
                    continue;
                }
                tempX = getRawX((int) extralLine1.get(i).getX(), extralLine1ValueCount);
                tempY = getExtralRawY(extralLine1.get(i).getY());

            }
            if (Float.isNaN(tempPrevX)) {
                if (i > 0) {
                    if (getRawX((int) extralLine1.get(i - 1).getX(), extralLine1ValueCount) < 0) {
                        continue;
                    }
                    tempPrevX = getRawX((int) extralLine1.get(i - 1).getX(), extralLine1ValueCount);
                    tempPrevY = getExtralRawY(extralLine1.get(i - 1).getY());
                } else {
                    tempPrevX = tempX;
                    tempPrevY = tempY;
                }
            }
            if (i < (len - 1)) {
                if (getRawX((int) extralLine1.get(i + 1).getX(), extralLine1ValueCount) < 0) {
                    continue;
                }
                tempNextX = getRawX((int) extralLine1.get(i + 1).getX(), extralLine1ValueCount);
                tempNextY = getExtralRawY(extralLine1.get(i + 1).getY());

            } else {
                tempNextX = tempX;
                tempNextY = tempY;
            }
            if (i == 0) {
                path.moveTo(tempX, tempY);
            } else {
                path.cubicTo((tempPrevX + tempX) / 2, tempPrevY, (tempPrevX + tempX) / 2, tempY, tempX, tempY);
            }
            tempPrevY = tempY;
            tempPrevX = tempX;

            tempY = tempNextY;
            tempX = tempNextX;
        }
        // Width and color are set here on each draw because drawYAxisLables changes both on this
        // paint for the average line.
        lineExtralPaint.setStrokeWidth(2f);
        lineExtralPaint.setColor(Color.parseColor("#A469D9"));
        canvas.drawPath(path, lineExtralPaint);
        path.reset();
    }

    /**
     * Finds the first main point whose pixel X is within clickRadius of maskX, draws a crosshair
     * through it, a tooltip box with its time and value, and a highlight circle, then returns. If
     * no point is that close, only a vertical line at maskX is drawn.
     */
    private void drawMask(Canvas canvas) {
        if (Float.isNaN(maskX)) {// 如果没有遮罩，则返回
            return;
        }
        if (maskX < oX || maskX > (oX + contentWidth)) {// 遮罩点不在正文部分，则返回
            return;
        }

        if (line != null && line.size() > 0) {
            count = line.size();
            for (int i = 0; i < count; i++) {
                x = getRawX((int) line.get(i).getX(), valueCount);// 真正的位置
                cx = x;
                if (Math.abs(x - maskX) < clickRadius) {// 按的位置在某个点的附近
                    y = getRawY(line.get(i).getY());
                    // The vertical line stops at paddingTop + textBgHalfHeight / 6, 50 px from the
                    // top with the defaults, just under the tooltip box.
                    canvas.drawLine(x, oY, x, paddingTop + textBgHalfHeight / 6, maskPaint);
                    canvas.drawLine(oX, y, oX + contentWidth, y, maskPaint);
                    textPaint.setColor(pointTextBgColor);
                    // Shifts the box centre so it stays inside the plot. Example: right edge oX +
                    // contentWidth = 1015, point at 900, textBgHalfWidth 205: 900 + 205 exceeds
                    // 1015 by 90, so cx becomes 810.
                    if (oX + contentWidth < x + textBgHalfWidth) {
                        cx -= x + textBgHalfWidth - (oX + contentWidth);
                    } else if (oX > x - textBgHalfWidth) {
                        cx += oX - (x - textBgHalfWidth);
                    }
                    textPaint.setColor(Color.WHITE);
                    // The box spans cx plus or minus textBgHalfWidth / 2 (102 px with integer
                    // division) and runs from the top of the view to paddingTop + textBgHalfHeight
                    // / 2.
                    canvas.drawRoundRect(new RectF(cx - textBgHalfWidth / 2, 0, cx + textBgHalfWidth / 2, paddingTop + textBgHalfHeight / 2), 10, 10, textPaint);
                    textPaint.setColor(Color.BLACK);
                    if (valueTypeIsInt) {
                        // With isShowTipTime the text is the time from getTime and the value, cast
                        // to int here; without it the value goes through decimalFormat. The
                        // baseline is paddingTop, inside the box.
                        if (isShowTipTime) {
                            canvas.drawText(getTime((int) line.get(i).getX()) + "  , " + (int) line.get(i).getY() + " " + unit, cx, paddingTop, textTipPaint);
                        } else {
                            canvas.drawText(decimalFormat.format(line.get(i).getY()) + " " + unit, cx, paddingTop, textTipPaint);
                        }
                    } else {
                        if (isShowTipTime) {
                            canvas.drawText(
                                    getTime((int) line.get(i).getX()) + "  , "
                                            + (line.get(i).getY()) + " " + unit, cx, paddingTop, textTipPaint);
                        } else {
                            canvas.drawText(
                                    decimalFormat.format(line.get(i).getY()) + " " + unit, cx, paddingTop, textTipPaint);
                        }
                    }
                    // The highlight uses pointClickColor, and pointColor is put back straight away
                    // so later point drawing keeps its color.
                    pointPaint.setColor(pointClickColor);
                    canvas.drawCircle(x, y, 10, pointPaint);
                    pointPaint.setColor(pointColor);
                    return;
                }
            }
        }
        // 如果按的位置不在任何一个点上，则只画遮罩线
        canvas.drawLine(maskX, oY, maskX, paddingTop, maskPaint);
    }

    /**
     * 区域线
     *
     * @param canvas
     */
    private void drawAreaLine(Canvas canvas) {
        // Each AreaLine becomes a dashed line across the plot in its own color, with its value
        // cast to int and centred in the right padding at a baseline 15 px below the line; all
        // positions use the zoomed contentWidth.
        if (areaLines != null && areaLines.size() > 0) {
            for (int i = 0; i < areaLines.size(); i++) {
                areaPaint.setColor(areaLines.get(i).getColor());
                y = getRawY(areaLines.get(i).getValue());
                canvas.drawLine(oX, y, oX + contentWidth, y, areaPaint);
                textPaint.setColor(areaLines.get(i).getColor());
                canvas.drawText("" + (int) areaLines.get(i).getValue(), oX + contentWidth + paddingRight / 2, y + 15, textPaint);
            }
        }
    }

    private void drawAverageLine(Canvas canvas) {
        // Returns when the average lies outside the current Y range, so the dashed line never
        // leaves the plot vertically.
        if (average < yAxisLableMinValue || average > yAxisLableMaxValue) {
            return;
        }
        areaPaint.setColor(averageLineColor);
        y = getRawY(average);
        canvas.drawLine(oX, y, oX + contentWidth, y, areaPaint);
    }

    /**
     * Empties only the main list and keeps the Y range, labels and valueCount; it does not call
     * invalidate, so the old curve stays on screen until the next redraw.
     */
    public void clear() {
        if (line != null && line.size() > 0) {
            line.clear();
        }
    }

    /**
     * 是否自动测量
     *
     * @param isAutoMeasure
     */
    public void setAutoMeasure(boolean isAutoMeasure) {
        this.isAutoMeasure = isAutoMeasure;
    }

    /**
     * 设置主线单位
     *
     * @param unit
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setXAxisFormat(int xAxisFormat) {
        this.xAxisFormat = xAxisFormat;
    }


    public void setAverage(float average) {
        this.average = average;
    }

    public void setDrawAverageLine(boolean isDrawAverageLine) {
        this.isDrawAverageLine = isDrawAverageLine;
    }

    /**
     * 设置 是否要画遮罩
     *
     * @param isDrawMask
     */
    public void setDrawMask(boolean isDrawMask) {
        this.isDrawMask = isDrawMask;
    }

    /**
     * 设置 是否画坐标轴
     *
     * @param isDrawAxis
     */
    public void setDrawAxis(boolean isDrawAxis) {
        this.isDrawAxis = isDrawAxis;
    }

    /**
     * 设置 是否画x轴刻度
     *
     * @param isDrawXLable
     */
    public void setDrawXLable(boolean isDrawXLable) {
        // Hiding the labels zeroes xLableHeight so the plot reaches the bottom after the next
        // onMeasure; showing them again does not bring the 40 px back.
        if (!isDrawXLable) {
            xLableHeight = 0;
        }
        this.isDrawXLable = isDrawXLable;
    }

    /**
     * 设置 是否画y轴刻度
     *
     * @param isDrawYLable
     */
    public void setDrawYLable(boolean isDrawYLable) {
        // Hiding the labels zeroes yLableWidth so oX moves left after the next onMeasure; showing
        // them again does not restore the width.
        if (!isDrawYLable) {
            yLableWidth = 0;
        }
        this.isDrawYLable = isDrawYLable;
    }

    /**
     * 设置 顶部空白高度
     *
     * @param paddingTop
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * 设置 左侧空白边距
     *
     * @param paddingLeft
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * 设置 右侧空白边距
     *
     * @param paddingRight
     */
    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * 设置 底部空白边距
     *
     * @param paddingBottom
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * 设置 点提示值文字
     *
     * @param pointTipValueText
     */
    public void setPointTipValueText(String pointTipValueText) {
        this.pointTipValueText = pointTipValueText;
    }

    /**
     * 设置 是否线显示渐变色
     *
     * @param isLineGradient
     */
    public void setLineGradient(boolean isLineGradient) {
        this.isLineGradient = isLineGradient;
    }

    /**
     * 设置 是否画点
     *
     * @param isDrawPoint
     */
    public void setDrawPoint(boolean isDrawPoint) {
        this.isDrawPoint = isDrawPoint;
    }

    /**
     * 设置 是否画最后一点
     *
     * @param isDrawLastPoint
     */
    public void setDrawLastPoint(boolean isDrawLastPoint) {
        this.isDrawLastPoint = isDrawLastPoint;
    }

    /**
     * 设置 是否显示y轴上的区域线
     *
     * @param isDrawYAreaLine
     */
    public void setDrawYAreaLine(boolean isDrawYAreaLine) {
        this.isDrawYAreaLine = isDrawYAreaLine;
    }

    /**
     * 设置 是否根据区域线不同颜色显示点
     *
     * @param showPointColorByArea
     */
    public void setShowPointColorByArea(boolean showPointColorByArea) {
        this.showPointColorByArea = showPointColorByArea;
    }

    /**
     * 设置 区域上界值
     *
     * @param max
     */
    public void setYAreaMax(int max) {
        this.yAreaMax = max;
    }

    /**
     * 设置 区域下界值
     *
     * @param min
     */
    public void setYAreaMin(int min) {
        this.yAreaMin = min;
    }

    /**
     * X轴刻度文字旋转显示
     *
     * @param isRotateXLable
     */
    public void setRotateXLable(boolean isRotateXLable) {
        this.isRotateXLable = isRotateXLable;
    }

    /**
     * X轴刻度线
     *
     * @param xLables          刻度文字
     * @param xAxisLableMinValue 刻度最小值
     * @param xAxisLableMaxValue 刻度最大值
     */
    public void setXLables(String[] xLables, int xAxisLableMinValue, int xAxisLableMaxValue) {
        // The array must be non-null because its length is read at once; min and max are seconds
        // used by getRawXLable and getTime. Minute-second mode is cleared, and the format defaults
        // to AXIS_FORMAT_X_TIME only if none was set.
        this.xLables = xLables;
        isMinuteSecondXLable = false;
        if (xAxisFormat == AXIS_FORMAT_NOT_SET)
            xAxisFormat = AXIS_FORMAT_X_TIME;

        this.xLablesCount = xLables.length;
        this.xAxisLableMinValue = xAxisLableMinValue;
        this.xAxisLableMaxValue = xAxisLableMaxValue;
        invalidate();
    }

    /**
     * 设置分钟作为刻度
     *
     * @param startHour     起始时
     * @param startMinute   起始分
     * @param startSecond   起始秒
     * @param endHour       终点时
     * @param endMinute     终点分
     * @param endSecond     终点秒
     * @param xLablesCount 最多分钟刻度数量
     */
    public void setXLableForMinuteFormat(int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond, int xLablesCount) {
        // Converts both ends to seconds of the day, adding 86400 to the end when the start hour is
        // later. perSecond holds a step in minutes, ceil(range minutes / (count - 1)). Example:
        // 10:00:00 to 11:30:00 with count 4 gives 90 minutes, a step of 30 and labels "0", "30",
        // "1:0", "1:30"; values under 60 stay plain minutes, later ones become "h:m", the forms
        // getRawXLable reads back.
        if (xLablesCount <= 1) {
            return;
        }
        if (xAxisFormat == AXIS_FORMAT_NOT_SET)
            xAxisFormat = AXIS_FORMAT_X_MINUTE;
        isMinuteSecondXLable = false;
        xAxisLableMinValue = startHour * 60 * 60 + startMinute * 60 + startSecond;
        if (startHour <= endHour) {
            xAxisLableMaxValue = endHour * 60 * 60 + endMinute * 60 + endSecond;
        } else {
            xAxisLableMaxValue = endHour * 60 * 60 + endMinute * 60 + endSecond + 60 * 60 * 24;
        }
        this.xLablesCount = xLablesCount;
        xLables = new String[xLablesCount];
        int perSecond = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / 60f / ((xLablesCount - 1) * 1f));
        for (int i = 0; i < xLablesCount; i++) {
            int curSecond = i * perSecond;
            if (curSecond / 60 > 0)
                xLables[i] = curSecond / 60 + ":" + curSecond % 60;
            else
                xLables[i] = curSecond % 60 + "";
        }
        invalidate();
    }

    /**
     * 设置 秒做刻度值，自动分段的刻度。
     * 第一个刻度秒值是xAxisLableMinValue，依次增加。
     *
     * @param xAxisLableMinValue
     * @param xAxisLableMaxValue
     * @param xLablesCount      刻度数量
     */
    public void setXLableForMinuteSecondFormat(int xAxisLableMinValue, int xAxisLableMaxValue, int xLablesCount) {
        // Labels are absolute "m:s" values from the minimum in equal steps of ceil(range / (count
        // - 1)) seconds, without zero padding. Example: 90 to 390 with count 4 gives a step of 100
        // and labels "1:30", "3:10", "4:50", "6:30"; getRawXLable then places "3:10" at 100 / 300
        // of the width.
        if (xLablesCount <= 1)
            return;
        if (xAxisFormat == AXIS_FORMAT_NOT_SET)
            xAxisFormat = AXIS_FORMAT_X_MINUTE;
        this.xAxisLableMinValue = xAxisLableMinValue;
        this.xAxisLableMaxValue = xAxisLableMaxValue;
        this.xLablesCount = xLablesCount;
        xLables = new String[xLablesCount];
        isMinuteSecondXLable = true;
        int perSecond = (int) Math.ceil((xAxisLableMaxValue - xAxisLableMinValue) / ((xLablesCount - 1) * 1f));
        for (int i = 0; i < xLablesCount; i++) {
            xLables[i] = (i * perSecond + xAxisLableMinValue) / 60 + ":" + (i * perSecond + xAxisLableMinValue) % 60;
        }
        invalidate();
    }

    /**
     * 设置主线数据
     *
     * @param values       数据
     * @param yLablesCount y周刻度数量
     */
    public void setLineData(List<Float> values, int yLablesCount) {
        if (yLablesCount <= 1)
            return;
        this.yLablesCount = yLablesCount;
        line = new ArrayList<Point>();
        valueCount = values.size();
        for (int i = 0; i < valueCount; i++) {
            tempY = values.get(i);
            // Merges into the existing range instead of starting fresh, so an earlier wider range
            // survives this call.
            if (tempY > yAxisLableMaxValue) {
                yAxisLableMaxValue = tempY;
            }
            if (tempY < yAxisLableMinValue) {
                yAxisLableMinValue = tempY;
            }
            line.add(new Point(i, tempY));
        }
        // A flat series would give a zero-height range, which getRawY and the label methods treat
        // as nothing to draw, so the top is raised by 1.
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            yAxisLableMaxValue = yAxisLableMinValue + 1f;
        }
        yLables = new float[yLablesCount];
        // The step is rounded up and the labels truncated to int. Example: values 3.2 to 17.8 with
        // count 4 give 14.6 / 3 = 4.87, a step of 5, and labels 3, 8, 13, 18, so the top label can
        // sit slightly above the highest value.
        perAddY = (int) Math.ceil((yAxisLableMaxValue - yAxisLableMinValue) / (yLablesCount - 1));
        for (int i = 0; i < yLablesCount; i++) {
            yLables[i] = (int) (yAxisLableMinValue + i * perAddY);
        }
        invalidate();
    }

    /**
     * Values at or beyond yTop or yBottom do not widen the range; the others widen it with newAdd
     * (5) of headroom. Example with a fresh range, yTop 200, yBottom 0 and values 60, 250, 90: the
     * range becomes 55 to 95, and 250 is then dropped from the curve.
     */
    public void setLineDataAutoMeasureTopBottom(List<Float> values, float yTop, float yBottom, int yLablesCount) {
        if (yLablesCount <= 1)
            return;
        valueCount = values.size();
        for (int i = 0; i < valueCount; i++) {
            tempY = values.get(i);
            if (tempY + newAdd > yAxisLableMaxValue && tempY < yTop) {
                yAxisLableMaxValue = tempY + newAdd;
            }
            if (tempY - newAdd < yAxisLableMinValue && tempY > yBottom) {
                yAxisLableMinValue = tempY - newAdd;
            }
        }
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            yAxisLableMaxValue = yAxisLableMinValue + newAdd;
        }

        this.yLablesCount = yLablesCount;
        line = new ArrayList<Point>();
        for (int i = 0; i < valueCount; i++) {
            // Keeps only values inside the range shrunk by newAdd, which drops those beyond yTop
            // or yBottom; kept points keep their original index.
            if (values.get(i) > yAxisLableMaxValue - newAdd || values.get(i) < yAxisLableMinValue + newAdd) {
                continue;
            } else {
                line.add(new Point(i, values.get(i)));
            }
        }

        yLables = new float[yLablesCount];
        // Here the labels are not truncated, so with 55 to 95 and count 5 the step is 10 and the
        // labels are 55, 65, 75, 85, 95.
        perAddY = (float) Math.ceil((yAxisLableMaxValue - yAxisLableMinValue) / (yLablesCount - 1));
        for (int i = 0; i < yLablesCount; i++) {
            yLables[i] = (yAxisLableMinValue + i * perAddY);
        }
        invalidate();
    }

    /**
     * 设置主线数据
     *
     * @param values       数据
     * @param yMax         Y轴最大值
     * @param yMin         Y轴最小值
     * @param yLablesCount Y轴刻度条数
     */
    public void setLineData(List<Float> values, float yMax, float yMin, int yLablesCount) {
        if (yLablesCount <= 1)
            return;
        this.yAxisLableMaxValue = yMax;
        this.yAxisLableMinValue = yMin;
        this.yLablesCount = yLablesCount;
        line = new ArrayList<Point>();
        valueCount = values.size();
        for (int i = 0; i < valueCount; i++) {
            if (values.get(i) >= this.yAxisLableMaxValue || values.get(i) <= this.yAxisLableMinValue) {
                continue;
            } else {
                line.add(new Point(i, values.get(i)));
            }
        }
        yLables = new float[yLablesCount];
        perAddY = (int) Math.ceil((this.yAxisLableMaxValue - this.yAxisLableMinValue) / (yLablesCount - 1));
        for (int i = 0; i < yLablesCount; i++) {
            yLables[i] = this.yAxisLableMinValue + i * perAddY;
        }
        invalidate();
    }

    /**
     * 设置额外线段1数据
     *
     * @param values 数据
     * @param yMax   Y轴最大值
     * @param yMin   Y轴最小值
     */
    public void addExtralLinelData(List<Float> values, float yMax, float yMin) {
        // A null or empty list removes the extra line, so the right-hand axis, labels and average
        // line disappear on the next draw.
        if (values == null || values.size() < 1) {
            extralLine1 = null;
            return;
        }
        this.extralLine1MaxValue = yMax;
        this.extralLine1MinValue = yMin;
        extralLine1 = new ArrayList<Point>();
        extralLine1ValueCount = values.size();
        for (int i = 0; i < extralLine1ValueCount; i++) {
            extralLine1.add(new Point(i, values.get(i)));
        }
        if (extralLine1MaxValue != extralLine1MinValue) {
            // Uses the current yLablesCount, set by the last main data call or 4 by default, so
            // both scales get the same number of ticks; an equal max and min leaves no extra
            // labels.
            yExtralLables = new float[yLablesCount];
            float perAddY = (int) Math.ceil((extralLine1MaxValue - extralLine1MinValue) / (yLablesCount - 1));
            for (int i = 0; i < yLablesCount; i++) {
                yExtralLables[i] = (int) (extralLine1MinValue + i * perAddY);
            }
        } else {
            yExtralLables = null;
        }
        invalidate();
    }

    /**
     * 设置水平线
     *
     * @param lines 水平线列表
     */
    public void setHorizontalLines(List<AreaLine> lines) {
        // Keeps the caller's list; it is drawn only while isDrawYAreaLine is set.
        this.areaLines = lines;
        invalidate();
    }

    /**
     * 通过值点的位置索引获取平面坐标位置
     *
     * @param raw
     * @param count
     * @return
     */
    private float getRawX(int raw, int count) {
        return count == 0 ? 0 : (oX + contentWidth * raw / (count * 1f)) + xOffset;
    }

    private float getRawXLable(int raw, int count) {
        if (count == 0) {
            return 0;
        }
        int result = 0;
        // Reads "a:b" as a hours and b minutes (or, for labels from setXLableForMinuteSecondFormat,
        // as a minutes and b seconds counted from xAxisLableMinValue) and a plain number as
        // minutes, all converted to seconds. Example: "1:30" becomes 5400, which lands at 3/4 of
        // contentWidth for a 7200 s range.
        if (xLables[raw].contains(":")) {
            String[] s = xLables[raw].split(":");
            if (s.length == 2) {
                if (isMinuteSecondXLable) {
                    result = Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]) - xAxisLableMinValue;
                } else {
                    result = Integer.parseInt(s[0]) * 60 * 60 + Integer.parseInt(s[1]) * 60;
                }
            }
        } else {
            result = Integer.parseInt(xLables[raw]) * 60;
        }
        // count only guards against zero; the position is the parsed seconds over the X range in
        // seconds, plus the pan offset.
        return (oX + contentWidth * result / ((xAxisLableMaxValue - xAxisLableMinValue) * 1f)) + xOffset;
    }

    /**
     * 将值转换为取决与view的Y值
     *
     * @param y
     * @return
     */
    private float getRawY(float y) {
        if (yAxisLableMinValue == yAxisLableMaxValue) {
            return 0;
        }
        return isTurned ? (y - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue) : oY - (y - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue);
    }

    /**
     * 额外线段1
     *
     * @param y
     * @return
     */
    private float getExtralRawY(float y) {
        if (extralLine1MinValue == extralLine1MaxValue) {
            return 0;
        }
        return isExtralTurned ? ((y - extralLine1MinValue) * contentHeight / (extralLine1MaxValue - extralLine1MinValue) + 25) : ((oY - (y - extralLine1MinValue) * contentHeight / (extralLine1MaxValue - extralLine1MinValue)) + 25);
    }

    /**
     * With two fingers, ACTION_POINTER_DOWN records their distance; each later move, at most once
     * per 30 ms, zooms in when the distance grew by more than 20 px and narrows when it shrank,
     * then takes the new distance as the baseline. Example: 300 px then 330 px gives one zoom
     * step. One finger drives the mask, long press, panning and double tap. The result is
     * super.onTouchEvent's.
     */
    public boolean touchPointEvent(MotionEvent event) {
        this.lastEvent = event;
        pCount = event.getPointerCount();
        if (pCount == 2) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) //两点的情况
            {
                tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
                ty = Math.abs((int) event.getY(0) - (int) event.getY(1));
                nLenStart = Math.sqrt((double) tx * tx + (double) ty * ty);
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                if (System.currentTimeMillis() - lastMoveTime > 30) {
                    lastMoveTime = System.currentTimeMillis();
                    tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    ty = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    nLenEnd = Math.sqrt((double) tx * tx + (double) ty * ty);
                    if (Math.abs(nLenEnd - nLenStart) > 20) {
                        if (nLenEnd > nLenStart) {
                            this.zoom();
                        } else {
                            this.narrow();
                        }
                        nLenStart = nLenEnd;
                    }
                }
            }
        } else if (pCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press cancels any long press and moves the mask to the finger at once.
                    this.isLongPress = false;
                    maskX = event.getX();
                    this.invalidate();
                    preX = event.getX();
                    checkLongPress = true;
                    lastDownX = event.getX();
                    lastDownY = event.getY();
                    lastDownTime = System.currentTimeMillis();
                    // A quick second tap resets zoom and pan; if the view is already reset (level
                    // 0, no offset), it sends the exit broadcast instead.
                    if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
                        if (zoomLevel == 0 && xOffset == 0) {
                            sendExitBroadcast();
                        } else {
                            reset();
                        }
                    }
                    // Stored after the double-tap check so that the check compares against the
                    // previous tap.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    // About LONG_PRESS_TIME later, isLongPressed compares the down with the latest
                    // forwarded event; on success the mask jumps to that finger position.
                    longPressHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isLongPressed(lastDownX, lastDownY, lastEvent.getX(), lastEvent.getY(), lastDownTime, System.currentTimeMillis())) {
                                isLongPress = true;
                                maskX = lastEvent.getX();
                                invalidate();
                            } else {
                                isLongPress = false;
                            }
                        }
                    }, LONG_PRESS_TIME);
                    break;
                case MotionEvent.ACTION_UP:
                    // Clears every pending callback on the Handler, so a long-press check still
                    // waiting is dropped.
                    longPressHandler.removeCallbacksAndMessages(null);
                    this.isLongPress = false;
                    this.invalidate();
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 防抖
                    if (Math.abs(event.getX() - lastDownX) <= 10 && Math.abs(event.getY() - lastDownY) <= 10 && System.currentTimeMillis() - lastDownTime < LONG_PRESS_TIME) {

                    } else {
                        if (isLongPress) {
                            maskX = event.getX();
                            if (System.currentTimeMillis() - lastMoveTime > 30) {
                                lastMoveTime = System.currentTimeMillis();
                                this.invalidate();
                            }
                        } else {
                            // Panning needs 30 px of travel since the last step and a zoomed plot;
                            // at the unzoomed width there is nothing to scroll.
                            if (Math.abs(preX - event.getX()) < 30 || originContentWidth == contentWidth) {
                                break;
                            }
                            // Dragging right moves content right in 100 px steps until xOffset is
                            // back at 0; dragging left moves it left while the zoomed end still
                            // lies past the unzoomed edge. Example: width 1155 against 955 allows
                            // offsets 0, -100 and -200, then stops because -200 + 1155 = 955.
                            if (preX < event.getX()) {
                                if (xOffset >= 0) {
                                    break;
                                }
                                this.xOffset += 100;
                                this.invalidate();
                            } else if (preX > event.getX()) {
                                if (xOffset + contentWidth <= originContentWidth) {
                                    break;
                                }
                                this.xOffset -= 100;
                                this.invalidate();
                            }
                            preX = event.getX();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Mask-only handling: the mask follows the finger, with no zoom, pan, long press or double
     * tap. lastDownX, lastDownY and lastDownTime are written only by touchPointEvent, so the 1000
     * ms dead zone here measures from the last down seen there.
     */
    public boolean touchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                maskX = event.getX();
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastDownX) <= 10 && Math.abs(event.getY() - lastDownY) <= 10 && System.currentTimeMillis() - lastDownTime < 1000) {
                } else {
                    maskX = event.getX();
                    if (System.currentTimeMillis() - lastMoveTime > 30) {
                        lastMoveTime = System.currentTimeMillis();
                        this.invalidate();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * A second down counts when it comes within DOUBLE_TAP_TIMEOUT ms of the previous up and less
     * than 100 px from it (squared distance under 10000); e.g. offsets of 60 and 80 give exactly
     * 10000 and do not count.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                          MotionEvent secondDown) {

        boolean result = false;
        long    deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime <= DOUBLE_TAP_TIMEOUT) {
            int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
            int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
            result = (deltaX * deltaX + deltaY * deltaY < 10000);
        }
        return result;
    }

    /**
     * True only if the finger stayed within longPressDistance on both axes and at least
     * LONG_PRESS_TIME ms have passed since the down.
     */
    private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime,
                                  long thisEventTime) {
        checkLongPress = false;
        if (Math.abs(thisX - lastX) > longPressDistance || Math.abs(thisY - lastY) > longPressDistance) {// 防止long按动过程中手指抖动，所以需要这个范围判断
            return false;
        }
        if (thisEventTime - lastDownTime < LONG_PRESS_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Lets another component move the mask; a redraw happens at most once per 30 ms, so a skipped
     * position shows only on the next redraw.
     */
    public void onMoveEvent(float maskX, float moveY) {
        this.maskX = maskX;
        if (System.currentTimeMillis() - lastMoveTime > 30) {
            lastMoveTime = System.currentTimeMillis();
            this.invalidate();
        }
    }

    /**
     * Sets the mask but redraws only when more than LONG_PRESS_TIME ms passed since the last
     * throttled redraw.
     */
    public void onDownEvent(float maskX) {
        this.maskX = maskX;
        if (System.currentTimeMillis() - lastMoveTime > LONG_PRESS_TIME) {
            lastMoveTime = System.currentTimeMillis();
            this.invalidate();
        }
    }


    /**
     * Each step widens the plot by MOVE_X_ADD, e.g. 955 to 1155, until zoomLevel reaches
     * MOVE_MAX_LEVEL.
     */
    public void zoom() {
        if (zoomLevel >= MOVE_MAX_LEVEL) {// 控制放大最大级别
            return;
        }
        zoomLevel = Math.max(zoomLevel, 1) + 1;
        contentWidth += MOVE_X_ADD;
        this.invalidate();
    }

    /**
     * At level 1 or below only the pan offset is cleared and no redraw is requested. Otherwise the
     * width shrinks by MOVE_X_ADD, and the offset moves back by the same amount only if it stays
     * at or below 0, e.g. -300 becomes -100 while -100 stays.
     */
    public void narrow() {
        if (zoomLevel <= 1) {
            xOffset = 0;
        } else {
            zoomLevel--;
            contentWidth -= MOVE_X_ADD;
            if ((xOffset + MOVE_X_ADD) <= 0) {
                xOffset += MOVE_X_ADD;
            }
            this.invalidate();
        }
    }

    /**
     * Level 0 marks the fully reset state that touchPointEvent checks before sending the exit
     * broadcast.
     */
    private void reset() {
        contentWidth = originContentWidth;
        xOffset = 0;
        zoomLevel = 0;
        this.invalidate();
    }

    /**
     * Turns a point index into seconds by proportion, min + range * index / valueCount. Example:
     * TIME format, range 36000 to 39600, 60 values, index 15 gives 36900, shown as "10:15:00".
     * MINUTE pads to two-digit minutes and seconds with suffix characters; HOUR_MINUTE shows
     * elapsed time and drops a zero hour, e.g. 125 s becomes "02:05"; other formats give plain
     * elapsed seconds.
     */
    private String getTime(int index) {
        if (valueCount == 0) {
            return "";
        }
        if (xAxisFormat == AXIS_FORMAT_X_TIME) {
            // The long cast keeps range * index from overflowing int in this branch, and one day
            // is subtracted when the time passes midnight.
            second = xAxisLableMinValue + (int) ((long) (xAxisLableMaxValue - xAxisLableMinValue) * index / valueCount);
            if (second > 86400)
                second = second - 86400;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            hour = hour < 0 ? 0 : hour;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            return "" + hour + ":" + (minute < 10 ? ("0" + minute) : minute) + ":"
                    + (second < 10 ? ("0" + second) : second);
        } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            second = xAxisLableMinValue + ((xAxisLableMaxValue - xAxisLableMinValue) * index / valueCount);
            minute = second / 60;
            second = second % 60;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            return "" + (minute > 9 ? minute : ("0" + minute)) + "分" + (second > 9 ? second : ("0" + second)) + "秒";
        } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / valueCount;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            return ((hour == 0 ? "" : hour + ":") + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second)));
        } else {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / valueCount;
            second = second < 0 ? 0 : second;
            return "" + second;
        }
    }

    /**
     * Same formats as getTime, but scaled by the extra line's value count.
     */
    private String getExtralLine1Time(int index) {
        if (extralLine1ValueCount == 0) {
            return "";
        }
        if (xAxisFormat == AXIS_FORMAT_X_TIME) {
            second = xAxisLableMinValue + ((xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount);
            if (second > 86400)
                second = second - 86400;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            hour = hour < 0 ? 0 : hour;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            return "" + hour + ":" + (minute < 10 ? ("0" + minute) : minute) + ":"
                    + (second < 10 ? ("0" + second) : second);
        } else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
            second = xAxisLableMinValue + ((xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount);
            minute = second / 60;
            second = second % 60;
            minute = minute < 0 ? 0 : minute;
            second = second < 0 ? 0 : second;
            return "" + (minute > 9 ? minute : ("0" + minute)) + "分" + (second > 9 ? second : ("0" + second)) + "秒";
        } else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount;
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second = (second % 3600) % 60;
            return ((hour == 0 ? "" : hour + ":") + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second)));
        } else {
            second = (xAxisLableMaxValue - xAxisLableMinValue) * index / extralLine1ValueCount;
            second = second < 0 ? 0 : second;
            return "" + second;
        }
    }

    /**
     * Formats absolute seconds as h:mm:ss, subtracting one day when above 86400; e.g. 3661 gives
     * "1:01:01". It writes the shared hour and minute fields but keeps second local.
     */
    private String getTimeBySecond(int passSecond) {
        int second = 0;
        if (passSecond > 86400)
            passSecond = passSecond - 86400;
        hour = passSecond / 3600;
        minute = (passSecond % 3600) / 60;
        second = (passSecond % 3600) % 60;
        hour = hour < 0 ? 0 : hour;
        minute = minute < 0 ? 0 : minute;
        second = second < 0 ? 0 : second;
        return "" + hour + ":" + (minute < 10 ? ("0" + minute) : minute) + ":"
                + (second < 10 ? ("0" + second) : second);
    }
    /**
     * Sends the VIEW_EXIT intent through the application object held in
     * SJJLApplication.application, so receivers registered for that action get it.
     */
    protected void sendExitBroadcast() {
        Intent intent = new Intent(VIEW_EXIT);
        SJJLApplication.application.sendBroadcast(intent);

    }

    /**
     * Holds one data point: the input index as x and the value as y, set only in the constructor.
     */
    private class Point {
        private float xValue = 0f;
        private float yValue = 0f;

        public Point(float x, float y) {
            this.xValue = x;
            this.yValue = y;
        }

        public float getX() {
            return xValue;
        }

        public float getY() {
            return yValue;
        }
    }
}
