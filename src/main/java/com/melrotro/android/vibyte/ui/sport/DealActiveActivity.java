/*
 * Shows a looping load animation while a background thread reads one recorded activity and turns
 * it into summary figures and per-sample lists, then opens SportDetailActivity and closes itself.
 * Results are handed over through static fields of SportDetailActivity, while the launch extras
 * are only forwarded unchanged in the new intent. onCreate starts a single-thread executor whose
 * task fills those fields and posts a message to a Handler on the main thread, which calls
 * startDetailActivity. Version 3 and above parse the Schedule's '#'-separated pair string through
 * measureDataNoGps and its helpers; lower versions rebuild the lists from stored segments in
 * measureDataOld. The measure steps must run in order, because each one reads lists or the step
 * length written by an earlier one.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.ActiveManager;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.Measurement;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.util.MeasureHelper;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instance fields hold only the launch extras and worker state. Every computed figure goes into
 * SportDetailActivity's static fields, so those values stay set after this activity finishes and
 * are replaced field by field on the next run.
 */
public class DealActiveActivity extends Activity {

    final String TAG = "DealActiveActivity";
    /**
     * US symbols keep '.' as the decimal separator, so the formatted text can be parsed back with
     * Float.parseFloat; under a comma-decimal locale "5,00" would fail to parse. The pattern
     * always yields two fraction digits, for example 6.666 becomes "6.67" and 0.5 becomes ".50",
     * which parseFloat still reads as 0.5.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));

    private ImageView loadImage;// 加载
    /**
     * Taken from loadImage's drawable in onCreate; stays null if onCreate fails before that point,
     * which is why the start and stop helpers check it.
     */
    private AnimationDrawable mAnimationDrawable;

    boolean isToday; // 今天时 true，历史时 false
    /**
     * Read from the intent and passed on to SportDetailActivity; nothing here computes with it.
     */
    int stepReference;
    /**
     * -99 is the default used when the extra is missing, and measureDataOld returns at once on
     * that value.
     */
    int activeId; // 数据库里面的id
    String datetimeStr; // 时间
    /**
     * The start and end time parts feed TimeUtils.secondsDifference in setAveragePace and are
     * forwarded unchanged to the detail screen.
     */
    int timeStartHour;
    int timeStartMinute;
    int timeStartSecond;
    int timeEndHour;
    int timeEndMinute;
    int timeEndSecond;


    /**
     * Segments loaded by measureDataOld for version below 3; cleared in onDestroy.
     */
    List<Segment> historyHrList;

    /**
     * Receives the single completion message from the worker thread and launches the detail
     * screen.
     */
    Handler handler;
    /**
     * Runs the one database and parsing task off the main thread.
     */
    ExecutorService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This try covers only the setup and the submitting of the task; the task body runs later
        // on the executor thread, outside this block.
        try {
            setContentView(R.layout.activity_dealactive);

            // A missing extra gives false, which sends measureDataOld to the history store rather
            // than the today store.
            isToday = getIntent().getBooleanExtra("active_is_today", false);
            activeId = getIntent().getIntExtra("active_id_value", -99);
            stepReference = getIntent().getIntExtra("stepreference_value", 0);
            // Only forwarded to SportDetailActivity; not parsed here.
            datetimeStr = getIntent().getStringExtra("datetime_value");
            timeStartHour = getIntent().getIntExtra("datetime_start_hour_value", 0);
            timeStartMinute = getIntent().getIntExtra("datetime_start_minute_value", 0);
            timeStartSecond = getIntent().getIntExtra("datetime_start_second_value", 0);
            timeEndHour = getIntent().getIntExtra("datetime_end_hour_value", 0);
            timeEndMinute = getIntent().getIntExtra("datetime_end_minute_value", 0);
            timeEndSecond = getIntent().getIntExtra("datetime_end_second_value", 0);
            // Stored in the static field so the worker thread can branch on it and
            // startDetailActivity can forward it.
            SportDetailActivity.activeVersion = getIntent().getIntExtra("active_version", 0);

            loadImage = (ImageView) findViewById(R.id.deal_active_load_iv);
            // The cast needs the ImageView's drawable to be an AnimationDrawable; otherwise it
            // throws, the catch below reports it, and the worker task is never submitted, so the
            // detail screen is not opened.
            mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();

            // Created on the main thread with no Looper argument, so it binds to the main Looper
            // and handleMessage runs on the UI thread, where starting an activity is allowed.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The worker posts exactly this message code once; any other message is
                    // ignored.
                    if (msg.what == 0x6D) {
                        startDetailActivity();
                    }
                }
            };
            // A single-thread executor keeps the reads and the measure steps strictly sequential
            // on one background thread.
            service = Executors.newSingleThreadExecutor();
            service.execute(new Runnable() {

                @Override
                public void run() {
                    // Versions below 3, including a missing extra that defaults to 0, read from
                    // TodayDataManager or HistoryDataManager. Version 3 and above read the
                    // Schedule from ActiveManager and parse its activity data.
                    if (SportDetailActivity.activeVersion < 3) {
                        measureDataOld(activeId);
                    } else {
                        // Returns null when no record matches activeId, which leads to the "-"
                        // placeholders below.
                        Schedule active = ActiveManager.getInstance(DealActiveActivity.this).getActiveById(activeId);
                        if (active != null) {
                            // Steps and calories are stored as strings; distance is already a
                            // String, which setAveragePace parses.
                            SportDetailActivity.totalStep = active.getSteps() + "";
                            SportDetailActivity.calories = active.getCalories() + "";
                            SportDetailActivity.distance = active.getDistance();

                            //获取值
                            SportDetailActivity.stepLength = active.getStepLength();
                            // Must follow the distance assignment above, since setAveragePace
                            // divides by the parsed SportDetailActivity.distance.
                            setAveragePace();
                            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                            Log.e(TAG, "=== 时间 ： " + TimeUtils.secondsDifference(timeStartHour, timeStartMinute, timeStartSecond,
                                    timeEndHour, timeEndMinute, timeEndSecond));
                            Log.e(TAG, "=== 距离 ： " + SportDetailActivity.distance);
                            Log.e(TAG, "=== 配速 ： " + SportDetailActivity.withspeedAvg);
                            Log.e(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

                            Log.e(TAG, " ====> 总步数 : " + SportDetailActivity.totalStep);
                            Log.e(TAG, " ====> 卡路里 : " + SportDetailActivity.calories);
                            Log.e(TAG, " ====> 距离 : " + SportDetailActivity.distance);
                            // The step length set above is only a first value; measureDataNoGps
                            // reads it again and falls back to stored or height-based values when
                            // it is 0.
                            measureData(active);
                        } else {
                            // No record found: text placeholders are shown and no lists or
                            // averages are computed, so withspeedAvg and the other numeric statics
                            // keep whatever values they already held.
                            SportDetailActivity.totalStep = "-";
                            SportDetailActivity.calories = "-";
                            SportDetailActivity.distance = "-";
                            Log.e(TAG, " ====> 总步数 : " + SportDetailActivity.totalStep);
                            Log.e(TAG, " ====> 卡路里 : " + SportDetailActivity.calories);
                            Log.e(TAG, " ====> 距离 : " + SportDetailActivity.distance);
                        }
                    }
                    // Sent on every path, including the early return in measureDataOld and the
                    // null record, so the loading screen always hands over to the detail screen
                    // once the task ends.
                    handler.sendEmptyMessage(0x6D);
                }
            });
        } catch (Exception e) {
            // Reports the failure instead of crashing; the screen then stays on the load
            // animation.
            ErrorReporter.report(this, TAG, "onCreate()", e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Called on both gaining and losing focus; starting an AnimationDrawable that is already
        // running has no further effect.
        super.onWindowFocusChanged(hasFocus);
        //只有当AnimationDrawable的onWindowFocusChanged方法执行起来了，动画才显示。否则只会显示第一帧
        animationStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the frame animation whenever the screen leaves view, which happens once finish()
        // runs after the hand-over.
        animationStop();
    }

    /**
     * Null check covers the case where onCreate failed before the drawable was read.
     */
    private void animationStart() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    private void animationStop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    private void startDetailActivity() {
        // Forwards the same extras this screen received, the date from the static start fields, plus the
        // version held in the static field.
        final Intent intent = new Intent(DealActiveActivity.this, SportDetailActivity.class);

        intent.putExtra("active_is_today", isToday);
        intent.putExtra("active_id_value", activeId);
        intent.putExtra("stepreference_value", stepReference);
        intent.putExtra("datetime_value", datetimeStr);
        // The route and the charts look the activity up by its date: both lists set it in these fields.
        intent.putExtra("datetime_year_value", SportDetailActivity.startYear);
        intent.putExtra("datetime_month_value", SportDetailActivity.startMonth);
        intent.putExtra("datetime_day_value", SportDetailActivity.startDay);

        intent.putExtra("datetime_start_hour_value", timeStartHour);
        intent.putExtra("datetime_start_minute_value", timeStartMinute);
        intent.putExtra("datetime_start_second_value", timeStartSecond);

        intent.putExtra("datetime_end_hour_value", timeEndHour);
        intent.putExtra("datetime_end_minute_value", timeEndMinute);
        intent.putExtra("datetime_end_second_value", timeEndSecond);

        intent.putExtra("active_version", SportDetailActivity.activeVersion);

        // If a SportDetailActivity is already in the task, CLEAR_TOP removes the activities above
        // it so the existing instance is reused instead of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        // Removes the loading screen so Back from the detail screen does not return here.
        finish();
    }


    /**
     * 高级数据的处理
     *
     * @param active 活动数据
     */
    private void measureData(Schedule active) {
        // Entry for version 3 and above after the totals are set; the record must not be null,
        // which the caller checks.
        Log.e(TAG, "活动内容            :            " + active.getActiveData() + "   步幅 -> " + SportDetailActivity.stepLength);
        // gpsFlag 0 routes to parsing the per-sample pairs held in the activity data.
        if (active.getGpsFlag() == 0) { // 无GPS
            measureDataNoGps(active);
        } else { // 有GPS
            measureDataHaveGps(active);
        }
    }


    /**
     * Parses the activity data into hrList and stepAddList, picks a step length, then fills heart-rate,
     * cadence, speed, pace and per-kilometre statistics in that order. The later steps read the
     * lists and step length set here.
     */
    private void measureDataNoGps(Schedule active) {
        // Any exception here, including a null activity data string on the contains call below, is
        // reported and leaves the lists from this call in whatever state they reached.
        try {
            Log.e(TAG, "活动内容-无gps:" + active.getActiveData());

            String moving = active.getActiveData();// 0,0,0.0,0#186, 108,2, 99,0, 65,2,
            // 86,5, 98,3, 125,9, 156,
            // 14, 88,0, 89,2, 88,0,
            // 32,10, 17,9, 32,13,
            // 96,17, 120,24, 107,15,
            // 117,14, 133,4, 129,0,
            // 117,3, 90,0, 96,0, 78,0,

            // 分割
            if (moving.contains(",") && moving.contains("#")) {
                // The activity data is a '#'-separated list of "heart rate,step count" pairs. Any part
                // without a comma is skipped. Any number that fails to parse jumps to the catch
                // below, so none of the three measure steps runs for this activity.
                String[] stepAll = moving.split("#");// 0,0,0.0,0
                // The code's own sample header "0,0,0.0,0" also contains commas, so it is read as
                // a pair too: heart rate 0 and step count 0, with the extra fields ignored.
                int sizeLength = stepAll.length;

                String[] stepTime;
                // Fresh lists replace any from an earlier run, so old samples never mix with this
                // activity's.
                SportDetailActivity.hrList = new ArrayList<Float>();
                SportDetailActivity.stepAddList = new ArrayList<Float>();
                // The user's height as returned by getHeight, used here only as the input for a
                // step length when no other one is set.
                int sedentaryTimes = UserManager.getInstance(DealActiveActivity.this).loadUserInfo().getHeight();

                // step的参数在用户修改步长时改变 当值为0时证明当前在日历日期相应的schedule中没有值
                // 则从配置信息中获取步长
                SportDetailActivity.stepLength = active.getStepLength();
                // Step length precedence: the Schedule's own value, then the value in UserConfig,
                // then one computed from height by PickerData.calcFactorByHeight. Only a 0 at each
                // level falls through to the next.
                if (SportDetailActivity.stepLength == 0) {
                    SportDetailActivity.stepLength = UserConfig.getInstance(DealActiveActivity.this).getStepLength();
                    if (SportDetailActivity.stepLength == 0) {
                        SportDetailActivity.stepLength = PickerData.calcFactorByHeight(sedentaryTimes);
                    }
                }
                // Builds hrList and stepAddList in parallel, so for every pair kept both lists get
                // one entry and share the same index.
                for (int ss = 0; ss < sizeLength; ss++) {
                    if (stepAll[ss].contains(",")) {
                        // Only the first two fields are read. A part with a comma but no second
                        // field, such as "5,", splits to one element and throws at stepTime[1],
                        // which aborts the whole parse.
                        stepTime = stepAll[ss].split(",");
                        // 心率 需要转换 有时为负值 需要与255比较
                        if (Integer.parseInt(stepTime[0]) <= 0) {
                            // Values at or below 0 are read as signed bytes and masked to 0–255:
                            // "-70" becomes 186 and "0" stays 0. Values below -128 make
                            // Byte.parseByte throw.
                            SportDetailActivity.hrList.add((float) (Byte.parseByte(stepTime[0]) & 0xFF));
                        } else {
                            SportDetailActivity.hrList.add((float) Integer.parseInt(stepTime[0]));
                        }

                        // The step count of the sample; the cadence, distance and pace steps all
                        // read this list.
                        SportDetailActivity.stepAddList.add((float) Integer.parseInt(stepTime[1]));
                    }
                }

                // 1-心率最大最小平均值
                measureHrList();
                // 2-步频最大最小平均值、配速、速度
                measureStepNList();
                // 3-一公里配速
                measureDistanceWithspeed();
            }

        } catch (Exception e) {
            // Reporting here means the three measure steps above are skipped for this activity if
            // parsing failed.
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureDataNoGps()", e.toString());
        }

    }

    private void measureDataHaveGps(Schedule active) {
        Log.e(TAG, "活动内容-有gps : 没有处理！");
    }


    /**
     * Derives hrMax, hrMin and hrAvg from hrList, keeping only readings from 34 to 258. With
     * hrList [0, 186, 108, 99] the 0 is dropped and the result is max 186, min 99, average 393 / 3
     * = 131.
     */
    private void measureHrList() {
        try {
            if (SportDetailActivity.hrList != null && SportDetailActivity.hrList.size() != 0) {
                Log.e(TAG, "获取心率最大/最小/平均   非空数据！");

                List<Integer> hrImeiList = new ArrayList<Integer>();
                for (float hr : SportDetailActivity.hrList) {
                    // The range drops the zero readings, including the one from the header pair,
                    // so they cannot pull the minimum down to 0.
                    if (hr <= 258 && hr >= 34) {
                        hrImeiList.add((int) hr);
                    }
                }

                if (hrImeiList != null && hrImeiList.size() != 0) {
                    int hr_max = 0;
                    // Integer.MAX_VALUE is a start value that the first kept reading always
                    // replaces, since this branch needs at least one.
                    int hr_min = 2147483647;
                    int hr_avg = 0;
                    for (int hr : hrImeiList) {
                        hr_max = hr_max < hr ? hr : hr_max;

                        hr_avg = hr_avg + hr;

                        hr_min = hr_min > hr ? hr : hr_min;
                    }

                    SportDetailActivity.hrMax = hr_max;
                    SportDetailActivity.hrMin = hr_min;
                    // Integer division truncates: a sum of 400 over 3 readings gives 133.
                    SportDetailActivity.hrAvg = hr_avg / hrImeiList.size();

                    Log.e(TAG, "获取心率最大/最小/平均   " + SportDetailActivity.hrMax + "        " + SportDetailActivity.hrMin + "      " + SportDetailActivity.hrAvg);
                }

            } else {
                Log.e(TAG, "获取心率最大/最小/平均   空数据！");
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureHrList()", e.toString());
        }

    }

    /**
     * Walks stepAddList through MeasureHelper to build cadence, speed, pace and running-pace
     * lists, then derives their statistics. Needs stepAddList and stepLength from
     * measureDataNoGps.
     */
    private void measureStepNList() {
        try {
            if (SportDetailActivity.stepAddList != null && SportDetailActivity.stepAddList.size() != 0) {

                // All four output lists are recreated, so their contents come only from this pass.
                SportDetailActivity.stepnList = new ArrayList<Float>();
                SportDetailActivity.speedList = new ArrayList<Float>();
                SportDetailActivity.withSpeedList = new ArrayList<Float>();
                SportDetailActivity.withSpeedRunList = new ArrayList<Float>();

                int stepN;
                // The user's height as returned by getHeight, passed to computeCalories along with
                // the step length.
                int sedentaryTimes = UserManager.getInstance(DealActiveActivity.this).loadUserInfo().getHeight();
                int stepCount;
                int sizeStepN = SportDetailActivity.stepAddList.size();
                Log.e(TAG, "步长：" + SportDetailActivity.stepLength);
                Log.e(TAG, "==========> 计算步长为：stepLength = " + SportDetailActivity.stepLength);
                // Called before each pass so the helper starts this pass from its reset state;
                // measureDistanceWithspeed calls it again before its own pass.
                MeasureHelper.getInstance().reset();

                //步频
                for (int i = 0; i < sizeStepN; i++) {
                    // The list holds floats built from ints, so intValue returns the original step
                    // count.
                    stepCount = SportDetailActivity.stepAddList.get(i).intValue();
                    // The value returned for each step count is stored as the cadence sample at
                    // the same index.
                    stepN = MeasureHelper.getInstance().pushHeartRate(stepCount);
                    SportDetailActivity.stepnList.add((float) stepN);

                    // The result is passed straight into computeSpeedAndPace for the same sample.
                    float miles = MeasureHelper.getInstance().computeCalories(SportDetailActivity.stepLength, sedentaryTimes, stepCount, stepN);
                    // Index 0 is divided by 1000 for speedList and index 1 is the pace in minutes
                    // per kilometre.
                    float[] speedWithspeed = MeasureHelper.getInstance().computeSpeedAndPace(stepCount, miles);

                    // When the helper returns null or a short array, speedList gets nothing for
                    // this sample while the two pace lists get 0, so speedList can end up shorter
                    // than the others.
                    if (speedWithspeed != null && speedWithspeed.length >= 2) {
                        // 速度
                        SportDetailActivity.speedList.add(speedWithspeed[0] / 1000);

                        // 配速 分/千米
                        SportDetailActivity.withSpeedList.add(Float.parseFloat(decimalFormat.format(speedWithspeed[1])));

                        // Only paces from 3 to 10 minutes per kilometre count as running; 6.2 is
                        // kept and 12.5 is stored as 0, keeping the run list as long as
                        // withSpeedList.
                        if (speedWithspeed[1] <= 10 && speedWithspeed[1] >= 3) { // 过滤 返回速
                            SportDetailActivity.withSpeedRunList.add(Float.parseFloat(decimalFormat.format(speedWithspeed[1])));
                        } else {
                            SportDetailActivity.withSpeedRunList.add((float) 0);
                        }
                    } else {
                        // 0 marks a sample without pace; the attribute methods below skip zero
                        // entries.
                        SportDetailActivity.withSpeedList.add((float) 0);
                        SportDetailActivity.withSpeedRunList.add((float) 0);
                    }

                }

                // 步频属性值
                measureStepNValues();
                // 速度属性值
                measureSpeedAttrs();
                // 配速属性值
                measureWithSpeedAttrs();
                // 跑步配速属性值
                measureWithSpeedRunAttrs();
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureStepNList()", e.toString());
        }

    }

    /**
     * Splits the samples into pieces of about one kilometre and records each piece's index span.
     * With six samples that each add 250: indexes 0 to 3 reach 1000 and give a piece from 0 to 3
     * of 1.0 km; indexes 4 and 5 then add 500, and the last sample closes a piece from 3 to 5 of
     * 0.5 km. The spans 3 and 2 give max 3 / 60, min 2 / 60 and average 5 / 60 / 2.
     */
    private void measureDistanceWithspeed() {
        try {
            // Created before the emptiness check, so an empty step list still leaves an empty list
            // here instead of one from an earlier activity.
            SportDetailActivity.distanceWithspeedList = new ArrayList<Measurement>();
            if (SportDetailActivity.stepAddList != null && SportDetailActivity.stepAddList.size() != 0) {
                int stepN;
                int stepCount;
                // Index where the current piece began; set to the closing index of each piece, so
                // consecutive pieces share their boundary sample.
                int lastIndex = 0;
                int sizeStepN = SportDetailActivity.stepAddList.size();
                // Running distance of the current piece; reset to 0 each time a piece is recorded.
                float miles = 0;
                int minute = 0;
                int minute_max = 0;
                // Integer.MAX_VALUE marks that no piece has been recorded; checked again when the
                // minimum is stored.
                int minute_min = 2147483647;
                int minute_avg = 0;
                int sedentaryTimes = UserManager.getInstance(DealActiveActivity.this).loadUserInfo().getHeight();

                Log.e(TAG, "步幅：" + SportDetailActivity.stepLength);
                // Resets the helper so this second pass over stepAddList starts from the same
                // state as the pass in measureStepNList.
                MeasureHelper.getInstance().reset();
                Log.e(TAG, "===================> 测试：SIZE = " + sizeStepN);

                for (int i = 0; i < sizeStepN; i++) {
                    stepCount = SportDetailActivity.stepAddList.get(i).intValue();
                    stepN = MeasureHelper.getInstance().pushHeartRate(stepCount);

                    Log.e(TAG, "================> 解析-无GPS : 步数 = " + stepCount + "           步频 = " + stepN);
                    // Adds this sample's result to the current piece.
                    miles += MeasureHelper.getInstance().computeCalories(SportDetailActivity.stepLength, sedentaryTimes, stepCount, stepN);

                    // Every sample except the last can only close a full piece; the last sample
                    // closes whatever distance remains.
                    if (i < (sizeStepN - 1)) {
                        // Reaching 1000 closes the piece at this index; the piece may hold
                        // somewhat more than 1000, and m.distance keeps the true amount in
                        // kilometres.
                        if (miles >= 1000) { // 当距离达到1000米时
                            Measurement m = new Measurement();
                            m.startIndex = lastIndex;// 开始下标
                            m.endIndex = i;// 结束下标
                            m.distance = miles / 1000;// 距离

                            SportDetailActivity.distanceWithspeedList.add(m);// 存数组

                            // The span is counted in samples, end index minus start index.
                            minute = m.endIndex - m.startIndex;
                            minute_avg = minute_avg + minute;// 一公里配速总时间

                            if (minute_max < m.endIndex - m.startIndex) {
                                minute_max = m.endIndex - m.startIndex;
                            }

                            if (minute_min > m.endIndex - m.startIndex) {
                                minute_min = m.endIndex - m.startIndex;
                            }

                            Log.e(TAG, "========>  一公里配速 ： " + (m.endIndex - m.startIndex) / 60F / m.distance);
                            Log.e(TAG, "========>  一公里配速 ： " + TimeUtils.formatDecimalTime((m.endIndex - m.startIndex) / 60F / m.distance));

                            // Starts the next piece from 0 at this same index.
                            miles = 0;
                            lastIndex = i;// 下一个开始位置
                        }
                    } else {
                        // A leftover distance becomes a final, shorter piece; its span is counted
                        // like the full ones.
                        if (miles != 0) {
                            Measurement m = new Measurement();
                            m.startIndex = lastIndex; // 开始下标
                            m.endIndex = i; // 结束下标
                            if (i > 0) {
                                m.distance = (miles) / 1000;
                            } else {
                                m.distance = (miles) / 1000;
                            }

                            SportDetailActivity.distanceWithspeedList.add(m);

                            minute = m.endIndex - m.startIndex;
                            minute_avg = minute_avg + minute;// 一公里配速总时间

                            if (minute_max < m.endIndex - m.startIndex) {
                                minute_max = m.endIndex - m.startIndex;
                            }
                            if (minute_min > m.endIndex - m.startIndex) {
                                minute_min = m.endIndex - m.startIndex;
                            }
                        } else if (SportDetailActivity.distanceWithspeedList.size() == 0) {
                            // With no pieces at all, 0 replaces the sentinel so both the minimum
                            // and maximum come out as 0.
                            minute_min = 0;
                            minute_max = 0;
                        }

                        lastIndex = i;
                    }
                }

                // 计算一公里配速最大最小值
                if (minute_max != 0) {
                    // Spans are divided by 60 for storage; a max span of 0 stores 0.
                    SportDetailActivity.distanceWithspeedMax = minute_max / 60F;
                } else {
                    SportDetailActivity.distanceWithspeedMax = 0;
                }

                // The sentinel still present means no piece ever set the minimum, so 0 is stored.
                if (minute_min != 2147483647) {
                    SportDetailActivity.distanceWithspeedMin = minute_min / 60F;
                } else {
                    SportDetailActivity.distanceWithspeedMin = 0;
                }

                // 计算一公里配速平均值
                if (minute_avg != 0 && SportDetailActivity.distanceWithspeedList.size() != 0) {
                    // In minutes, like the max and min: spans of 400 and 500 give 7.5.
                    SportDetailActivity.distanceWithspeedAvg = minute_avg / 60F / SportDetailActivity.distanceWithspeedList.size();
                } else {
                    SportDetailActivity.distanceWithspeedAvg = 0;
                }
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureDistanceWithspeed", e.toString());
        }

    }

    private void measureDistanceWithspeed_Bak() {
        try {
            SportDetailActivity.distanceWithspeedList = new ArrayList<Measurement>();
            if (SportDetailActivity.stepAddList != null && SportDetailActivity.stepAddList.size() != 0) {
                int stepN;
                int stepCount;

                int lastIndex = 0;
                int sizeStepN = SportDetailActivity.stepAddList.size();

                float miles = 0;
                float totalMiles = 0;
                int minuteTime = 0;

                int minute_max = 0;
                int minute_min = 2147483647;
                int minute_avg = 0;

                int sedentaryTimes = UserManager.getInstance(DealActiveActivity.this).loadUserInfo().getHeight();

                Log.e(TAG, "步幅：" + SportDetailActivity.stepLength);

                Log.e(TAG, "===================> 测试：SIZE = " + sizeStepN);
                MeasureHelper.getInstance().reset();
                for (int i = 0; i < sizeStepN; i++) {
                    stepCount = SportDetailActivity.stepAddList.get(i).intValue();
                    stepN = MeasureHelper.getInstance().pushHeartRate(stepCount);

                    Log.e(TAG, "================> 解析-无GPS : 步数 = " + stepCount + "           步频 = " + stepN);
                    totalMiles += MeasureHelper.getInstance().computeCalories(SportDetailActivity.stepLength, sedentaryTimes, stepCount, stepN);
                    miles += totalMiles;

                    if (i < (sizeStepN - 1)) {
                        if (miles >= 1000) {
                            Measurement m = new Measurement();
                            m.startIndex = lastIndex; // 开始下标
                            m.endIndex = i; // 结束下标
                            m.distance = miles / 1000; // 距离

                            // 存数组
                            SportDetailActivity.distanceWithspeedList.add(m);

                            minuteTime = m.endIndex - m.startIndex;
                            minute_avg = minute_avg + minuteTime;

                            if (minute_max < m.endIndex - m.startIndex) {
                                minute_max = m.endIndex - m.startIndex;
                            }
                            if (minute_min > m.endIndex - m.startIndex) {
                                minute_min = m.endIndex - m.startIndex;
                            }

                            miles = 0;
                            lastIndex = i; // 下一个开始位置
                        }
                    } else {
                        if (miles != 0) {
                            Measurement m = new Measurement();
                            m.startIndex = lastIndex; // 开始下标
                            m.endIndex = i; // 结束下标
                            if (i > 0) {
                                m.distance = (miles) / 1000;
                            } else {
                                m.distance = (miles) / 1000;
                            }

                            SportDetailActivity.distanceWithspeedList.add(m);

                            minuteTime = m.endIndex - m.startIndex;
                            minute_avg = minute_avg + minuteTime;

                            if (minute_max < m.endIndex - m.startIndex) {
                                minute_max = m.endIndex - m.startIndex;
                            }
                            if (minute_min > m.endIndex - m.startIndex) {
                                minute_min = m.endIndex - m.startIndex;
                            }
                        } else {
                            minute_min = 0;
                            minute_max = 0;
                        }

                        lastIndex = i;
                    }
                }

                // 计算一公里配速最大最小值
                if (minute_max != 0) {
                    SportDetailActivity.distanceWithspeedMax = minute_max / 60F;
                } else {
                    SportDetailActivity.distanceWithspeedMax = 0;
                }

                if (minute_min != 2147483647) {
                    SportDetailActivity.distanceWithspeedMin = minute_min / 60F;
                } else {
                    SportDetailActivity.distanceWithspeedMin = 0;
                }

                // 计算一公里配速平均值
                if (minute_avg != 0 && SportDetailActivity.distanceWithspeedList.size() != 0) {
                    SportDetailActivity.distanceWithspeedAvg = minute_avg / 60F / SportDetailActivity.distanceWithspeedList.size();
                } else {
                    SportDetailActivity.distanceWithspeedAvg = 0;
                }
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureDistanceWithspeed", e.toString());
        }

    }

    /**
     * Max, min and average over stepnList. Each sum step truncates to int, and the average uses
     * integer division, so [100.0, 101.0, 103.0] gives 304 / 3 = 101.
     */
    private void measureStepNValues() {
        try {
            if (SportDetailActivity.stepnList != null && SportDetailActivity.stepnList.size() != 0) {
                int stepN_max = 0;
                int stepN_min = 2147483647;
                int stepN_avg = 0;
                for (float stepN : SportDetailActivity.stepnList) {

                    // Comparisons are made on the float value and the chosen value is cast to int.
                    stepN_max = stepN_max < stepN ? (int) stepN : stepN_max;

                    stepN_avg = (int) (stepN_avg + stepN);

                    stepN_min = stepN_min > stepN ? (int) stepN : stepN_min;
                }

                SportDetailActivity.stepNMax = stepN_max;
                SportDetailActivity.stepNMin = stepN_min;
                // stepnList is non-empty here, so the division by its size cannot be by zero.
                SportDetailActivity.stepNAvg = stepN_avg / SportDetailActivity.stepnList.size();
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureStepNValues", e.toString());
        }
    }

    /**
     * Peak and mean of speedList, each rounded to two decimals through decimalFormat. Speeds [1.2,
     * 1.5, 1.8] give max 1.8 and average 1.5.
     */
    private void measureSpeedAttrs() {
        try {
            if (SportDetailActivity.speedList != null && SportDetailActivity.speedList.size() != 0) {
                float speed_max = 0;
                float speed_avg = 0;
                for (float speed : SportDetailActivity.speedList) {
                    speed_avg = speed_avg + speed;
                    speed_max = speed_max < speed ? speed : speed_max;
                }

                // Rounding by format and parse keeps the stored values at two decimals.
                speed_max = Float.parseFloat(decimalFormat.format(speed_max));
                speed_avg = Float.parseFloat(decimalFormat.format(speed_avg / SportDetailActivity.speedList.size()));

                SportDetailActivity.speedMax = speed_max;
                SportDetailActivity.speedAvg = speed_avg;
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureSpeedAttrs", e.toString());
        }
    }

    /**
     * Fastest and slowest pace over withSpeedList, skipping zero entries. withspeedMin is set only
     * when at least one entry is non-zero; otherwise it keeps its previous value. withspeedMax
     * becomes 0 in that case.
     */
    private void measureWithSpeedAttrs() {
        try {
            if (SportDetailActivity.withSpeedList != null && SportDetailActivity.withSpeedList.size() != 0) {
                Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>有配速数据！");
                float minutes = 0f;
                float withspeed_max = 0;
                float withspeed_min = Float.MAX_VALUE;
                int inumber = 0;
                int size = SportDetailActivity.withSpeedList.size();
                for (int s = 0; s < size; s++) {
                    minutes = SportDetailActivity.withSpeedList.get(s).floatValue();
                    if (minutes != 0) {
                        ++inumber;
                        withspeed_min = minutes < withspeed_min ? minutes : withspeed_min;
                        withspeed_max = minutes > withspeed_max ? minutes : withspeed_max; // 最大时间

                    }
                }

                // Float.MAX_VALUE still present means every entry was 0, so the minimum is left
                // unchanged.
                if (withspeed_min != Float.MAX_VALUE) {
                    SportDetailActivity.withspeedMin = withspeed_min;
                }

                SportDetailActivity.withspeedMax = withspeed_max;
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureWithSpeedAttrs", e.toString());
        }
    }

    /**
     * 配速-跑步
     * <p>
     * 实现：
     * 只统计非0的配速（3~10）：
     * 最大：
     * 最大值；
     * 如果 最大值+1 超过10 ：
     * 最大=10；
     * 最小：
     * 最小值；
     * 如果小于3
     * 最小 = 3;
     * 没有配速时最小为0
     */
    private void measureWithSpeedRunAttrs() {
        try {
            // An empty or null run list sets both running-pace bounds to 0 in the else branch.
            if (SportDetailActivity.withSpeedRunList != null && SportDetailActivity.withSpeedRunList.size() != 0) {
                Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>有配速数据！");
                float minu = 0;
                float withspeed_max = 0;
                float withspeed_min = Float.MAX_VALUE;
                int inumber = 0;
                int size = SportDetailActivity.withSpeedRunList.size();
                for (int s = 0; s < size; s++) {
                    minu = SportDetailActivity.withSpeedRunList.get(s).floatValue();
                    if (minu != 0) {
                        inumber += 1;
                        withspeed_min = minu < withspeed_min ? minu : withspeed_min;
                        withspeed_max = minu > withspeed_max ? minu : withspeed_max; // 最大时间
                    }
                }

                // Entries kept in the run list are already between 3 and 10, so the minimum is
                // either one of them or still Float.MAX_VALUE when all are 0, and that case stores
                // 0. Any minimum below 3 is raised to 3.
                if (withspeed_min >= 3) {
                    if (withspeed_min != Float.MAX_VALUE) {
                        SportDetailActivity.withspeedRunMin = withspeed_min;
                    } else {
                        SportDetailActivity.withspeedRunMin = 0;
                    }
                } else {
                    SportDetailActivity.withspeedRunMin = 3;
                }

                SportDetailActivity.withspeedRunMax = withspeed_max;
                // A maximum of 9.5 gives 10.5, which is above 10, so 10 is stored; a maximum of 8
                // gives 9 and 8 is kept.
                if ((withspeed_max + 1) <= 10) {
                    SportDetailActivity.withspeedRunMax = withspeed_max;
                } else {
                    SportDetailActivity.withspeedRunMax = 10;
                }
            } else {
                Log.e(TAG, "-----------------------------> 计算跑步配速 ： 跑步配速列表为空！");
                SportDetailActivity.withspeedRunMin = 0;
                SportDetailActivity.withspeedRunMax = 0;
            }

        } catch (Exception e) {
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureWithSpeedRunAttrs", e.toString());
        }
    }

    /**
     * Handles version below 3: sets totals from the store chosen by isToday, then rebuilds hrList,
     * stepnList and the speed and pace lists from stored segments and computes their statistics
     * inline. stepAddList is not built here, so no per-kilometre pieces are produced on this path.
     */
    private void measureDataOld(int activeId) {
        try {
            // -99 is the default of the missing extra; returning here still lets the worker post
            // its completion message.
            if (activeId == -99)
                return;

            // Both branches compute withspeedAvg from the distance and the start-to-end span.
            if (!isToday) {
                // History lookup for a past day; a null record only logs, and the segment list is
                // still loaded below.
                Schedule active = HistoryDataManager.getInstance(DealActiveActivity.this).getActiveById2(activeId);
                if (active != null) {
                    SportDetailActivity.totalStep = (active.getSteps()) + "";
                    SportDetailActivity.calories = (active.getCalories()) + "";
                    SportDetailActivity.distance = active.getDistance();

                    // 计算配速 : 距离 、 时间
                    setAveragePace();

                    Log.e(TAG, "measureDataOld ====> 总步数 : " + SportDetailActivity.totalStep);
                    Log.e(TAG, "measureDataOld ====> 卡路里 : " + SportDetailActivity.calories);
                    Log.e(TAG, "measureDataOld ====> 距离 : " + SportDetailActivity.distance);
                } else {
                    Log.e(TAG, "measureDataOld ====> active == null ");
                }

                // 查询历史信息
                historyHrList = HistoryDataManager.getInstance(DealActiveActivity.this).getHr12AndStepList2(activeId);

            } else {
                // Today's store is used when the launch marked the activity as today's.
                Schedule active = TodayDataManager.getInstance(DealActiveActivity.this).getActiveById(activeId);
                if (active != null) {
                    SportDetailActivity.totalStep = (active.getSteps()) + "";
                    SportDetailActivity.calories = (active.getCalories()) + "";
                    SportDetailActivity.distance = active.getDistance();
                    setAveragePace();
                    Log.e(TAG, "measureDataOld ====> 总步数 : " + SportDetailActivity.totalStep);
                    Log.e(TAG, "measureDataOld ====> 卡路里 : " + SportDetailActivity.calories);
                    Log.e(TAG, "measureDataOld ====> 距离 : " + SportDetailActivity.distance);
                } else {
                    Log.e(TAG, "measureDataOld ====> active == null ");
                }

                // 查询今天的历史信息
                historyHrList = TodayDataManager.getInstance(DealActiveActivity.this).getHr12AndStepList3(activeId);
            }

            // At least one segment is needed; otherwise the statistic fields keep their earlier
            // values.
            if (historyHrList != null && historyHrList.size() >= 1) {

                // Lists are recreated for this activity; heart rates and cadence get entries for
                // every segment, the three pace and speed lists only for segments with a valid
                // speed string.
                SportDetailActivity.hrList = new ArrayList<Float>();
                SportDetailActivity.stepnList = new ArrayList<Float>();
                SportDetailActivity.speedList = new ArrayList<Float>();
                SportDetailActivity.withSpeedList = new ArrayList<Float>();
                SportDetailActivity.withSpeedRunList = new ArrayList<Float>();

                for (Segment hh : historyHrList) {

                    int[] hrs = hh.getHeartRates();

                    // Every stored heart rate is appended as is; the 34–258 range filter is
                    // applied later, when the statistics are computed.
                    for (int hr : hrs) {
                        SportDetailActivity.hrList.add((float) hr);
                    }

                    // 获取速度并计算
                    String str_speed = hh.getSpeeds();// 101#101#101

                    // A speed string needs a '#' to be split; null or single values add nothing to
                    // the speed or pace lists.
                    if (str_speed != null && str_speed.contains("#")) {
                        String[] ss_speed = str_speed.split("#");

                        Log.e(TAG, "\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b");
                        Log.e(TAG, "源速度数据 = " + str_speed);
                        // Only strings with exactly three parts, such as "101#101#101", are used;
                        // any other count is skipped for this segment.
                        if (ss_speed.length == 3) {

                            // A part that is not an integer throws, and the catch at the end
                            // reports it and stops all further parsing.
                            int speed1 = Integer.parseInt(ss_speed[0]);
                            int speed2 = Integer.parseInt(ss_speed[1]);
                            int speed3 = Integer.parseInt(ss_speed[2]);

                            // Pace in minutes per kilometre is 60 divided by speed / 1000: 6000
                            // gives 60 / 6 = 10.00 and 12000 gives 5.00. Speeds below 1000 give a
                            // pace of 0, which also avoids dividing by zero.
                            float paceS_1 = speed1 < 1000 ? 0 : Float.parseFloat(decimalFormat.format(60 / (speed1 / 1000F)));
                            float paceS_2 = speed2 < 1000 ? 0 : Float.parseFloat(decimalFormat.format(60 / (speed2 / 1000F)));
                            float paceS_3 = speed3 < 1000 ? 0 : Float.parseFloat(decimalFormat.format(60 / (speed3 / 1000F)));
                            // 配速
                            SportDetailActivity.withSpeedList.add(paceS_1);
                            // The three paces are appended in order, keeping withSpeedList aligned
                            // with speedList.
                            SportDetailActivity.withSpeedList.add(paceS_2);
                            SportDetailActivity.withSpeedList.add(paceS_3);

                            // Same 3 to 10 running range as in measureStepNList; paces outside it
                            // are stored as 0.
                            if (paceS_1 <= 10 && paceS_1 >= 3) { // 过滤 返回速
                                SportDetailActivity.withSpeedRunList.add(paceS_1);
                            } else {
                                SportDetailActivity.withSpeedRunList.add((float) 0);
                            }

                            if (paceS_2 <= 10 && paceS_2 >= 3) { // 过滤 返回速
                                SportDetailActivity.withSpeedRunList.add(paceS_2);
                            } else {
                                SportDetailActivity.withSpeedRunList.add((float) 0);
                            }

                            if (paceS_3 <= 10 && paceS_3 >= 3) { // 过滤 返回速
                                SportDetailActivity.withSpeedRunList.add(paceS_3);
                            } else {
                                SportDetailActivity.withSpeedRunList.add((float) 0);
                            }

                            // 速度

                            SportDetailActivity.speedList.add(Float.parseFloat(decimalFormat.format(speed1 / 1000F)));
                            // Speeds are stored as speed / 1000, rounded to two decimals: 6000
                            // gives 6.0.
                            SportDetailActivity.speedList.add(Float.parseFloat(decimalFormat.format(speed2 / 1000F)));
                            SportDetailActivity.speedList.add(Float.parseFloat(decimalFormat.format(speed3 / 1000F)));

                            Log.e(TAG, "计算速度数据 （1）= " + Float.parseFloat(decimalFormat.format(speed1 / 1000F)));
                            Log.e(TAG, "计算速度数据 （2）= " + Float.parseFloat(decimalFormat.format(speed2 / 1000F)));
                            Log.e(TAG, "计算速度数据 （3）= " + Float.parseFloat(decimalFormat.format(speed3 / 1000F)));

                            Log.e(TAG, "计算配速数据 （1）= " + paceS_1);
                            Log.e(TAG, "计算配速数据 （2）= " + paceS_2);
                            Log.e(TAG, "计算配速数据 （3）= " + paceS_3);
                            Log.e(TAG, "\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a\u300a");

                        }
                    }
                    // One cadence entry per segment, added even when the segment's speed string
                    // was skipped.
                    SportDetailActivity.stepnList.add((float) hh.getStepDelta());
                }

                if (SportDetailActivity.stepnList != null && SportDetailActivity.hrList != null) {
                    Log.e(TAG, "解析完成》》》》》》");
                    //=========== 心率 最大最小 平均 获取
                    Log.e(TAG, "获取心率最大/最小/平均   非空数据！");
                    List<Float> hrImeiList2 = new ArrayList<Float>();
                    for (float hr : SportDetailActivity.hrList) {
                        // Same 34–258 range as measureHrList; readings outside it are dropped
                        // before the statistics.
                        if (hr <= 258 && hr >= 34) {
                            hrImeiList2.add(hr);
                        }
                    }

                    if (hrImeiList2 != null && hrImeiList2.size() != 0) {
                        float hr_max = 0;
                        // A float start value well above any kept reading, so the first one always
                        // replaces it.
                        float hr_min = 2147483647;
                        float hr_avg = 0;
                        for (float hr : hrImeiList2) {
                            hr_max = hr_max < hr ? hr : hr_max;

                            hr_avg = hr_avg + hr;

                            hr_min = hr_min > hr ? hr : hr_min;
                        }

                        SportDetailActivity.hrMax = (int) hr_max;
                        SportDetailActivity.hrMin = (int) hr_min;
                        // The cast applies to hr_avg before the division, so the average is an
                        // integer division: 393.0 over 3 readings gives 131.
                        SportDetailActivity.hrAvg = (int) hr_avg / hrImeiList2.size();

                        Log.e(TAG, "获取心率最大/最小/平均   " + SportDetailActivity.hrMax + "        " + SportDetailActivity.hrMin + "      " + SportDetailActivity.hrAvg);
                    } else {
                        // With no reading in range, all three heart-rate figures are set to 0
                        // instead of keeping earlier values.
                        SportDetailActivity.hrMax = 0;
                        SportDetailActivity.hrMin = 0;
                        SportDetailActivity.hrAvg = 0;
                    }


                    //=========== 步频 最大最小 平均 获取
                    if (SportDetailActivity.stepnList != null && SportDetailActivity.stepnList.size() != 0) {
                        // Same max, min and integer-average logic as measureStepNValues, but
                        // summed as floats before the final cast.
                        float stepN_max = 0;
                        float stepN_min = 2147483647;
                        float stepN_avg = 0;
                        for (float stepN : SportDetailActivity.stepnList) {
                            stepN_max = stepN_max < stepN ? stepN : stepN_max;

                            stepN_avg = stepN_avg + stepN;

                            stepN_min = stepN_min > stepN ? stepN : stepN_min;
                        }

                        SportDetailActivity.stepNMax = (int) stepN_max;
                        SportDetailActivity.stepNMin = (int) stepN_min;
                        // The cast happens before dividing, so the average truncates as an integer
                        // division.
                        SportDetailActivity.stepNAvg = (int) stepN_avg / SportDetailActivity.stepnList.size();
                    }
                    // 获取速度并计算
                    if (SportDetailActivity.speedList != null && SportDetailActivity.speedList.size() != 0) {
                        // Every step from here to the end of this block, including the pace
                        // statistics, runs only when at least one segment had a valid three-part
                        // speed string.
                        float speed_max = 0;
                        float speed_avg = 0;
                        for (float speed : SportDetailActivity.speedList) {
                            speed_avg = speed_avg + speed;

                            speed_max = speed_max < speed ? speed : speed_max;
                        }

                        // Rounds the peak and mean speed to two decimals as measureSpeedAttrs
                        // does.
                        speed_max = Float.parseFloat(decimalFormat.format(speed_max));
                        speed_avg = Float.parseFloat(decimalFormat.format(speed_avg / SportDetailActivity.speedList.size()));

                        SportDetailActivity.speedMax = speed_max;
                        SportDetailActivity.speedAvg = speed_avg;

                        // 获取配速最小值
                        if (SportDetailActivity.withSpeedList != null && SportDetailActivity.withSpeedList.size() > 0) {
                            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>有配速数据！");
                            float minu = 0;
                            // Zero paces are skipped, so withspeedMin is the smallest non-zero
                            // pace, or 0 when every pace is 0.
                            float withspeed_min = Float.MAX_VALUE;
                            float withspeed_avg = 0;
                            int inumber = 0;

                            int size = SportDetailActivity.withSpeedList.size();
                            for (int s = 0; s < size; s++) {
                                minu = SportDetailActivity.withSpeedList.get(s).floatValue();
                                if (minu != 0) {
                                    inumber = inumber + 1;
                                    withspeed_avg = withspeed_avg + minu;
                                    withspeed_min = minu < withspeed_min ? minu : withspeed_min;
                                }

                            }

                            // The sentinel still present means no non-zero pace was found, so 0 is
                            // stored.
                            if (withspeed_min != Float.MAX_VALUE) {
                                SportDetailActivity.withspeedMin = withspeed_min;
                            } else {
                                SportDetailActivity.withspeedMin = 0;
                            }

                        } else {
                            Log.e(TAG, "没有配速数据！");
                        }

                        // Reuses the running-pace bounds logic on the run list built above.
                        measureWithSpeedRunAttrs();

                        List<Float> ilist = new ArrayList<Float>();
                        float s = 0;
                        float stepSpeed = 0;
                        // Unlike withspeedMin, the maximum scans every pace from a start of 0;
                        // with all paces at 0 it stores 0.
                        int sizeStepN = SportDetailActivity.withSpeedList.size();
                        for (int i = 0; i < sizeStepN; i++) {
                            s = SportDetailActivity.withSpeedList.get(i).floatValue();
                            stepSpeed = stepSpeed < s ? s : stepSpeed;
                            ilist.add(s);
                        }

                        // Stored after measureWithSpeedRunAttrs, which does not touch
                        // withspeedMax.
                        SportDetailActivity.withspeedMax = stepSpeed;

                        List<Float> ilistStep = new ArrayList<Float>();
                        float s2 = 0;
                        float stepN2 = 0;
                        int sizeStepN2 = SportDetailActivity.stepnList.size();
                        for (int i = 0; i < sizeStepN2; i++) {
                            s2 = SportDetailActivity.stepnList.get(i).floatValue();
                            stepN2 = stepN2 < s2 ? s2 : stepN2;
                            ilistStep.add(s2);
                        }

                        // Stores the largest cadence entry again as stepNMax.
                        SportDetailActivity.stepNMax = (int) stepN2;
                    }
                }

            }

        } catch (Exception e) {
            // Any parse or lookup failure in this method ends up here, after the totals set so
            // far.
            Log.e(TAG, "解析异常》》》》》》" + e.toString());
            ErrorReporter.report(DealActiveActivity.this, TAG, "measureDataOld()", e.toString());
        }

    }

    /** Minutes per kilometre over the activity's time span, from SportDetailActivity.distance; 0 when
     *  the distance is 0 or can't be read. */
    private void setAveragePace() {
        float distanceFloat;
        try {
            // Commas are turned into dots before parsing, so "2,5" reads as 2.5. A null or
            // non-numeric distance, such as "-", throws and is treated as 0.
            distanceFloat = Float.parseFloat(SportDetailActivity.distance.replace(',', '.'));
        } catch (Exception e) {
            distanceFloat = 0;
        }
        if (distanceFloat != 0) {
            // The span from TimeUtils.secondsDifference is divided by 60 and then by the distance:
            // a span of 1800 and a distance of 2.5 give 30 / 2.5 = 12.
            SportDetailActivity.withspeedAvg = TimeUtils.secondsDifference(timeStartHour, timeStartMinute, timeStartSecond,
                    timeEndHour, timeEndMinute, timeEndSecond) / 60F / distanceFloat;
        } else {
            SportDetailActivity.withspeedAvg = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the executor and the loaded segments when the screen is destroyed.
        super.onDestroy();

        if (service != null) {
            // shutdown lets a task already started run to its end but accepts no new ones.
            service.shutdown();
        }

        // Clears and drops the segment list loaded by measureDataOld; the statics it filled are
        // left as they are.
        if (historyHrList != null && historyHrList.size() > 0) {
            historyHrList.clear();
            historyHrList = null;
        }
    }
}
