/*
 * Custom month calendar view. showCalendar fills a 6×7 grid of date strings that starts on the
 * Sunday on or before the 1st. onDraw paints a weekday header row followed by those cells, and
 * onTouchEvent maps a tap back to a grid cell. Background images and marks are looked up by exact
 * date string in two maps, so keys must use the zero-padded year-month-day format that
 * showCalendar produces. Dates outside the shown month are drawn light grey.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：一行星期标题加 6 行 × 7 列日期，前后月份的日期以灰色补齐。
 * 日期字符串格式为 yyyy-MM-dd。点击某天回调 OnCalendarClickListener，翻月回调 OnCalendarDateChangedListener。
 */
public class LyCalendar extends View {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 6;

    private int calendarYear;
    private int calendarMonth; // 1..12
    /** 日期 -> 背景图片资源 id */
    private final Map<String, Integer> dayBgMap = new HashMap<String, Integer>();
    /** 日期 -> 标记图片资源 id（0 画一个小圆点） */
    private final Map<String, Integer> marksMap = new HashMap<String, Integer>();
    /**
     * Filled by showCalendar; the 42 cells always cover a whole month, padded with leading and
     * trailing days from the neighbouring months.
     */
    private final String[][] dates = new String[ROWS][7];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public LyCalendar(Context context) {
        this(context, null);
    }

    public LyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar c = Calendar.getInstance();
        // This runs before any listener can be set, so no date-changed callback fires for the
        // initial month.
        showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // 第一格是本月1号所在星期的星期日
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 7; col++) {
                // Calendar months are zero-based, hence the +1. Locale.US keeps the digits ASCII,
                // so the strings match the map keys and the prefix test in onDraw.
                dates[row][col] = String.format(Locale.US, "%d-%02d-%02d", c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        invalidate();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    public void lastMonth() {
        // January steps back to December of the previous year, and nextMonth likewise rolls
        // December over to January.
        if (calendarMonth == 1) {
            showCalendar(calendarYear - 1, 12);
        } else {
            showCalendar(calendarYear, calendarMonth - 1);
        }
    }

    public void nextMonth() {
        if (calendarMonth == 12) {
            showCalendar(calendarYear + 1, 1);
        } else {
            showCalendar(calendarYear, calendarMonth + 1);
        }
    }

    /** color 是背景图片的资源 id */
    public void setCalendarDayBgColor(String date, int color) {
        dayBgMap.put(date, color);
        invalidate();
    }

    public void removeAllBgColor() {
        dayBgMap.clear();
        invalidate();
    }

    /**
     * Each date maps to id and replaces any earlier mark for that date; every date in the list
     * shares the same id.
     */
    public void addMarks(List<String> dates, int id) {
        for (String date : dates) {
            marksMap.put(date, id);
        }
        invalidate();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        onCalendarDateChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * (ROWS + 1) / 7 * 4 / 5;
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        // The extra row is the weekday header, which takes up one cell height at the top.
        return getHeight() / (ROWS + 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        paint.setTextSize(h * 0.4f);
        paint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK[col], w * (col + 0.5f), h * 0.65f, paint);
        }
        String monthPrefix = String.format(Locale.US, "%d-%02d-", calendarYear, calendarMonth);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 7; col++) {
                String date = dates[row][col];
                float left = w * col, top = h * (row + 1);
                Integer bg = dayBgMap.get(date);
                if (bg != null) {
                    drawRes(canvas, bg, left, top, left + w, top + h);
                }
                Integer mark = marksMap.get(date);
                if (mark != null) {
                    // Image marks go in the top-right quarter of the cell; id 0 instead draws a
                    // small red dot near the bottom center.
                    if (mark != 0) {
                        drawRes(canvas, mark, left + w * 0.75f, top, left + w, top + h * 0.25f);
                    } else {
                        paint.setColor(Color.RED);
                        canvas.drawCircle(left + w / 2, top + h * 0.85f, h * 0.05f, paint);
                    }
                }
                // The prefix test draws days of the shown month in black and neighbouring-month
                // days in light grey.
                paint.setColor(date.startsWith(monthPrefix) ? Color.BLACK : Color.LTGRAY);
                // Parsing the day part drops the leading zero, so a padded "05" is drawn as 5.
                canvas.drawText(String.valueOf(Integer.parseInt(date.substring(date.lastIndexOf('-') + 1))),
                        left + w / 2, top + h * 0.62f, paint);
            }
        }
    }

    private void drawRes(Canvas canvas, int resId, float l, float t, float r, float b) {
        Drawable d = getResources().getDrawable(resId);
        if (d != null) {
            d.setBounds((int) l, (int) t, (int) r, (int) b);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / cellWidth());
            // Subtracting one skips the header row. Taps there give row -1 and are ignored, as are
            // taps outside the grid.
            int row = (int) (event.getY() / cellHeight()) - 1;
            if (row >= 0 && row < ROWS && col >= 0 && col < 7 && onCalendarClickListener != null) {
                // When a grey cell is tapped, the date passed belongs to the previous or next
                // month.
                onCalendarClickListener.onCalendarClick(row, col, dates[row][col]);
            }
        }
        // Returning true for every event, including ACTION_DOWN, is what lets this view receive
        // the later ACTION_UP.
        return true;
    }
}
