/*
 * Draws one smoothed line chart with optional grid, dashed area lines, an average line, a touch
 * marker with a tooltip, axes and labels. setLineData supplies the points and the y range.
 * onMeasure computes the origin and plot size, and getRawX and getRawY map data to pixels from
 * those values. Touch input must be forwarded by the owner to touchPointEvent or touchEvent. Those
 * methods update maskX, zoomLevel, contentWidth and xOffset, which onDraw reads on the next
 * invalidate. A double tap resets the zoom, or sends the VIEW_EXIT broadcast once the zoom has
 * already been reset.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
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

/**
 * onTouchEvent is not overridden, so the chart reacts to touches only when an owner passes events
 * to touchPointEvent, touchEvent, onMoveEvent or onDownEvent.
 */
public class TestStepNView extends View {
	final String TAG = "TestStepNView";

	/**
	 * Action of the broadcast that sendExitBroadcast sends when a double tap lands while zoomLevel
	 * is 0 and xOffset is 0.
	 */
	public static final String VIEW_EXIT = "com.melrotro.android.vibyte.ui.View.TestStepNView";

	/**
	 * Copies made with MotionEvent.obtain of the last up and the last down. The ACTION_DOWN branch
	 * checks them for a double tap before replacing the down copy.
	 */
	private MotionEvent mPreviousUpEvent;
	private MotionEvent mCurrentDownEvent;
	final DecimalFormat decimalFormat = new DecimalFormat("##0.00");//格式化小数

	final int newAdd = 5;
	final int LONG_PRESS_TIME = 300;	// 长按响应时间
	/**
	 * Set in onMeasure to originContentWidth / 25. For a 955 px plot that is 38 px, the drift a
	 * finger may make and still count as a long press.
	 */
	int longPressDistance = 0;	// 长按响应的距离

	// 画坐标轴的画笔
	private Paint axisPaint;
	private int axisColor = Color.GRAY;// 坐标轴颜色
	private Paint axisTextPaint;
	private Paint lableLinePaint;

	private Paint pointPaint;
	private Paint blackPaint;
	private Paint lineExtralPaint;
	private Paint linePaint;
	private Paint maskPaint;
	private Paint textPaint;
	private Paint textTipPaint;
	private Paint areaPaint;
	private Path path = new Path();

	LinearGradient linearGradient;

	/**
	 * zoom adds this many pixels to contentWidth, and narrow removes them.
	 */
	final float MOVE_X_ADD = 200;//每级放大增加的宽度
	/**
	 * Starting from the default level 1, zoom can run 199 times, widening the plot by up to 39800
	 * px.
	 */
	final float MOVE_MAX_LEVEL = 200;//最大放大级别

	int mWidth = 0;
	int mHeight = 0;

	/**
	 * Plot width in pixels, including any zoom. getRawX spreads points across this width, so a
	 * zoomed chart runs past the right edge and xOffset pans it.
	 */
	int contentWidth = 0;
	int originContentWidth = 0;//原始宽度
	int contentHeight = 0;

	/**
	 * Pixel origin of the axes. Y grows downward, so oY is the bottom of the plot and larger
	 * values map to smaller y.
	 */
	int oX = 0;//坐标原点
	int oY = 0;


	int xLableHeight = 40;
	int yLableWidth = 60;

	int xLablesCount = 4;
	int yLablesCount = 4;

	/**
	 * NaN means no marker. drawMask returns at once in that case.
	 */
	float maskX = Float.NaN;//按下时mask的X坐标
	/**
	 * Size of the whole list given to setLineData, including entries that were filtered out. It is
	 * the divisor in getRawX, so each point keeps its original slot. With 10 entries, index 9 sits
	 * at 9/10 of contentWidth.
	 */
	int valueCount = 0;
	int extralLine1ValueCount = 0; // 第二条线数据的个数

	List<AreaLine> areaLines;// y轴的区域线,可多条

	/**
	 * Horizontal pan in pixels, added by getRawX and getRawXLable. The drag code keeps it at 0 or
	 * below, so zoomed content only shifts left.
	 */
	float xOffset = 0;
	String unit = "";

	List<LinePoint> extralLine1;//第二条线的数据点
	private int leftYLableMaskColor = Color.BLACK;

	/**
	 * 放大的级别，默认为1，最大为MOVE_MAX_LEVEL
	 */
	int zoomLevel = 1;

	/**
	 * Position and time of the last single-finger down. The move thresholds and the long-press
	 * Runnable compare against them.
	 */
	float lastDownX;
	float lastDownY;
	long lastDownTime;

	/**
	 * Copy of the most recent event, recycled before each replacement. The long-press Runnable
	 * reads its position 300 ms after the down.
	 */
	MotionEvent lastEvent;
	boolean isLongPress = false;

	Handler longPressHandler = new Handler();

	/**
	 * 这两个变量需在外部使用 valueTypeIsInt 当前值的类型是否是整数 isTurned 是否需要反转Y坐标轴的零点
	 */

	public boolean valueTypeIsInt = true;
	/**
	 * When true, getRawY measures from the top of the view instead of up from oY.
	 */
	public boolean isTurned = false;
	public boolean isExtralTurned = false;
	public boolean isShowTipTime = true; // 提示是否需要显示时间

	/**
	 * 这4个参数也需要外部设置，目前都是采用默认值 paddingTop：顶边距 paddingLeft：左边距 paddingRight ：右边距 paddingBottom：底边距
	 */
	int paddingTop = 40;
	int paddingLeft = 0;
	int paddingRight = 65;
	int paddingBottom = 20;

	/**
	 * 是否显示坐标轴、标签、mask和网格
	 */
	boolean isDrawAxis = true;
	boolean isDrawYLable = true;
	boolean isDrawXLable = true;
	boolean isDrawMask = true;
	boolean isDrawGrid = false;

	boolean useLongPressEvent = false;

	// 暂时没开放定制以下的颜色
	int pointClickColor = Color.parseColor("#F79C06"); // 点击那个点颜色
	int pointTextBgColor = Color.parseColor("#0cd4a2"); // 提示文本的背景颜色

	/**
	 * The marker snaps to the first point whose x lies within this many pixels of maskX.
	 */
	int clickRadius = 10; // 这个表示点的可点击的半径，可以调大或者调小

	private long lastMoveTime;

	int textBgHalfHeight = 60; // 这个表示提示文本框的一半高度
	/**
	 * The tooltip box spans cx ± textBgHalfWidth / 2 (102 px each side). The edge clamp in
	 * drawMask uses the full 205 px.
	 */
	int textBgHalfWidth = 205; // 这个表示提示文本框的一半宽度
	boolean isRotateXLable = false; // x轴文本是否需要倾斜
	boolean isDrawYAreaLine = false; // 是否需要绘制Y轴分区线
	boolean showPointColorByArea = false; // 是否需要按分区显示点的颜色
	boolean isDrawPoint = true; // 是否需要绘制点
	boolean isDrawLastPoint = false; // 是否只绘制最后一个点，需要关闭 isDrawPoint 这个才有用

	float yAreaMax = 0;
	float yAreaMin = 0;
	String pointTipValueText = "";
	float yAxisLableMaxValue = Float.NEGATIVE_INFINITY;//y轴的最大值
	float yAxisLableMinValue = Float.POSITIVE_INFINITY;//y轴的最小值
	/**
	 * Span of the x axis in seconds. getRawXLable divides by it, and getTime interpolates across
	 * it.
	 */
	int xAxisLableMinValue = 0;//x轴最小值
	int xAxisLableMaxValue = 0;//X轴最大值
	float average = 0;// y轴的平均线值
	boolean isDrawAverageLine = false; // 是否需要绘制平均线
	int averageLineColor = Color.parseColor("#aafd7804"); // 平均线颜色
	/**
	 * Dash pattern of 1 px on, 4 off, 7 on, 8 off. It is shared by the area lines and the average
	 * line through areaPaint.
	 */
	DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1, 4, 7, 8}, 1);//虚线

	/**
	 * 这个表示提示中x轴数值的格式 AXIS_FORMAT_X_TIME:显示0:00:00时间 AXIS_FORMAT_X_MINUTE:显示00分00秒
	 * AXIS_FORMAT_X_HOUR_MINUTE:显示时分秒，小时为0时省略 其他:直接显示数值
	 */
	public static final int AXIS_FORMAT_NOT_SET = 0;
	public static final int AXIS_FORMAT_X_NORMAL = 1;
	public static final int AXIS_FORMAT_X_TIME = 2;
	public static final int AXIS_FORMAT_X_MINUTE = 3;
	public static final int AXIS_FORMAT_X_HOUR_MINUTE = 4;

	int xAxisFormat = AXIS_FORMAT_NOT_SET;//x轴显示格式，默认不设置
	boolean isListenLongPressEvent = false;//是否需要监听长按事件

	int count = 0;
	int pointColor = Color.GREEN;

	List<LinePoint> line;//折线的数据点

	/**
	 * True places each x label by the time parsed from its text through getRawXLable. False spaces
	 * the labels evenly by index through getRawX.
	 */
	boolean isAutoMeasure = true; // 是否按标签的时间值计算x轴标签位置，false时按下标均分

	String[] xLables;
	float[] yLables;

	float cx = 0;
	float x;
	float y;

	float perAddY = 0;

	private final int DOUBLE_TAP_TIMEOUT = 200;

	// 内部变量
	float preX = 0;
	/**
	 * Finger distance at the pointer-down, or at the last zoom step. Each pinch step compares the
	 * current distance against it.
	 */
	double nLenStart = 0;
	double nLenEnd = 0;
	int tx = 0;
	int ty = 0;

	int pCount = 0;

	boolean checkLongPress = false;

	int hour = 0;
	int minute = 0;
	int second = 0;

	public TestStepNView(Context context) {
		super(context);
		initPaint();
	}

	public TestStepNView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor creates the paints through initPaint.
		initPaint();
	}

	public TestStepNView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Sizes here are raw pixels and are not scaled by screen density. pointPaint and areaPaint
	 * have their colors changed again while drawing.
	 */
	private void initPaint() {

		axisPaint = new Paint();
		axisPaint.setColor(axisColor);
		axisPaint.setAntiAlias(true);// 防止边缘的锯齿
		axisPaint.setStrokeWidth(2f);

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#0cd4a2"));
		linePaint.setAntiAlias(true);// 防止边缘的锯齿
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(2);

		lineExtralPaint = new Paint();
		lineExtralPaint.setColor(Color.parseColor("#49D8E9"));
		lineExtralPaint.setAntiAlias(true);// 防止边缘的锯齿
		lineExtralPaint.setStyle(Style.STROKE);
		lineExtralPaint.setTextSize(20);
		lineExtralPaint.setStrokeWidth(2);

		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#0cd4a2"));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(29f);

		textTipPaint = new Paint();
		textTipPaint.setColor(Color.parseColor("#0cd4a2"));
		textTipPaint.setAntiAlias(true);// 防止边缘的锯齿
		textTipPaint.setTextAlign(Align.CENTER);
		textTipPaint.setTextSize(26f);

		areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaPaint.setColor(Color.GREEN);
		areaPaint.setAntiAlias(true);
		areaPaint.setTextAlign(Align.CENTER);
		areaPaint.setStyle(Style.STROKE);
		areaPaint.setStrokeWidth(2f);
		areaPaint.setPathEffect(dashPathEffect);

		lableLinePaint = new Paint();
		lableLinePaint.setColor(Color.parseColor("#eeeeee"));
		lableLinePaint.setAntiAlias(true);// 防止边缘的锯齿
		lableLinePaint.setTextAlign(Align.CENTER);
		lableLinePaint.setStrokeWidth(2);

		maskPaint = new Paint();
		maskPaint.setColor(Color.parseColor("#b122aa"));
		maskPaint.setAntiAlias(true);// 防止边缘的锯齿
		maskPaint.setStrokeWidth(2);

		pointPaint = new Paint();
		pointPaint.setColor(pointColor);
		pointPaint.setAntiAlias(true);// 防止边缘的锯齿
		pointPaint.setStrokeWidth(4.3f);

		blackPaint = new Paint();
		blackPaint.setColor(leftYLableMaskColor);
		blackPaint.setAntiAlias(true);// 防止边缘的锯齿
		blackPaint.setStrokeWidth(4.3f);

		axisTextPaint = new Paint();
		axisTextPaint.setTypeface(Typeface.DEFAULT);
		axisTextPaint.setColor(axisColor);
		axisTextPaint.setAntiAlias(true);// 防止边缘的锯齿
		axisTextPaint.setTextAlign(Align.CENTER);
		axisTextPaint.setTextSize(29f);
	}

	/**
	 * 设置左边文本的背景颜色，默认黑色
	 */
	public void setLeftYLableMaskColor(int color) {
		// blackPaint fills the strip left of the y axis after the curve is drawn. This hides any
		// part of the curve panned past the origin.
		leftYLableMaskColor = color;
		blackPaint.setColor(leftYLableMaskColor);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getViewSize falls back to 100 px when the parent leaves the size unspecified.
		mWidth = getViewSize(100, widthMeasureSpec);
		mHeight = getViewSize(100, heightMeasureSpec);

		// Origin and content size depend on the padding and label fields. Setters that change them
		// take effect only at the next measure.
		oX = paddingLeft + yLableWidth;
		oY = mHeight - paddingBottom - xLableHeight;

		// Every measure resets originContentWidth to the unzoomed width and keeps any zoom on top
		// of it in contentWidth. For a width of 1080 with the default padding, that is
		// 1080 - 65 - 0 - 60 = 955.
		int zoomExtra = contentWidth - originContentWidth;
		contentWidth = mWidth - paddingRight - paddingLeft - yLableWidth;
		contentHeight = mHeight - paddingBottom - paddingTop - xLableHeight;

		originContentWidth = contentWidth;
		contentWidth = originContentWidth + zoomExtra;
		longPressDistance = originContentWidth / 25;
	}

	/**
	 * AT_MOST and EXACTLY both take the spec size. Under wrap_content the view therefore fills the
	 * space it is offered.
	 */
	private int getViewSize(int defaultSize, int measureSpec) {
		int viewSize;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		switch (mode) {
			case MeasureSpec.UNSPECIFIED:
				viewSize = defaultSize;
				break;
			case MeasureSpec.AT_MOST:
				viewSize = size;
				break;
			case MeasureSpec.EXACTLY:
				viewSize = size;
				break;
			default:
				viewSize = defaultSize;
				break;
		}
		return viewSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters. Grid, area and average lines go under the curve, and the marker goes over
		// it. The black strip then covers curve parts left of the axis, and axes and labels come
		// last so they stay visible.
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
		if (isDrawMask) {
			// With long-press listening on, the marker shows only while a long press is active.
			if (isListenLongPressEvent) {
				if (isLongPress) {
					drawMask(canvas);
				}
			} else {
				drawMask(canvas);
			}
		}
		canvas.drawRect(0, 0, oX, oY, blackPaint);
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

	private void drawXYAxis(Canvas canvas) {
		// 绘制X、Y轴的线段
		canvas.drawLine(oX, oY, oX, paddingTop, axisPaint);
		canvas.drawLine(oX, oY, mWidth - paddingRight, oY, axisPaint);
	}

	private void drawXAxisLables(Canvas canvas) {

		// At least two labels are needed because positions divide by count - 1. Five labels on a
		// 955 px plot are 238.75 px apart.
		if(xLables != null && xLables.length > 1){
			xLablesCount = xLables.length;
			for (int i = 0; i < xLablesCount; i++) {

				if (isRotateXLable) {
					// Rotates 30° counter-clockwise around the point below the label. save and
					// restore keep the rotation to this one label.
					canvas.save();
					canvas.rotate(-30, getRawX(i, xLablesCount - 1), oY
							+ paddingBottom);
					if (isAutoMeasure) {
						canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1),
								oY + xLableHeight, axisTextPaint);
					} else {
						canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1),
								oY + xLableHeight, axisTextPaint);
					}
					canvas.restore();
				} else {
					// 不倾斜
					if (isAutoMeasure) {
						canvas.drawText(xLables[i], getRawXLable(i, xLablesCount - 1),
								oY + xLableHeight, axisTextPaint);
					} else {
						canvas.drawText(xLables[i], getRawX(i, xLablesCount - 1),
								oY + xLableHeight, axisTextPaint);
					}
				}
			}
		}

	}

	private void drawXAxisLine(Canvas canvas) {
		if(xLables != null && xLables.length > 1){
			xLablesCount = xLables.length;
			for (int i = 0; i < xLablesCount; i++) {
				// The first label gets no grid line. Every later label gets a vertical line across
				// the full plot height.
				if (i != 0) {
					if (isAutoMeasure) {
						canvas.drawLine(getRawXLable(i, xLablesCount - 1), oY,
								getRawXLable(i, xLablesCount - 1), oY - contentHeight,
								lableLinePaint);
					} else {
						canvas.drawLine(getRawX(i, xLablesCount - 1), oY,
								getRawX(i, xLablesCount - 1), oY - contentHeight,
								lableLinePaint);
					}
				}
			}
		}

	}

	private void drawYAxisLables(Canvas canvas) {

		// Labels need a non-zero range, since getRawY returns 0 for equal bounds, and the label
		// array built by setLineData.
		if (Float.isNaN(yAxisLableMinValue)
				|| Float.isNaN(yAxisLableMaxValue)
				|| yAxisLableMinValue == yAxisLableMaxValue
				|| yLablesCount == 0
				|| yLables == null
				|| yLables.length == 0) {
			return;
		}

		for (int i = 0; i < yLables.length; i++) {
			// Labels whose pixel y falls above the view are skipped.
			if (getRawY(yLables[i]) < 0) {
				continue;
			}
			if (valueTypeIsInt) {
				// Adding 15 px to the baseline roughly centers the 29 px text on the tick. Center
				// alignment puts it mid-way across the label strip.
				canvas.drawText("" + (int) yLables[i], oX - yLableWidth / 2
						, getRawY(yLables[i]) + 15, axisTextPaint);
			} else {
				canvas.drawText("" + yLables[i], oX - yLableWidth / 2, getRawY(yLables[i]) + 15,
						axisTextPaint);
			}

		}
	}

	private void drawYAxisLine(Canvas canvas) {

		if (Float.isNaN(yAxisLableMinValue)
				|| Float.isNaN(yAxisLableMaxValue)
				|| yAxisLableMinValue == yAxisLableMaxValue
				|| yLablesCount == 0
				|| yLables == null
				|| yLables.length == 0) {
			return;
		}

		for (int i = 0; i < yLables.length; i++) {
			if (getRawY(yLables[i]) < 0) {
				continue;
			}
			if (i != 0) {
				canvas.drawLine(oX, getRawY(yLables[i]), oX + contentWidth,
						getRawY(yLables[i]), lableLinePaint);
			}

		}
	}

	/**
	 * Each point after the first reuses the pixel position computed as "next" in the previous
	 * pass. Points mapped left of the view (x < 0) are skipped until the first visible one. The
	 * shared path is reset after drawing, and path.isEmpty() relies on that to find the start
	 * point.
	 */
	private void drawLine(Canvas canvas) {

		if (line == null || line.size() == 0) {
			return;
		}

		int size = line.size();
		float currentX = Float.NaN;
		float prevX = Float.NaN;

		float currentY = Float.NaN;
		float prevY = Float.NaN;


		for (int i = 0; i < size; i++) {

			if (Float.isNaN(currentX)) {

				if (getRawX((int) line.get(i).index, valueCount) < 0) {
					continue;
				}

				currentX = getRawX((int) line.get(i).index, valueCount);
				currentY = getRawY(line.get(i).value);
				prevX = currentX;
				prevY = currentY;
			}

			// prevX is NaN only when no earlier point was visible. The previous point is then
			// taken from the list, or from the current point when this is the first entry.
			if (Float.isNaN(prevX)) {
				if (i > 0) {
					if (getRawX((int) line.get(i - 1).index, valueCount) < 0) {
						continue;
					}
					prevX = getRawX((int) line.get(i - 1).index, valueCount);
					prevY = getRawY(line.get(i - 1).value);
				} else {// 第一排数据，上一个等于当前
					prevX = currentX;
					prevY = currentY;
				}
			}

			float nextX = Float.NaN;
			float nextY = Float.NaN;

			if (i < size - 1) {

				if (getRawX((int) line.get(i + 1).index, valueCount) <0) {
					continue;
				}


				nextX = getRawX((int) line.get(i + 1).index, valueCount);
				nextY = getRawY(line.get(i + 1).value);

			} else { // 最后一排数据，下一个等于当前
				nextX = currentX;
				nextY = currentY;
			}

			// The first drawn point starts the path. Later points are joined by a cubic whose two
			// control points sit at the x midpoint, at the previous and the current heights.
			if (path.isEmpty()) {
				// 起始点
				path.moveTo(currentX, currentY);
			} else {
				// 用cubicTo画曲线，以前后两点x的中点作为控制点
				path.cubicTo((prevX + currentX) / 2, prevY, (prevX + currentX) / 2,
						currentY, currentX, currentY);
			}

			// highlighted comes from FloatFlag.enabled in setLineData. Those points are red and
			// the rest green.
			if (line.get(i).highlighted) {
				pointPaint.setColor(Color.RED);
			} else {
				pointPaint.setColor(Color.GREEN);
			}
			if (isDrawPoint) {
				canvas.drawCircle(currentX, currentY, 7, pointPaint);
			} else {
				// isDrawLastPoint is read only when isDrawPoint is false.
				if (isDrawLastPoint && i >= size - 1) {
					canvas.drawCircle(currentX, currentY, 7, pointPaint);
				}
			}
			prevX = currentX;
			prevY = currentY;
			currentX = nextX;
			currentY = nextY;
		}

		canvas.drawPath(path, linePaint);
		path.reset();
	}

	private void drawMask(Canvas canvas) {
		if (Float.isNaN(maskX)) {
			return;
		}
		// A touch left of the origin or past the zoomed plot width draws nothing.
		if (maskX < oX || maskX > oX + contentWidth) {
			return;
		}
		// Labels only the first point within clickRadius of maskX, drawing a crosshair, a tooltip
		// and a ring. If no point is near, a plain vertical line at maskX is drawn instead.
		if (line != null && line.size() > 0) {
			count = line.size();
			for (int i = 0; i < count; i++) {
				x = getRawX((int) line.get(i).index, valueCount);
				cx = x;
				if (Math.abs(x - maskX) < clickRadius) {
					y = getRawY(line.get(i).value);

					canvas.drawLine(x, oY, x, paddingTop + textBgHalfHeight / 6,
							maskPaint);
					canvas.drawLine(oX, y, oX + contentWidth, y, maskPaint);
					// 绘制文本提示框
					textPaint.setColor(pointTextBgColor);

					// Keeps the tooltip inside the plot. With oX 60 and contentWidth 955 the right
					// edge is 1015. A point at x 900 gives 900 + 205 = 1105, so cx moves left by
					// 90 to 810.
					if (oX + contentWidth < x + textBgHalfWidth) {
						cx = cx - (x + textBgHalfWidth - (oX + contentWidth));
					} else {
						if (oX > x - textBgHalfWidth) {
							cx = cx + (oX - (x - textBgHalfWidth));
						}
					}

					textPaint.setColor(Color.WHITE);
					// The box runs from the top of the view down to paddingTop + 30, which is 70
					// px with the default padding.
					canvas.drawRoundRect(new RectF(cx - textBgHalfWidth / 2, 0,
									cx + textBgHalfWidth / 2, paddingTop + textBgHalfHeight / 2), 10,
							10, textPaint);
					textPaint.setColor(Color.BLACK);

					// 坐标点
					if (valueTypeIsInt) {
						if (isShowTipTime) {
							canvas.drawText(getTime((int) line.get(i).index)
											+ "  , " + (int) line.get(i).value + " " + unit, cx,
									paddingTop, textTipPaint);
						} else {
							canvas.drawText((int) line.get(i).value + " " + unit, cx,
									paddingTop, textTipPaint);
						}
					} else {
						if (isShowTipTime) {
							canvas.drawText(getTime((int) line.get(i).index)
											+ "  , " + line.get(i).value + " " + unit, cx, paddingTop,
									textTipPaint);
						} else {
							canvas.drawText(
									decimalFormat.format(line.get(i).value) + " " + unit,
									cx, paddingTop, textTipPaint);
						}
					}

					// The ring uses pointClickColor, then pointPaint returns to pointColor.
					pointPaint.setColor(pointClickColor);
					canvas.drawCircle(x, y, 10, pointPaint);
					pointPaint.setColor(pointColor);
					return;
				}
			}
		}

		canvas.drawLine(maskX, oY, maskX, paddingTop, maskPaint);
	}

	private void drawAreaLine(Canvas canvas) {
		if (areaLines != null && areaLines.size() > 0) {

			// Each area line is a dashed horizontal line in its own color. Its integer value is
			// printed in the right padding, centered at oX + contentWidth + paddingRight / 2.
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
		// An average outside the y range is not drawn. areaPaint is shared with the area lines, so
		// its color is set here every time.
		if (average < yAxisLableMinValue || average > yAxisLableMaxValue) {
			return;
		}
		areaPaint.setColor(averageLineColor);
		y = getRawY(average);
		canvas.drawLine(oX, y, oX + contentWidth, y, areaPaint);
	}

	public void clear() {
		// Empties the point list only. It does not invalidate or touch the labels or valueCount,
		// so the old frame stays until the next redraw.
		if (line != null && line.size() > 0) {
			line.clear();
		}
	}

	public void setAutoMeasure(boolean isAutoMeasure) {
		this.isAutoMeasure = isAutoMeasure;
	}

	public void setXAxisFormat(int format) {
		xAxisFormat = format;
	}

	public void setDrawXLable(boolean isDraw) {
		// Hiding sets xLableHeight to 0, and the next measure gives that space to the plot.
		// Showing the labels again leaves the height at 0.
		if (!isDraw) {
			xLableHeight = 0;
		}
		isDrawXLable = isDraw;
	}

	public void setPaddingTop(int padding) {
		paddingTop = padding;
	}

	public void setPaddingLeft(int padding) {
		paddingLeft = padding;
	}

	public void setPaddingRight(int padding) {
		paddingRight = padding;
	}

	public void setPaddingBottom(int padding) {
		paddingBottom = padding;
	}

	/**
	 * 设置点上的提示文本
	 */
	public void setPointTipValueText(String valueText) {
		pointTipValueText = valueText;
	}

	/**
	 * 是否需要显示点
	 */
	public void setDrawPoint(boolean isDraw) {
		isDrawPoint = isDraw;
	}

	/**
	 * 是否需要绘制y轴分区线
	 */
	public void setDrawYAreaLine(boolean isDraw) {
		isDrawYAreaLine = isDraw;
	}

	/**
	 * 设置是否按分区显示点的颜色
	 */
	public void setShowPointColorByArea(boolean showColor) {
		showPointColorByArea = showColor;
	}

	/**
	 * x轴的值是否需要倾斜
	 */
	public void setRotateXLable(boolean isRotate) {
		isRotateXLable = isRotate;
	}

	public void setLineData(List<FloatFlag> lineData, float yMaxValue, float yMinValue, int ySplitNum) {
		// Fewer than two y labels is ignored. This also keeps perAddY from dividing by zero.
		if (ySplitNum <= 1) {
			return;
		}
		yAxisLableMaxValue = yMaxValue;
		yAxisLableMinValue = yMinValue;
		yLablesCount = ySplitNum;
		line = new ArrayList<LinePoint>();
		valueCount = lineData.size();
		for (int i = 0; i < valueCount; i++) {
			// Values equal to or outside either bound are dropped. The kept points keep their
			// original index i as their x slot.
			if (lineData.get(i).value >= yAxisLableMaxValue || lineData.get(i).value <= yAxisLableMinValue)
				continue;//过滤掉超出范围的值
			line.add(new LinePoint(i, lineData.get(i).value, lineData.get(i).enabled));
		}

		yLables = new float[yLablesCount];
		// Evenly spaced labels. With min 0, max 10 and 4 labels, the step is 3.333 and the labels
		// are 0, 3.33, 6.67 and 10.
		perAddY = (float) (yAxisLableMaxValue - yAxisLableMinValue) / (yLablesCount - 1);
		// Locale.US guarantees a '.' decimal separator, so Float.parseFloat can read the
		// two-decimal text on any device.
		DecimalFormat lableFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
		for (int i = 0; i < yLablesCount; i++) {
			yLables[i] = Float.parseFloat(lableFormat.format(yAxisLableMinValue + i * perAddY));
		}
		invalidate();
	}

	//计算x坐标点
	private float getRawX(int dataPositon, int effectiveSize) {
		// Linear map. With oX 60, contentWidth 955, size 10, position 4 and xOffset -100, the
		// result is 60 + 382 - 100 = 342. A size of 0 gives 0.
		return (effectiveSize == 0) ? 0f : oX + contentWidth * (dataPositon) / (effectiveSize * 1f) + xOffset;
	}

	//将时间值转换成坐标点x值
	private float getRawXLable(int index, int effectiveSize){
		if (effectiveSize == 0) {
			return 0f;
		}else {
			int lable = 0;
			// "h:m" becomes h·3600 + m·60 seconds, and a plain number is read as minutes. "1:30"
			// gives 5400 s, which over a 7200 s span on 955 px lands at oX + 716.25. Other colon
			// counts give 0.
			if(xLables[index].contains(":")) {
				String[] times = xLables[index].split(":");
				if(times.length == 2) {
					lable = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60;
				}
			}else {
				lable = Integer.parseInt(xLables[index]) * 60;
			}

			return oX + contentWidth * lable / ((xAxisLableMaxValue - xAxisLableMinValue) * 1f) + xOffset;
		}
	}

	//计算y坐标点
	private float getRawY(float value) {
		// Equal bounds return 0 to avoid dividing by zero. With min 0, max 100, contentHeight 500
		// and oY 540, a value of 25 maps to 415. When turned it maps to 125 from the top.
		if(yAxisLableMinValue == yAxisLableMaxValue){
			return 0f;
		}
		if (isTurned) {
			float h = (value - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue);
			return h;
		}
		return oY - (value - yAxisLableMinValue) * contentHeight / (yAxisLableMaxValue - yAxisLableMinValue);
	}

	public boolean touchPointEvent(MotionEvent event) {
		if (lastEvent != null) {
			lastEvent.recycle();
		}
		lastEvent = MotionEvent.obtain(event);
		pCount = event.getPointerCount();
		// A two-finger pinch is sampled at most every 30 ms. A distance change over 20 px zooms or
		// narrows one step and then becomes the new baseline. From 300 to 325 px is one zoom, with
		// 325 as the new start.
		if (pCount == 2) {

			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

				tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
				ty = Math.abs((int) event.getY(0) - (int) event.getY(1));

				nLenStart = Math.sqrt((double) tx * tx + (double) ty * ty);

			} else { // 滑动
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {

					if (System.currentTimeMillis() - lastMoveTime > 30) {
						lastMoveTime = System.currentTimeMillis();
						tx = Math.abs((int) event.getX(0) - (int) event.getX(1));
						ty = Math.abs((int) event.getY(0) - (int) event.getY(1));
						nLenEnd = Math.sqrt((double) tx * tx + (double) ty * ty);

						// 两点间的距离差
						double nDiff = Math.abs(nLenEnd - nLenStart);
						if (nDiff > 20) {
							if (nLenEnd > nLenStart) {
								zoom();
							} else {
								narrow();
							}
							nLenStart = nLenEnd;
						}
					}
				}
			}
		} else if (pCount == 1) {
			switch (event.getAction()) {
			// The marker jumps to the finger. A second down within 200 ms and 100 px of the last
			// up is a double tap.
			case MotionEvent.ACTION_DOWN:
				isLongPress = false;
				maskX = event.getX();
				invalidate();
				preX = event.getX();
				checkLongPress = true;
				lastDownX = event.getX();
				lastDownY = event.getY();
				lastDownTime = System.currentTimeMillis();
				if (mPreviousUpEvent != null && mCurrentDownEvent != null && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent,
						event)) {
					// zoom and narrow never take zoomLevel to 0; only reset does. The first double
					// tap therefore resets, and a second one on the reset chart sends the exit
					// broadcast.
					if (zoomLevel == 0 && xOffset == 0) {
						sendExitBroadcast();
					} else {
						reset();
					}
				}

				mCurrentDownEvent = MotionEvent.obtain(event);

				// After 300 ms this checks where the latest event is. If the finger stayed within
				// longPressDistance, a long press starts and the marker follows it. Each down
				// posts its own Runnable.
				longPressHandler.postDelayed(new Runnable() {
					public void run() {
						if (isLongPressed(lastDownX, lastDownY, lastEvent.getX(),
								lastEvent.getY(), lastDownTime, System.currentTimeMillis())) {
							isLongPress = true;
							maskX = lastEvent.getX();
							invalidate();
						} else {
							isLongPress = false;
						}
					}
				}, LONG_PRESS_TIME);

				break;

			case MotionEvent.ACTION_MOVE:
				// Moves are ignored until the finger leaves a 10 px box or 300 ms have passed.
				if (Math.abs(event.getX() - lastDownX) > 10 ||
						Math.abs(event.getY() - lastDownY) > 10 ||
						System.currentTimeMillis() - lastDownTime >= LONG_PRESS_TIME) {
					if (isLongPress) {
						maskX = event.getX();
						if (System.currentTimeMillis() - lastMoveTime > 30) {
							lastMoveTime = System.currentTimeMillis();
							invalidate();
						}
					} else {
						// Panning works only while zoomed, in 100 px steps for each 30 px of drag.
						// Dragging right stops once xOffset reaches 0. Dragging left stops when
						// the right end meets the unzoomed width: with contentWidth 1355 and
						// origin 955, the limit is xOffset -400.
						if (Math.abs(preX - event.getX()) >= 30 && originContentWidth != contentWidth) {
							if (preX < event.getX()) {
								if (xOffset >= 0) {
									break;
								}
								xOffset = xOffset + 100;
								invalidate();
							} else if (preX > event.getX()) {
								if (xOffset + contentWidth <= originContentWidth) {
									break;
								}
								xOffset = xOffset - 100;
								invalidate();
							}
							preX = event.getX();

						}
					}
				}
				break;
			// Lifting ends the long press. The up is copied for the next double-tap check.
			case MotionEvent.ACTION_UP:
				isLongPress = false;
				invalidate();
				mPreviousUpEvent = MotionEvent.obtain(event);
				break;

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Simpler handler with no zoom, pan or long press; the marker just follows the finger. Its
	 * move check reads lastDownX, lastDownY and lastDownTime, which only touchPointEvent sets, and
	 * uses a 1000 ms threshold.
	 */
	public boolean touchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			maskX = event.getX();
			invalidate();

			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - lastDownX) > 10 || Math.abs(event.getY() - lastDownY) > 10 || System.currentTimeMillis() - lastDownTime >= 1000) {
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

	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if (secondDown.getEventTime() - firstUp.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
			int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
			int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
			// Squared distance under 10000 means under 100 px. Offsets of 60 and 80 give exactly
			// 10000, so that is not a double tap.
			return (deltaX * deltaX + deltaY * deltaY < 100 * 100);
		}
		return false;
	}

	private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime, long thisEventTime) {
		// Also clears checkLongPress. Both distance axes and the elapsed time must pass.
		checkLongPress = false;
		return Math.abs(thisX - lastX) <= longPressDistance && Math.abs(thisY - lastY) <= longPressDistance
				&& thisEventTime - lastDownTime >= LONG_PRESS_TIME;
	}

	public void onMoveEvent(float x, float y) {
		// maskX is updated even when the 30 ms throttle skips the redraw. The next redraw shows
		// it.
		maskX = x;
		if (System.currentTimeMillis() - lastMoveTime > 30) {
			lastMoveTime = System.currentTimeMillis();
			invalidate();
		}
	}

	public void onDownEvent(float x) {
		maskX = x;
		if (System.currentTimeMillis() - lastMoveTime > 300) {
			lastMoveTime = System.currentTimeMillis();
			invalidate();
		}

	}

	/**
	 *  放大手势--双指向外侧拉动
	 */
	public void zoom() {
		// Widens the plot to the right by a fixed amount while originContentWidth stays put. The
		// curve stretches from the axis, not around the fingers.
		if (zoomLevel >= MOVE_MAX_LEVEL)
			return;
		zoomLevel++;
		contentWidth = (int) (contentWidth + MOVE_X_ADD);
		invalidate();
	}

	/**
	 * 缩小手势--双指向内侧缩小
	 */

	public void narrow() {
		// At level 1 or below, only the pan is cleared. Otherwise the pan moves 200 px back toward
		// 0 when that keeps it at or below 0. From -300 it becomes -100; from -100 it stays.
		if (zoomLevel <= 1) {
			xOffset = 0;
			return;
		}
		zoomLevel--;
		contentWidth = (int) (contentWidth - MOVE_X_ADD);
		if (xOffset + MOVE_X_ADD <= 0)
			xOffset += MOVE_X_ADD;
		invalidate();
	}

	private void reset() {
		contentWidth = originContentWidth;
		xOffset = 0;
		// Level 0 is set only here. The double-tap branch reads it as the reset state.
		zoomLevel = 0;
		invalidate();
	}

	/**
	 * 根据index返回对应位置的刻度
	 */
	private String getTime(int index) {
		// Converts a point index to an x-axis label by interpolating across the x span. In time
		// mode, min 3600, span 7200, 120 values and index 30 give 5400 s, which prints "1:30:00".
		// Seconds past 86400 wrap back by one day.
		String msg = "";
		if (valueCount == 0) {
			msg = "";
		} else {
			if (xAxisFormat == AXIS_FORMAT_X_TIME) {
				second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * (index) / valueCount;
				if (second > 86400)// 一天时间86400，减去多余的一天
					second = second - 86400;
				hour = second / 60 / 60;
				minute = ((second % (3600)) / 60);
				second = second % 3600 % 60;
				hour = hour < 0 ? 0 : hour;
				minute = minute < 0 ? 0 : minute;
				second = second < 0 ? 0 : second;
				msg = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":"
						+ (second < 10 ? "0" + second : second);
			} else if (xAxisFormat == AXIS_FORMAT_X_MINUTE) {
				// Minute mode prints two-digit minutes and seconds with Chinese unit marks. 125 s
				// gives 02分05秒.
				second = xAxisLableMinValue + (xAxisLableMaxValue - xAxisLableMinValue) * (index) / valueCount;
				minute = (second / 60);
				second = second % 60;
				minute = minute < 0 ? 0 : minute;
				second = second < 0 ? 0 : second;
				msg = (minute > 9 ? minute : "0" + minute) + "分"
						+ (second > 9 ? second : "0" + second) + "秒";
			} else if (xAxisFormat == AXIS_FORMAT_X_HOUR_MINUTE) {
				// This mode ignores the minimum and omits a zero hour. 754 s gives "12:34".
				second = (xAxisLableMaxValue - xAxisLableMinValue) * (index) / valueCount;
				hour = second / 60 / 60;
				minute = second % 3600 / 60;
				second = second % 3600 % 60;
				msg = (hour == 0 ? "" : (hour + ":"))
						+ (minute > 9 ? minute : "0" + minute) + ":"
						+ (second > 9 ? second : "0" + second);
			} else {
				second = (xAxisLableMaxValue - xAxisLableMinValue) * (index) / valueCount;
				second = second < 0 ? 0 : second;
				msg = second + "";
			}
		}
		return msg;
	}

	protected void sendExitBroadcast() {
		Intent intent = new Intent(VIEW_EXIT);
		// Sent through the application-wide instance, so it does not depend on this view's
		// context.
		SJJLApplication.application.sendBroadcast(intent);

	}

	/**
	 * The index is stored as a float but cast to int wherever it is used for positioning.
	 */
	private class LinePoint {
		public float value = 0;
		public float index = 0;
		public boolean highlighted = false;

		public LinePoint(float index, float value, boolean highlighted) {
			this.index = index;
			this.value = value;
			this.highlighted = highlighted;
		}
	}


}
