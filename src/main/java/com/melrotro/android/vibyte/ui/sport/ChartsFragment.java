/*
 * Builds the charts page of a sport session: heart rate, stride rate, speed and pace curves with
 * their max, min and average labels. The page reads the session window and identifiers from the
 * host activity's intent and the series and statistics from static fields on SportDetailActivity,
 * so those must be filled before onCreateView runs. Tapping the heart-rate chart opens
 * HrHorizontalActivity with the same extras. A switch flips the pace chart between the run series
 * and the general series. The host forwards touch moves through onTouchEvent, which routes them to
 * the chart under the finger, and the share methods send a capture of the whole scroll view.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.screenshot.ScreenshotManager;
import com.melrotro.android.vibyte.screenshot.ShareHelper;
import com.melrotro.android.vibyte.ui.View.CurveFillColorView;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;

public class ChartsFragment extends Fragment {

    public static final String TAG = "ChartsFragment";
    /**
     * Session id from the intent; -99 when the extra is absent. It is only passed on to
     * HrHorizontalActivity.
     */
    int activeId;
    boolean isToday;
    int stepReference = 0;
    /**
     * Session date and start/end times from the intent, each 0 when missing. The times label the
     * x-axis of every chart and are forwarded to the heart-rate screen.
     */
    int day,month,year;int timeEndHour,timeEndMinute,timeEndSecond;
    int timeStartHour,timeStartMinute,timeStartSecond;
    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree but runs the
     * setup below on it again.
     */
    View contentView;
    TodayDataManager todayDataManager;
    HistoryDataManager historyDataManager;
    CurveFillColorView stepView,speedView,hrView,withSpeedView;
    ScrollView scrollView;
    TextView tvHrMax, tvHrMin, tvHrAvarage,
            tvStepnMin, tvStepnMax, tvStepnAvarage,
            tvSpeedMax, tvSpeedAvarage;
    TextView tvWithSpeedMin,tvWithSpeedAvarage;

    Switch withSpeedSwitch;
    String datetimeStr;
    //顶部高度，用于修正触摸事件的纵坐标
    private static int topHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The view is inflated with a null parent, so the layout's root layout parameters are not
        // applied against the container.
        if (contentView == null)
            contentView = inflater.inflate(
                    R.layout.fragment_chart, null);
        try {
            //顶部高度，用于修正触摸事件的纵坐标
            topHeight  = (int)getActivity().getResources().
                    getDimension(R.dimen.head_height)*2;
            // Intent keys are shared with HrHorizontalActivity, which receives the same names in
            // the click listener below.
            isToday = getActivity().getIntent().getBooleanExtra("active_is_today",false);
            activeId = getActivity().getIntent().getIntExtra("active_id_value",-99);
            stepReference = getActivity().getIntent().getIntExtra("stepreference_value", 0);
            datetimeStr = getActivity().getIntent().getStringExtra("datetime_value");
            year = getActivity().getIntent().getIntExtra("datetime_year_value",0);
            month = getActivity().getIntent().getIntExtra("datetime_month_value",0);
            day = getActivity().getIntent().getIntExtra("datetime_day_value",0);
            timeStartHour = getActivity().getIntent().getIntExtra("datetime_start_hour_value",0);
            timeStartMinute = getActivity().getIntent().getIntExtra("datetime_start_minute_value",0);
            timeStartSecond = getActivity().getIntent().getIntExtra("datetime_start_second_value",0);
            timeEndHour = getActivity().getIntent().getIntExtra("datetime_end_hour_value",0);
            timeEndMinute = getActivity().getIntent().getIntExtra("datetime_end_minute_value",0);
            timeEndSecond = getActivity().getIntent().getIntExtra("datetime_end_second_value",0);
            todayDataManager = TodayDataManager.getInstance(getActivity());
            historyDataManager = HistoryDataManager.getInstance(getActivity());

            withSpeedSwitch = (Switch) contentView.findViewById(R.id.activity_charts_withspeed_switch);
            tvHrMax = (TextView) contentView.findViewById(R.id.activiyi_timehr_hr_max);
            tvHrMin = (TextView) contentView.findViewById(R.id.activiyi_timehr_hr_min);
            tvHrAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_hr_average);
            tvStepnMax = (TextView) contentView.findViewById(R.id.activiyi_timehr_stepn_max);
            tvStepnMin = (TextView) contentView.findViewById(R.id.activiyi_timehr_stepn_min);
            tvStepnAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_stepn_avareage);
            tvSpeedMax = (TextView) contentView.findViewById(R.id.activiyi_timehr_speed_max);
            tvWithSpeedMin = (TextView) contentView.findViewById(R.id.activity_charts_withspeed_max);
            tvWithSpeedAvarage = (TextView) contentView.findViewById(R.id.activity_charts_withspeed_avareage);
            withSpeedView = (CurveFillColorView) contentView.findViewById(R.id.activiyi_charts_withspeed_view);
            tvSpeedAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_speed_avarage);

            hrView = (CurveFillColorView) contentView.findViewById(R.id.charts_hrview);
            hrView.setUnit("bpm");
            hrView.setXAxisFormat(4);
            hrView.checkErrorPoint = true;
            hrView.setRotateXLable(false);
            hrView.setDrawPoint(false);
            hrView.setShowPointColorByArea(false);
            hrView.setDrawYAreaLine(false);
            hrView.setDrawAverageLine(false);
            hrView.fillColor = Color.parseColor("#FB6942");
            hrView.fillColors = new int[]{Color.parseColor("#FFFB6942"), Color.parseColor("#11FB6942")};
            // Each of the four charts gets the same start/end time window and the same trailing
            // argument for its x-axis labels.
            hrView.setXLableForMinuteFormat(timeStartHour,timeStartMinute,timeStartSecond,
                    timeEndHour,timeEndMinute,timeEndSecond,7);
            hrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR_TOP reuses an existing HrHorizontalActivity higher in the task instead
                    // of stacking a new one. Every value this fragment read from its intent is
                    // copied across, so that screen gets the same session context.
                    Intent intent = new Intent(getActivity(),HrHorizontalActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("active_is_today",isToday);
                    intent.putExtra("active_id_value",activeId);
                    intent.putExtra("stepreference_value", stepReference);
                    intent.putExtra("datetime_value", datetimeStr);
                    intent.putExtra("datetime_year_value",year);
                    intent.putExtra("datetime_month_value",month);
                    intent.putExtra("datetime_day_value",day);
                    intent.putExtra("datetime_start_hour_value",timeStartHour);
                    intent.putExtra("datetime_start_minute_value",timeStartMinute);
                    intent.putExtra("datetime_start_second_value",timeStartSecond);
                    intent.putExtra("datetime_end_hour_value",timeEndHour);
                    intent.putExtra("datetime_end_minute_value",timeEndMinute);
                    intent.putExtra("datetime_end_second_value",timeEndSecond);
                    startActivity(intent);
                }
            });
            // The heart-rate curve is set only when the list has points and at least one statistic
            // is nonzero; otherwise the chart keeps no line data.
            if (SportDetailActivity.hrList!=null&&SportDetailActivity.hrList.size()>0&&
                    (SportDetailActivity.hrAvg!=0||SportDetailActivity.hrMax!=0||
                            SportDetailActivity.hrMin!=0)) {
                hrView.setLineDataAutoMeasureTopBottom(SportDetailActivity.hrList, 258f, 34f, 10);
            }

            withSpeedView.setRotateXLable(false);
            // Set only on the pace chart, which is also the only chart given the withSpeed data
            // type and non-integer values.
            withSpeedView.isTurned = true;
            withSpeedView.checkErrorPoint = true;
            withSpeedView.setDrawPoint(false);
            withSpeedView.setShowPointColorByArea(false);
            withSpeedView.setDrawYAreaLine(false);
            withSpeedView.setPointTipValueText("配速");
            withSpeedView.setXAxisFormat(4);
            withSpeedView.valueTypeIsInt = false;
            withSpeedView.fillColor = Color.parseColor("#10DBE5");
            withSpeedView.fillColors = new int[]{Color.parseColor("#FF10DBE5"), Color.parseColor("#1110DBE5")};
            withSpeedView.dataType=CurveFillColorView.DataType.withSpeed;
            withSpeedView.setXLableForMinuteFormat(timeStartHour,timeStartMinute,timeStartSecond,
                    timeEndHour,timeEndMinute,timeEndSecond,7);
            // At build time the pace chart gets the run series with the run max and min, the same
            // data the switch shows when checked.
            if (SportDetailActivity.withSpeedRunList!=null&&SportDetailActivity.withSpeedRunList.size()>0&&
                    (SportDetailActivity.withspeedRunMax!=0||SportDetailActivity.withspeedRunMin!=0)) {
                withSpeedView.setLineData(SportDetailActivity.withSpeedRunList, SportDetailActivity.withspeedRunMax,
                        SportDetailActivity.withspeedRunMin, 7);
            }
            // Pace labels are shown only for values in (0, 20] and are formatted by
            // TimeUtils.formatDecimalTime. Zero, negative or larger values print "-".
            if (SportDetailActivity.withspeedMin>0&&SportDetailActivity.withspeedMin<=20) {
                tvWithSpeedMin.setText(TimeUtils.formatDecimalTime(SportDetailActivity.withspeedMin));
            } else {
                tvWithSpeedMin.setText("-");
            }
            if (SportDetailActivity.withspeedAvg>0&&SportDetailActivity.withspeedAvg<=20) {
                tvWithSpeedAvarage.setText(TimeUtils.formatDecimalTime(SportDetailActivity.withspeedAvg));
            } else {
                tvWithSpeedAvarage.setText("-");
            }

            withSpeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked selects the run series and its run max/min; unchecked selects the
                    // general series and its max/min. A null list is replaced by an empty one
                    // stored back into the static field. When the matching statistics are all
                    // zero, a fresh empty list is drawn instead of the stored one.
                    if (isChecked) {
                        if (SportDetailActivity.withSpeedRunList==null) {
                            SportDetailActivity.withSpeedRunList = new ArrayList<>();
                        }
                        if (SportDetailActivity.withspeedRunMax == 0&&
                                SportDetailActivity.withspeedRunMin == 0) {
                            withSpeedView.setLineData(
                                    new ArrayList(),
                                    SportDetailActivity.withspeedRunMax,
                                    SportDetailActivity.withspeedRunMin,
                                    7);
                            // invalidate forces a redraw with the new data instead of waiting for
                            // the next layout pass.
                            withSpeedView.invalidate();

                        }

                        else {
                            withSpeedView.setLineData(SportDetailActivity.withSpeedRunList, SportDetailActivity.withspeedRunMax,
                                    SportDetailActivity.withspeedRunMin, 7);
                            withSpeedView.invalidate();
                        }
                    }else
                    {
                        if (SportDetailActivity.withSpeedList==null) {
                            SportDetailActivity.withSpeedList = new ArrayList<>();
                        }
                        if (SportDetailActivity.withspeedAvg == 0&&
                                SportDetailActivity.withspeedMax == 0&&
                                SportDetailActivity.withspeedMin == 0) {
                            withSpeedView.setLineData(
                                    new ArrayList(),
                                    SportDetailActivity.withspeedMax,
                                    SportDetailActivity.withspeedMin,
                                    7);
                            withSpeedView.invalidate();

                        }

                        else {
                            withSpeedView.setLineData(SportDetailActivity.withSpeedList, SportDetailActivity.withspeedMax,
                                    SportDetailActivity.withspeedMin, 7);
                            withSpeedView.invalidate();
                        }
                    }
                }
            });

            stepView = (CurveFillColorView) contentView.findViewById(R.id.charts_stepview);
            stepView.setRotateXLable(false);
            stepView.setDrawPoint(false);
            stepView.checkErrorPoint = true;
            // Stride and speed charts declare their data type here, which CurveFillColorView may
            // use for its point tips and values.
            stepView.dataType = CurveFillColorView.DataType.stepN;
            stepView.setShowPointColorByArea(false);
            stepView.setDrawYAreaLine(false);
            stepView.setPointTipValueText("步频");
            stepView.fillColor = Color.parseColor("#F9B02C");
            stepView.fillColors = new int[]{Color.parseColor("#FFF9B02C"), Color.parseColor("#11F9B02C")};
            stepView.setXAxisFormat(4);
            stepView.setXLableForMinuteFormat(timeStartHour,timeStartMinute,timeStartSecond,
                    timeEndHour,timeEndMinute,timeEndSecond,7);
            if (SportDetailActivity.stepnList!=null&&SportDetailActivity.stepnList.size()>0&&
                    (SportDetailActivity.stepNAvg!=0||SportDetailActivity.stepNMax!=0||
                            SportDetailActivity.stepNMin!=0)) {
                // The stride curve is passed 0f in place of stepNMin, while the min label below
                // still shows stepNMin.
                stepView.setLineData(SportDetailActivity.stepnList, SportDetailActivity.stepNMax, 0f, 7);
            }

            speedView = (CurveFillColorView) contentView.findViewById(R.id.charts_speedview);
            speedView.setRotateXLable(false);
            speedView.setDrawPoint(false);
            speedView.checkErrorPoint = true;
            speedView.setShowPointColorByArea(false);
            speedView.setDrawYAreaLine(false);
            speedView.dataType = CurveFillColorView.DataType.speed;
            speedView.setPointTipValueText("速度");
            speedView.fillColor = Color.parseColor("#74EAB7");
            // Speed values are shown as decimals; the stride and heart-rate charts keep integer
            // values.
            speedView.valueTypeIsInt = false;
            speedView.fillColors = new int[]{Color.parseColor("#FF74EAB7"), Color.parseColor("#1174EAB7")};
            speedView.setXAxisFormat(4);
            speedView.setXLableForMinuteFormat(timeStartHour,timeStartMinute,timeStartSecond,
                    timeEndHour,timeEndMinute,timeEndSecond,7);
            if (SportDetailActivity.speedList!=null&&SportDetailActivity.speedList.size()>0&&
                    (SportDetailActivity.speedAvg!=0||SportDetailActivity.speedMax!=0)) {
                // The speed curve is drawn when its list has points and either speedAvg or
                // speedMax is nonzero; like the stride curve, it is passed 0f as the lower value.
                speedView.setLineData(SportDetailActivity.speedList, SportDetailActivity.speedMax, 0f, 7);
            }

            scrollView = (ScrollView) contentView.findViewById(R.id.timehr_scrollview);
            View topView = contentView.findViewById(R.id.timehr_scrollview_top);
            topView.setFocusable(true);
            topView.setFocusableInTouchMode(true);
            // Focus is put on the view at the top of the scroll content once all charts are set
            // up.
            topView.requestFocus();

            // In every label below, zero means no data and prints "-". Otherwise the value is
            // printed as is, for example hrMax 172 prints "172".
            if (SportDetailActivity.hrMax != 0) {
                tvHrMax.setText(SportDetailActivity.hrMax + "");
            } else {
                tvHrMax.setText("-");
            }

            if (SportDetailActivity.hrMin != 0) {
                tvHrMin.setText(SportDetailActivity.hrMin + "");
            } else {
                tvHrMin.setText("-");
            }

            if (SportDetailActivity.hrAvg != 0) {
                tvHrAvarage.setText(SportDetailActivity.hrAvg + "");
                // The heart-rate average is handed to the chart only when it is nonzero.
                hrView.setAverage(SportDetailActivity.hrAvg);
            } else {
                tvHrAvarage.setText("-");
            }

            if (SportDetailActivity.stepNMax != 0) {
                tvStepnMax.setText(SportDetailActivity.stepNMax + "");
            } else {
                tvStepnMax.setText("-");
            }

            if (SportDetailActivity.stepNMin != 0) {
                tvStepnMin.setText(SportDetailActivity.stepNMin + "");
            } else {
                tvStepnMin.setText("-");
            }

            if (SportDetailActivity.stepNAvg != 0) {
                tvStepnAvarage.setText(SportDetailActivity.stepNAvg + "");
            } else {
                tvStepnAvarage.setText("-");
            }

            if (SportDetailActivity.speedMax != 0) {
                tvSpeedMax.setText(SportDetailActivity.speedMax + "");
            } else {
                tvSpeedMax.setText("-");
            }

            if (SportDetailActivity.speedAvg != 0) {
                tvSpeedAvarage.setText(SportDetailActivity.speedAvg + "");
            } else {
                tvSpeedAvarage.setText("-");
            }
        }catch (Exception e)
        {
            // Any failure while reading extras or setting up views is reported with the method
            // name. The partly set-up view is still returned, so the page opens with whatever was
            // filled in.
            ErrorReporter.report(getActivity(),TAG,"onCreateView()",e.toString());
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void shareToFriend()
    {
        Log.e(TAG,"当前为滚动截图！");
        // Captures the full scroll view content, not just the visible part, and passes the image
        // to ShareHelper. scrollView is set in onCreateView, so this needs that method to have
        // run.
        ShareHelper.getInstance(getActivity()).shareToFriend(
                ScreenshotManager.getInstance().captureScrollView(getActivity(),scrollView));
    }

    public void shareToFriendsLine()
    {
        Log.e(TAG,"当前为滚动截图！");
        // Same capture as shareToFriend, sent through the friends-line share path instead.
        ShareHelper.getInstance(getActivity()).shareToFriendsLine(
                ScreenshotManager.getInstance().captureScrollView(getActivity(),scrollView));
    }

    /**传递滑动事件*/
    public void onTouchEvent(float x,float y)
    {
        try {
            // The y value loses the header offset first. Each chart's top and bottom are then
            // shifted by the scroll offset into the same visible space. For example, with
            // topHeight 200, a raw y of 700 becomes 500; with scrollY 300, a chart spanning
            // 600..900 in the content covers 300..600 on screen and contains 500.
            y -= topHeight;
            {
                // Pace, stride and speed charts are tested in that order, and only the first whose
                // range strictly contains y gets the move. The heart-rate chart is not among the
                // targets.
                if (withSpeedView.getBottom() - scrollView.getScrollY() > y &&
                        withSpeedView.getBottom() - scrollView.getScrollY() > y &&
                        withSpeedView.getTop() - scrollView.getScrollY() < y) {
                    // x is passed through unchanged and y in its header-adjusted form, not
                    // relative to the chart.
                    withSpeedView.onMoveEvent(x, y);
                } else if (stepView.getBottom() - scrollView.getScrollY() > y &&
                        stepView.getBottom() - scrollView.getScrollY() > y &&
                        stepView.getTop() - scrollView.getScrollY() < y) {
                    stepView.onMoveEvent(x, y);
                } else if (speedView.getBottom() - scrollView.getScrollY() > y &&
                        speedView.getBottom() - scrollView.getScrollY() > y &&
                        speedView.getTop() - scrollView.getScrollY() < y) {
                    speedView.onMoveEvent(x, y);
                }
            }
        }catch (Exception e)
        {
            // Failures, such as a call before onCreateView has set the views, are reported and the
            // move is dropped.
            ErrorReporter.report(getActivity(),TAG,"onTouchEvent()",e.toString());
        }
    }
}
