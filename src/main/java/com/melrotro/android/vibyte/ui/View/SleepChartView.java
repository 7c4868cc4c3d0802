/*
 * Plots a night of sleep as horizontal bands whose x positions come from minute values scaled to
 * the view width, and shows a tooltip with the time range of a tapped awake band. Callers set the
 * minute range with setSleepArea and pass take-off and awake lists to drawTakeOffArea and
 * drawAwakeSleepArea, each of which stores the data and requests a redraw. draw then paints the
 * background, take-off bands, awake bands and the selected band in that order. onTouchEvent picks
 * the selected band by testing the tap's x against the awake list.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.model.SleepObject;

import java.util.ArrayList;
import java.util.List;

public class SleepChartView extends View {

    String TAG = "SleepChartView";

    /**
     * Both lists hold minute positions on the same scale as sleepStartPoint and sleepEndPoint;
     * values past 1440 are treated as the next day when the tooltip text is built.
     */
    List<SleepObject> takeOffAreaList;
    List<SleepObject> sleepAwakeAreaList;

    /* 点击的区域 */
    List<SleepObject> touchAreaList;
    /**
     * Awake band chosen by the last tap, or null when none; draw shows the tooltip only while it
     * is set and neither of its positions is -1.
     */
    SleepObject touchArea;
    float touchLeft = -1;
    float touchRight = -1;
    String touchTime = "";

    /* 控件四个坐标 */
    int top = 0;
    int left = 0;
    int right = 0;
    int height = 0;

    Paint deepPaint;
    Paint takeOffPaint;
    Paint awakePaint;
    /* 画间隔线时暂存的画笔宽度 */
    float paintWidth = 1;
    /* 右上Time值和背景画笔 */
    RectF textBgRectF;
    Paint textPaint;
    Paint linePaint;

    /**
     * Both stay -1 until setSleepArea is called; every x mapping divides by their difference, so
     * the range must be set before any list is drawn.
     */
    int sleepStartPoint = -1;    /* 图表起点（分钟） */
    int sleepEndPoint = -1;      /* 图表终点（分钟） */

    /**
     * Scratch x coordinates shared by draw and both band helpers; each helper overwrites them for
     * every segment.
     */
    float tempLeft = 0;
    float tempRight = 0;

    /**
     * The 70 is replaced in the constructor by the sleep_deep_marginTop dimension; the background
     * and take-off bands start this far below top, while awake bands reach up to top and so stand
     * taller.
     */
    float deepMargnTop = 70;     /* 深睡整体区域距离控件顶部距离 */

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deepMargnTop = context.getResources().getDimension(R.dimen.sleep_deep_marginTop);

        deepPaint = new Paint();
        deepPaint.setColor(Color.rgb(10, 82, 144));
        takeOffPaint = new Paint();
        takeOffPaint.setColor(Color.rgb(37, 37, 37));
        awakePaint = new Paint();
        awakePaint.setColor(Color.rgb(68, 176, 239));

        textPaint = new Paint();
        textPaint.setTextSize(53);            /* 字体大小 */
        textPaint.setAntiAlias(true);         /* 抗锯齿 */
        textPaint.setStrokeWidth(26);
        textPaint.setColor(Color.rgb(0, 0, 0));

        linePaint = new Paint();
        linePaint.setColor(Color.rgb(255, 255, 255));
        linePaint.setStrokeWidth(5);

        textBgRectF = new RectF();

        top = this.getTop();
        left = this.getLeft();
        /* 右X值 */
        right = this.getRight();
        height = this.getHeight();

        touchAreaList = new ArrayList<>();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        /* 每次都获取 */
        right = this.getWidth();
        height = this.getHeight();

        // The background spans the full width; take-off bands are painted over it next and awake
        // bands last, so an awake band covers any take-off band it overlaps.
        tempLeft = 0;
        tempRight = right;
        /* 绘制总背景 */
        canvas.drawRect(tempLeft, top + deepMargnTop, tempRight, height, deepPaint);
        /* 绘制脱下区域 */
        if (takeOffAreaList != null && takeOffAreaList.size() > 0) {
            drawTakeOffArea(canvas, takeOffAreaList);
        }

        if (sleepAwakeAreaList != null && sleepAwakeAreaList.size() > 0) {
            drawAwakeArea(canvas, sleepAwakeAreaList);
        }

        /* 点击图表后 */
        if (touchArea != null && touchArea.getEndPosition() != -1 && touchArea.getStartPosition() != -1) {
            // Maps minutes to x as (position - start) / (end - start) * width; with a range of
            // 1320..1860 and a width of 1080, position 1590 gives 270 / 540 * 1080 = 540.
            touchLeft = (touchArea.getStartPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
            touchRight = (touchArea.getEndPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
            Log.e(TAG, "点击的坐标区域为 [" + touchLeft + "," + touchRight + "]");

            // Values above 1440 (24 hours) are shifted back a day before being split into hours
            // and minutes, and minutes are not zero-padded: a band 1500..1530 reads "1:0 - 1:30",
            // and a band 1380..1470 takes the last branch and reads "23:0 - 0:30".
            if (touchArea.getStartPosition() > (60 * 24)) {
                touchTime = (touchArea.getStartPosition() - (60 * 24)) / 60 + ":" + (touchArea.getStartPosition() - (60 * 24)) % 60 + " - " +
                        (touchArea.getEndPosition() - (60 * 24)) / 60 + ":" + (touchArea.getEndPosition() - (60 * 24)) % 60;
            } else if (touchArea.getEndPosition() <= (60 * 24)) {
                touchTime = touchArea.getStartPosition() / 60 + ":" + touchArea.getStartPosition() % 60 + " - " +
                        touchArea.getEndPosition() / 60 + ":" + touchArea.getEndPosition() % 60;
            } else {
                touchTime = touchArea.getStartPosition() / 60 + ":" + touchArea.getStartPosition() % 60 + " - " +
                        (touchArea.getEndPosition() - (60 * 24)) / 60 + ":" + (touchArea.getEndPosition() - (60 * 24)) % 60;
            }
            Log.e(TAG, "点击的时间区域为 " + touchTime);
            /* 绘制中间线 */
            canvas.drawLine((touchLeft + touchRight) / 2, 50, (touchLeft + touchRight) / 2, top, linePaint);
            /* 绘制提示框和时间 */
            drawText(canvas, touchLeft, touchRight, touchTime);
        }
    }

    /* 绘制提示框和文字内容 */
    private void drawText(Canvas canvas, float startP, float endP, String text) {
        // Centres a 320-pixel box on the band's midpoint and shifts it back inside
        // getLeft()..getRight() when it would overflow; with getRight() at 1080 and a midpoint of
        // 1000, needRight is 1000 + 160 - 1080 = 80, so the box moves left to 760..1080.
        float leaftOffSet = 0;
        float needRight = (startP + endP) / 2.0f + 320.0f / 2 - getRight();
        if (needRight < 0) {
            float needLeft = (startP + endP) / 2.0f - 320.0f / 2 - getLeft();
            if (needLeft < 0) {
                leaftOffSet = -1.0f * needLeft;
            } else {
                leaftOffSet = 0;
            }
        } else {
            leaftOffSet = -1.0f * needRight;
        }

        textBgRectF.left = (startP + endP) / 2.0f - 320f / 2 + leaftOffSet;
        textBgRectF.right = (startP + endP) / 2.0f + 320f / 2 + leaftOffSet;
        // The box always spans y 0..100, and the text baseline sits at y 70, 40 pixels in from the
        // box's left edge.
        textBgRectF.top = 0;
        textBgRectF.bottom = 100;
        if (startP + 225 < getRight()) {
            canvas.drawRoundRect(textBgRectF, 20, 20, linePaint);
            canvas.drawText(text, textBgRectF.left + 40, 70, textPaint);
        } else {
            /* 靠近右边时，先画填充，再画文字 */
            canvas.drawRoundRect(textBgRectF, 20, 20, linePaint);
            canvas.drawText(text, textBgRectF.left + 40, 70, textPaint);
        }
    }

    private void drawAwakeArea(Canvas C, List<SleepObject> list) {
        for (SleepObject s : list) {
            // A segment whose start equals its end has no width, so it is drawn as a 3-pixel
            // vertical line instead of a rectangle.
            if (s.getStartPosition() != s.getEndPosition()) {
                tempLeft = (s.getStartPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
                tempRight = (s.getEndPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
                C.drawRect(tempLeft, top, tempRight, height, awakePaint);
            } else {
                tempLeft = (s.getStartPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
                /* 设置间隔的线参数 */
                paintWidth = awakePaint.getStrokeWidth();
                awakePaint.setStrokeWidth(3);
                C.drawLine(tempLeft, top, tempLeft, height, awakePaint);
                awakePaint.setStrokeWidth(paintWidth);
            }
        }
    }

    /* 绘制脱下区域 */
    private void drawTakeOffArea(Canvas C, List<SleepObject> list) {
        for (SleepObject s : list) {
            tempLeft = (s.getStartPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
            tempRight = (s.getEndPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
            /* 绘制脱下范围区域 */
            C.drawRect(tempLeft, top + deepMargnTop, tempRight, height, takeOffPaint);
        }
    }

    /* 设置区域范围 */
    public void setSleepArea(int start, int end) {
        this.sleepStartPoint = start;
        this.sleepEndPoint = end;
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        this.postInvalidate();
    }

    /* 绘制摘下区域 */
    public void drawTakeOffArea(List<SleepObject> sleepObjectList) {
        this.takeOffAreaList = sleepObjectList;
        Log.e(TAG, "摘下数组长度 : " + sleepObjectList.size());
        this.postInvalidate();
    }

    /* 绘制睡醒 */
    public void drawAwakeSleepArea(List<SleepObject> list) {
        // A null list is ignored, so the awake bands stored earlier stay on screen.
        if (list != null) {
            this.sleepAwakeAreaList = list;
            this.postInvalidate();
        }
    }

    /* 监听点击事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "睡眠图点击。 X=" + event.getX() + "       Y=" + event.getY() + "       width=" + this.getWidth() + "        right=" + this.getRight());
        if (sleepAwakeAreaList != null && sleepAwakeAreaList.size() > 0) {
            /* 未点中任何区域时清空 */
            touchArea = null;
            this.postInvalidate();
            for (SleepObject s : sleepAwakeAreaList) {
                touchLeft = (s.getStartPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
                touchRight = (s.getEndPosition() - sleepStartPoint) / ((sleepEndPoint - sleepStartPoint) * 1.0f) * right;
                if (event.getX() >= touchLeft && event.getX() <= touchRight) {
                    touchArea = s;
                    this.postInvalidate();
                    break;
                }
            }
        } else {
            touchArea = null;
        }

        return super.onTouchEvent(event);
    }
}
