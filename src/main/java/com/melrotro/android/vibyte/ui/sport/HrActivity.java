/*
 * Shows one day's heart-rate samples as a curve with minimum, average and maximum labels, and lets
 * the user swipe sideways to step one day back or forward. The shown date lives in
 * currYear/currMonth/currDay, seeded from intent extras or today; toRight and toLeft move it and
 * then call dealDate, which loads the day summary and hands it to drawLineChartDataHr. That method
 * pulls the samples from the history store or today's store, fills the labels through
 * setCenterText and getValues, then clamps the samples and plots them. Touches inside the curve's
 * vertical band go to the curve, and the rest feed the gesture detector that reports flings.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.DataManager;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CurveView;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HrActivity extends BaseActvity implements GestureDetector.OnGestureListener {

    private String TAG = "HrActivity";
    /**
     * Date currently shown, moved one day at a time by toRight and toLeft.
     */
    int currYear, currMonth, currDay;
    /**
     * Today's date, captured once in onCreate; forward swipes stop here, and it decides whether
     * data comes from today's store.
     */
    int todayYear, todayMonth, todayDay;

    private TextView maxTv;
    private TextView minTv;
    private TextView avarygeTv;
    CurveView curveView;

    /**
     * 屏幕滑动相关
     */
    private GestureDetector gestureDetector = null;
    TextView dateTv;
    /**
     * Vertical band of the curve in window coordinates, used to route touches; before layout the
     * view has no height, so both start equal and dispatchTouchEvent measures them on the first
     * touch.
     */
    float viewTopY;
    float viewBottomY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        todayYear = TimeUtils.getCurrentYear();
        todayMonth = TimeUtils.getCurrentMonth();
        todayDay = TimeUtils.getCurrentDay();
        // Missing intent extras fall back to today's date.
        currYear = getIntent().getIntExtra("year", todayYear);
        currMonth = getIntent().getIntExtra("month", todayMonth);
        currDay = getIntent().getIntExtra("day", todayDay);
        setContentView(R.layout.activity_hr);
        showHeadBack();
        setHeadTitle("心率");
        dateTv = (TextView) findViewById(R.id.hr_date);
        gestureDetector = new GestureDetector(this);
        initViews();
        viewTopY = curveView.getY();
        viewBottomY = viewTopY + curveView.getHeight();
        dealDate(currYear, currMonth, currDay);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the detector is released in onTrimMemory, so recreate it when touches arrive again
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
        }
        super.dispatchTouchEvent(ev);
        // Equal bounds mean the band was never measured; measuring here, after layout, gives the
        // curve's real window position and height.
        if (viewTopY == viewBottomY) {
            int[] location = new int[2];
            curveView.getLocationInWindow(location);
            viewTopY = location[1];
            viewBottomY = viewTopY + curveView.getHeight();
        }
        // Events strictly between top and bottom go to the curve; all others go to the detector,
        // so only flings outside the chart change the day.
        return ev.getY() > viewTopY && ev.getY() < viewBottomY ? curveView.onTouchEvent(ev) : gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 != null && e2 != null) {
            // Flings that travel more vertically than horizontally are ignored.
            if (Math.abs(e2.getX() - e1.getX()) < Math.abs(e1.getY() - e2.getY())) {
            } else {

                // More than 120 px of horizontal travel is needed: a rightward fling shows the
                // previous day and a leftward one the next day; shorter flings change nothing but
                // are still reported as consumed.
                if ((e2.getX() - e1.getX()) > 120) {
                    toRight();
                } else if ((e2.getX() - e1.getX()) < (-120)) {
                    toLeft();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the curve's top and bottom relative to its parent and the curve's touchEvent,
        // unlike the window-based routing in dispatchTouchEvent.
        return (event.getY() < curveView.getBottom() && event.getY() > curveView.getTop()) ? curveView.touchEvent(event) : gestureDetector.onTouchEvent(event);
    }

    private void toRight() {
        Log.e(TAG, "向右滑动！");
        // Stepping back from day 1 goes to the last day of the previous month; from 1 January it
        // wraps to 31 December of the previous year, but only when the year is 2017 or later, so 1
        // January 2016 stays put.
        if (currDay == 1) {
            if (currMonth == 1) {
                if (currYear < 2017) {
                    return;
                }
                currYear--;
                currMonth = 12;
                currDay = 31;
            } else {
                currMonth--;
                // December never reaches this branch because January is handled above; February
                // gets 28 days in every year and the remaining months get 30.
                if (currMonth == 1 || currMonth == 3 || currMonth == 5 ||
                        currMonth == 7 || currMonth == 8 || currMonth == 10) {
                    currDay = 31;
                } else if (currMonth == 2) {
                    currDay = 28;
                } else {
                    currDay = 30;
                }
            }

        } else {
            currDay--;
        }
        dateTv.setText(currYear + "-" + currMonth + "-" + currDay);
        dealDate(currYear, currMonth, currDay);
    }

    private void toLeft() {
        Log.e(TAG, "向左滑动！");
        // Forward steps stop at today, so the shown date never moves past it.
        if (!(currYear == todayYear && currMonth == todayMonth && currDay == todayDay)) {
            // 28 February goes to 1 March; in other months day 28 simply advances.
            if (currDay == 28) {
                if (currMonth == 2) {
                    currMonth = 3;
                    currDay = 1;
                } else {
                    currDay++;
                }
            } else if (currDay == 31) {
                if (currMonth == 12) {
                    currYear++;
                    currMonth = 1;
                    currDay = 1;
                } else {
                    currMonth++;
                    currDay = 1;
                }
            } else if (currDay == 30) {
                // Months with 31 days continue to day 31; the others roll over, for example 30
                // April becomes 1 May.
                if (currMonth == 1 || currMonth == 3 || currMonth == 5 || currMonth == 7 ||
                        currMonth == 8 || currMonth == 10 || currMonth == 12) {
                    currDay++;
                } else {
                    currMonth++;
                    currDay = 1;
                }
            } else {
                currDay++;
            }
            dateTv.setText(currYear + "-" + currMonth + "-" + currDay);
            dealDate(currYear, currMonth, currDay);
        }
    }

    private void dealDate(int year, int month, int day) {
        dateTv.setText(year + "-" + month + "-" + day);
        // The last argument tells the summary lookup whether the date is today; the result is kept
        // in currData and drawn in both cases.
        if (year == todayYear && month == todayMonth && day == todayDay) {
            currData = DataManager.getInstance(this).getSummaryByDate(year, month, day, true);
            drawLineChartDataHr(currData);
        } else {
            currData = DataManager.getInstance(this).getSummaryByDate(year, month, day, false);
            drawLineChartDataHr(currData);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                gestureDetector = null;
                break;
        }
    }

    /**
     * Sets up the curve for a 24-hour day: seven labels from 0 to 24 hours spread over 86400
     * seconds, one every four hours, plus grey guide lines at the user's configured heart-rate
     * minimum and maximum.
     */
    private void initViews() {
        maxTv = (TextView) findViewById(R.id.hr_max);
        minTv = (TextView) findViewById(R.id.hr_min);
        avarygeTv = (TextView) findViewById(R.id.hr_average);
        curveView = (CurveView) findViewById(R.id.hr_curveview);

        curveView.setUnit("bpm");
        String xValues[] = new String[]{"0", "4", "8", "12", "16", "20", "24"};
        int xSecond = 86400;

        curveView.setXLables(xValues, 0, xSecond);
        curveView.setAutoMeasure(false);
        curveView.setDrawYAreaLine(false);
        curveView.setShowPointColorByArea(false);
        curveView.setDrawPoint(false);
        curveView.setLineGradient(true);
        curveView.setPaddingBottom(20);
        curveView.setYAreaMin(61);//设置一个不显示的最小值
        curveView.setYAreaMax(96);//设置一个不显示的最大值
        List<AreaLine> mhorshows = new ArrayList<>();
        mhorshows.add(new AreaLine(UserConfig.getInstance(this).getHrMin(), Color.parseColor("#aaa4a4a4")));
        mhorshows.add(new AreaLine(UserConfig.getInstance(this).getHrMax(), Color.parseColor("#aaa4a4a4")));
        curveView.setHorizontalLines(mhorshows);
    }

    /**
     * getValues returns {min, average, max}; a zero in any slot, meaning no sample in range, shows
     * as "-", and an empty day record shows "-" in all three labels.
     */
    private void setCenterText(int[] value, DetailedDayRecord day) {
        if (!day.isEmpty()) {
            Log.e(TAG, "非空数据" + day.getYear() + "-" + day.getMonth() + "-" + day.getDay());
            int[] infos = getValues(value);
            if (infos[0] != 0) {
                minTv.setText("" + infos[0]);
            } else {
                minTv.setText("-");
            }
            if (infos[1] != 0) {
                avarygeTv.setText("" + infos[1]);
            } else {
                avarygeTv.setText("-");
            }
            if (infos[2] != 0) {
                maxTv.setText("" + infos[2]);
            } else {
                maxTv.setText("-");
            }
        } else {
            Log.e(TAG, "空数据" + day.getYear() + "-" + day.getMonth() + "-" + day.getDay());
            maxTv.setText("-");
            minTv.setText("-");
            avarygeTv.setText("-");
        }
    }

    DetailedDayRecord currData;

    /**
     * Loads samples for the record, by record id from history or from today's store, updates the
     * labels and plots the curve; a null record clears the labels and plots an empty series.
     */
    public void drawLineChartDataHr(final DetailedDayRecord base) {
        int[] hrData = null;
        if (base != null) {
            if (!base.isToday()) {
                hrData = HistoryDataManager.getInstance(this).get288HrValues(base.getId());
            } else {
                hrData = TodayDataManager.getInstance(this).loadHrs();
            }
            // A missing or empty array is replaced by an empty one so the clamping loop below can
            // run without null checks.
            if (hrData == null || hrData.length < 1) {
                Log.e(TAG, "hrs == null || hrs.length<1");
                hrData = new int[]{};
            } else {
                Log.e(TAG, "hrs != null  hrs.length = " + hrData.length);
                for (int i = 0; i < hrData.length; i++) {
                    Log.e(TAG, "(" + base.getYear() + "-" + base.getMonth() + "-" + base.getDay() + ") 心率数据  " + i + "=>" + hrData[i]);
                }
            }
            // Labels are computed here, before clamping, so getValues sees the raw samples.
            setCenterText(hrData, base);
        } else {
            maxTv.setText("-");
            minTv.setText("-");
            avarygeTv.setText("-");
            hrData = new int[]{};
        }
        if (hrData != null) {
            int dlen = hrData.length;
            List<Float> dy = new ArrayList<>();
            for (int i = 0; i < dlen; i++) {
                // Each sample is clamped into 34..157 in place before plotting, for example 20
                // becomes 34 and 180 becomes 157; these bounds match the top and bottom passed to
                // setLineData.
                if (hrData[i] < 34) {
                    hrData[i] = 34;
                }
                if (hrData[i] > 157) {
                    hrData[i] = 157;
                }
                dy.add((float) hrData[i]);
            }
            try {
                curveView.setLineData(dy, 157, 34, 6);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns {min, average, max} over samples strictly between 34 and 157, so zeros and clamped
     * extremes are skipped. Example: {0, 60, 81, 200} keeps 60 and 81, giving {60, 70, 81}, with
     * the average truncated by integer division. Null, empty or no valid sample gives {0, 0, 0}.
     */
    private int[] getValues(int[] datas) {
        int min = 0, max = 0, avs = 0;
        if (datas != null && datas.length >= 1) {
            min = Integer.MAX_VALUE;
            int count = datas.length;
            int every = 0;
            int totals = 0;
            for (int i = 0; i < count; i++) {
                if (datas[i] > 34 && datas[i] < 157) {
                    every++;
                    totals = totals + datas[i];
                    if (max < datas[i]) max = datas[i];
                    if (min > datas[i]) min = datas[i];
                }
            }
            if (every == 0) {
                return new int[]{0, 0, 0};
            }
            avs = totals / every;
        }
        return new int[]{min, avs, max};
    }

}
