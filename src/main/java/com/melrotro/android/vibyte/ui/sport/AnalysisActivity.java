/*
 * Displays a live workout screen with a heart-rate curve and a cadence curve, both fed by
 * broadcasts. The receiver runs its work on the UI thread. It appends each heart-rate sample,
 * keyed by second of day, to allValue. It then redraws the newest showPointNum points, unless a
 * horizontal drag in onTouchEvent has moved currPosition and set canMove. Step-count broadcasts
 * collect in stepList until MEASURE_NUM samples yield one cadence value for stepNView. While the
 * screen lives, StepCalibrationThread polls the band every SLEEP_TIME ms when it is connected;
 * onDestroy stops that thread and unregisters the receiver.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.model.FloatFlag;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.model.IntPair;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CurveView;
import com.melrotro.android.vibyte.ui.View.TestStepNView;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;
import com.melrotro.android.vibyte.ui.test.StepnActivity;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时运动
 */

public class AnalysisActivity extends BaseActvity {

    private final String TAG = "AnalysisActivity";

    private CurveView curveView;                    // 心率曲线
    /**
     * Width of the heart-rate window in samples; the receiver and the drag code both cut windows
     * of exactly this many points from allValue.
     */
    private final int showPointNum = 60;            // 心率曲线显示点个数
    private List<Float> showValue;                  // 需要显示的集合
    /**
     * Each pair holds the second of the day as first and the heart rate as second, in arrival
     * order; drag positions are indices into this list.
     */
    private List<IntPair> allValue;                 // 记录当次运动所有点
    private TextView currHrTv;                      // 当前心率
    TextView stepNTv;                               // 当前步频
    int currHrValue = 0;                            // 当前心率值
    final int xLablesLength = 7;                    // X轴坐标个数
    /**
     * Index into allValue that marks the window end; in follow mode the receiver keeps it at the
     * newest index, and drags move it in steps of 30.
     */
    int currPosition = 0;                           // 当前添加的点位置(移动后)
    /**
     * When true, new samples are still stored but the curve is not redrawn, so a window the user
     * dragged to stays on screen.
     */
    boolean canMove = false;                        // 是否可以移动
    /**
     * Passed with HR_VALUE_MIN to every setLineData call as the chart range, and used in initUI to
     * decide whether the user's limits get area lines.
     */
    final int HR_VALUE_MAX = 250;                   // 曲线最大值
    final int HR_VALUE_MIN = 100;                   // 曲线最小值
    final int STEPN_VALUE_MAX = 250;
    final int STEPN_VALUE_MIN = 100;
    /**
     * A subList view backed by allValue, so it stays valid only until the next add; every use
     * takes a fresh view before reading it.
     */
    private List<IntPair> tempValue;                // 临时值,足够显示的曲线值
    private int hrAreaMax;                          // 心率有效范围
    private int hrAreaMin;                          // 心率有效范围
    final int MEASURE_NUM = 30;     // 计算步频所需的最少采样数
    /**
     * X of the last accepted touch position; ACTION_MOVE compares against it to ignore drags
     * shorter than 70 px.
     */
    float preX = 0;
    /**
     * Counts entries appended to hrSaveStr; it reaches 8 and then resets on the following sample.
     */
    int num = 0;
    String hrSaveStr = "";          // 累积的心率记录字符串

    private TestStepNView stepNView;                 // 步频曲线
    /**
     * Static cadence results, recreated in onCreate; each entry's flag is false when the cadence
     * exceeded 120 and true otherwise.
     */
    private static List<FloatFlag> resultList;    // 步频结果集

    int secondOfDay = 0;   // 当前时间的秒
    private static List<IdTime> stepList;

    /**
     * Static so the polling thread reads it directly; onCreate sets it and onDestroy clears it,
     * together with StepnActivity's flag of the same name.
     */
    public static volatile boolean isLookStep = false;  // 是否正在查看步数
    /** 当前界面已销毁 */
    private volatile boolean destroyed = false;
    private static int SLEEP_TIME = 300;   //   300ms发送一次命令
    public static String startTime = ""; // 该次运动开始时间
    /**
     * When non-zero, x-axis labels are measured from this second of the day; when zero, they are
     * measured from the first sample in the window.
     */
    public static int startSecond = 0; // 该次运动开始时间(秒)

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_analysis);
        setHeadTitle("实时运动");
        showHeadBack();
        StepnActivity.isLookStep = true;
        Log.e(TAG, "onCreate:实时运动");
        // 结果集
        resultList = new ArrayList<>();
        stepList = new ArrayList<>();

        initUI();       // 初始化
        hrAreaMin = UserConfig.getInstance(this).getHrMin();
        hrAreaMax = UserConfig.getInstance(this).getHrMax();
        showValue = new ArrayList<>();
        if (allValue == null) {
            Log.e("AnalysisActivity", "没有心率文件数据！1");
            allValue = new ArrayList<>();
        } else {
            // Used only when allValue already holds samples: with a known start second, every
            // stored point is plotted. For example, start 36000, first 36010 and last 36130 give
            // labels from 10 to 130 seconds.
            startSecond = LocationDbManager.getInstance(this).getStartSecond();
            if (startSecond != 0) {
                int size = allValue.size();
                if (size > 0) {
                    Log.e("AnalysisActivity", "有心率文件数据！");
                    for (int i = 0; i < size; i++) {
                        IntPair intPair = allValue.get(i);
                        showValue.add((float)intPair.second);
                    }
                    Log.e("AnalysisActivity","startSecond = " + startSecond + "       0.second = " + allValue.get(0).first + "       " + size + "-1.second = " + allValue.get(size - 1).first );
                    secondOfDay = allValue.get(size-1).first;
                    if (allValue.get(0).first  >= startSecond && secondOfDay >= startSecond) {
                        curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                        // 绘制曲线
                        curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                    }
                } else {
                        Log.e("AnalysisActivity", "没有心率文件数据！2");
                }
            }
        }
        // Registered after initUI, so both charts and text views exist before the first broadcast
        // is handled.
        registerReceiver(hrChangeReceiver, makeGattUpdateIntentFilter());
        isLookStep = true;
        // The polling thread outlives no flag check: it exits on the first loop pass after
        // isLookStep is cleared or destroyed is set.
        new StepCalibrationThread().start();
    }

    private class StepCalibrationThread extends Thread {
        @Override
        public void run() {
            // The loop ends when onDestroy clears the static flag or marks this screen destroyed.
            while (isLookStep && !destroyed) {

                try {
                    // A command is sent only while both service flags report a usable connection;
                    // otherwise the loop just sleeps and checks again.
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE) {
                        Log.e(TAG,"步数校准获取步数.......................");
                        BleMessageManager.getInstance(SJJLApplication.application.getService()).sendOpcodeSix();
                    }
                    // Sleeping on every pass, whether or not a command was sent, spaces polls
                    // SLEEP_TIME ms apart. Any exception, including an interrupt, is swallowed and
                    // the loop continues.
                    Thread.sleep(SLEEP_TIME);
                } catch (Exception ignored) {
                }
            }

        }
    }


    /**
     * 初始化
     */
    private void initUI() {

        // Configures the cadence chart with points drawn, integer values and no x labels, then the
        // heart-rate chart with gradient colouring by area and a drawn last point.
        stepNTv = (TextView) findViewById(R.id.analtsis_currstepn_tv);
        stepNView = (TestStepNView) findViewById(R.id.analysis_curveview_stepn);
        stepNView.setRotateXLable(false);
        stepNView.setDrawPoint(true);
        stepNView.setShowPointColorByArea(false);
        stepNView.setDrawYAreaLine(false);
        stepNView.setDrawXLable(false);
        stepNView.setPointTipValueText("步频");
        stepNView.isShowTipTime = false;
        stepNView.setLeftYLableMaskColor(Color.WHITE); // 左侧 Y 坐标 label背景色
        stepNView.valueTypeIsInt = true;
        stepNView.setXAxisFormat(1); // x轴格式
        currHrTv = (TextView) findViewById(R.id.analtsis_currhr_tv);
        curveView = (CurveView) findViewById(R.id.analysis_curveview);
        curveView.setRotateXLable(false);
        curveView.setDrawPoint(true);
        curveView.pointRadius = 3;
        curveView.isShowTipTime = false;
        curveView.setLineWidth(5);
        curveView.setLineColor(Color.parseColor("#F55B31"));
        curveView.leftYLableMaskColor = Color.WHITE; // 左侧 Y 坐标 label背景色
        curveView.setDrawLastPoint(true);  // 绘制最后一个点

        curveView.setDrawYAreaLine(true);
        curveView.setShowPointColorByArea(true);
        curveView.setLineGradient(true);
        // Default area bounds of 34 and 258 apply unless the user's limits below replace them.
        curveView.setYAreaMin(34);
        curveView.setYAreaMax(258);
        curveView.setShowPointColorByArea(true);  // 用户点的颜色显示规则
        curveView.setLineGradient(true);   // 是否分区间显示不同状态颜色

        int hrMin = UserConfig.getInstance(this).getHrMin();
        int hrMax = UserConfig.getInstance(this).getHrMax();

        List<AreaLine> asList = new ArrayList<>();

        // A user limit takes effect only when it lies strictly between 100 and 250. For example, a
        // minimum of 90 fails this test, so the area minimum stays 34 and no grey line is drawn
        // for it.
        if (hrMin > HR_VALUE_MIN && hrMin < HR_VALUE_MAX) {
            curveView.setYAreaMin(hrMin);
            asList.add(new AreaLine(hrMin, Color.parseColor("#aaa4a4a4")));
        }

        if (hrMax > HR_VALUE_MIN && hrMax < HR_VALUE_MAX) {
            curveView.setYAreaMax(hrMax);
            asList.add(new AreaLine(hrMax, Color.parseColor("#aaa4a4a4")));
        }

        // Zero, one or two grey lines at the accepted user limits.
        curveView.setHorizontalLines(asList);

    }

    /**
     * Handles the two actions from makeGattUpdateIntentFilter: heart-rate samples, and raw step
     * counts with their timestamps.
     */
    private final BroadcastReceiver hrChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            try{
                // All field updates run inside this UI-thread Runnable, the same thread as
                // onTouchEvent, so allValue and currPosition are never touched by two threads at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 当前心率广播
                        if (intent.getAction().equals("com.melrotro.android.vibyte.receve_hrm_value")) {
                            // 当前心率值
                            currHrValue = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_CURR_HRM", 0);
                            // 显示到界面
                            currHrTv.setText("" + currHrValue);
                            // 打印
                            Log.e(TAG, " 首页收到广播心率：" + currHrValue);
                            // 添加到所有数据集合,准备绘制曲线
                            try {
                                // The sample is stamped with the receive time, not a time carried
                                // in the intent.
                                secondOfDay = getCurrSecondOfDay();
                                allValue.add(new IntPair(secondOfDay, currHrValue));
                                // 应该添加到哪个位置
                                // 自动跳转 且 显示最新数据
                                if (!canMove)
                                    currPosition = allValue.size() - 1;
                                // 自动跳转
                                if (!canMove) {
                                    // 大于要显示的点
                                    if (allValue.size() > showPointNum) {             // 从中截取 心率点集合
                                        // Takes the showPointNum newest points. With 100 samples
                                        // this is indices 40 to 99.
                                        tempValue = allValue.subList(allValue.size() - showPointNum, allValue.size());
                                        // In follow mode, showValue is rebuilt from the last 60
                                        // samples on every broadcast, so the curve scrolls by one
                                        // point per sample.
                                        showValue.clear();
                                        for (int i = 0; i < tempValue.size(); i++) {
                                            showValue.add((float) tempValue.get(i).second);
                                        }
                                        secondOfDay = tempValue.get(tempValue.size() - 1).first;
                                        // With a start second, labels run from the window's offset
                                        // into the workout and are drawn only if the whole window
                                        // falls after the start second; otherwise nothing is
                                        // redrawn.
                                        if(startSecond != 0) {
                                            if(tempValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                                curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                                // 绘制曲线
                                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                                            }
                                        } else {
                                            // Without a start second, labels start at 0 and end at
                                            // the window's span; for example, samples at 34215 and
                                            // 34275 give a range of 0 to 60 seconds.
                                            curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - tempValue.get(0).first, secondOfDay - tempValue.get(0).first, xLablesLength);
                                            // 绘制曲线
                                            curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                                        }
                                    } else {                             // 点不够的情况下
                                        // With showPointNum samples or fewer, the whole history is
                                        // plotted, so the curve grows until the window is full.
                                        showValue.clear();
                                        for (int i = 0; i < allValue.size(); i++) {
                                            showValue.add((float) allValue.get(i).second);
                                        }
                                        secondOfDay = allValue.get(allValue.size()-1).first;
                                            if(startSecond != 0) {
                                                if(allValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                                    curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                                    // 绘制曲线
                                                    curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                                                }

                                            } else {
                                                curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - allValue.get(0).first, secondOfDay - allValue.get(0).first, xLablesLength);

                                                // 绘制曲线
                                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                                            }
                                    }
                                }
                            } catch (Exception e2) {
                                // Drawing errors are logged and swallowed so the text view and the
                                // record string below still update.
                                Log.e(TAG, "心率图绘制失败!" + e2.toString());
                            }
                            // 累积心率记录,超过8条后清空
                            if (num > 7) {
                                // Up to 8 "second,value#" entries are held; the sample that
                                // arrives when num is 8 clears the string and is not itself
                                // appended.
                                num = 0;
                                hrSaveStr = "";
                            } else {
                                hrSaveStr = hrSaveStr + getCurrSecondOfDay() + "," + currHrValue + "#";
                                num++;
                            }
                        } else if(intent.getAction().equals("com.melrotro.android.vibyte.real_step_test")) {
                            // A missing extra leaves -1 in stepValue or stepTime, and that value
                            // is added like any other sample.
                            stepValue = intent.getIntExtra("com.melrotro.android.vibyte.real_step_value", -1);
                            stepTime = intent.getLongExtra("com.melrotro.android.vibyte.real_step_time", -1);

                            // stepList is static; onCreate starts it empty for each instance of
                            // this screen.
                            if (stepList == null) {
                                stepList = new ArrayList<>();
                            }
                            // Each sample pairs a cumulative step count with its timestamp in
                            // milliseconds, as used by the division below.
                            stepList.add(new IdTime(stepValue, stepTime));
                            size = stepList.size();
                            // Cadence needs MEASURE_NUM samples, and the first and last samples
                            // must have different timestamps, because equal times would make the
                            // divisor zero.
                            if (size >= MEASURE_NUM && stepList.get(size-1).time != stepList.get(0).time) {
                                // Steps gained divided by elapsed seconds, times 60. For example,
                                // counts 1000 and 1050 with times 0 and 15000 ms give 50 / 15 * 60
                                // = 200 steps per minute, which is flagged false because it is
                                // over 120.
                                stepN = (int) ((stepList.get(size - 1).id - stepList.get(0).id)
                                        / ((stepList.get(size - 1).time - stepList.get(0).time) / 1000f) * 60);
                                if(stepN > 120) {
                                    resultList.add(new FloatFlag(stepN, false));
                                } else {
                                    resultList.add(new FloatFlag(stepN, true));
                                }

                                stepNTv.setText(stepN + "");
                                // Clearing the list makes each cadence value come from a fresh
                                // batch of samples rather than a sliding window.
                                stepList.clear();

                            }
                            // The cadence chart is redrawn on every step broadcast, even when no
                            // new result was added.
                            stepNView.setLineData(resultList, STEPN_VALUE_MAX, STEPN_VALUE_MIN, xLablesLength);
                        }
                    }
                });
            } catch (Exception ignored) {

            }
        }
    };
    
    /**
     * The two actions must match the strings tested in hrChangeReceiver, or that branch never
     * runs.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.receve_hrm_value");
        intentFilter.addAction("com.melrotro.android.vibyte.real_step_test");
        return intentFilter;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "destory:实时运动");
        try {
            // Clearing the flags stops the polling thread within about one SLEEP_TIME.
            // Unregistering stops new samples. Any exception, such as from an unregister, is
            // swallowed.
            isLookStep = false;
            destroyed = true;
            StepnActivity.isLookStep = false;
            unregisterReceiver(hrChangeReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point becomes the reference for the first move and is also passed to
                // the heart-rate chart.
                preX = event.getX();
                curveView.onDownEvent(event.getX());
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves under 70 px leave preX unchanged, so small steps add up until the total
                // distance from the last accepted point reaches 70.
                if (Math.abs(preX - event.getX()) < 70) {
                    break;
                }

                // A drag to the right moves the window to older samples, 30 points at a time.
                if (preX < event.getX()) {
                    Log.e(TAG, "向右拖动。。。。。。。。。。。。。。。。。。(1) currPosition : " + currPosition);
                    // 记录移动
                    if (currPosition < showPointNum) {
                        // Already showing the oldest full window, so only the reference point is
                        // reset.
                        Log.e(TAG, "向右拖动。。。。。。。。。。。。。。。。。。(2) currPosition : " + currPosition);
                        preX = event.getX();
                        break;
                    }
                    // Example: with 200 samples in follow mode, currPosition is 199 and becomes
                    // 169, which gives window indices 109 to 168.
                    currPosition -= 30;                     //移动步长
                    // The break skips the preX update at the end, so the next move is still
                    // measured from the older reference.
                    if(currPosition < 0) {
                        break;
                    }
                    if (currPosition > showPointNum) {
                        Log.e(TAG, "向右拖动。。。。。。。。。。。。。。。。。。(3) currPosition : " + currPosition);
                        // 最新心率自动不跳转
                        canMove = true;
                        // Entering any dragged window disables following; the exclusive subList
                        // end means index currPosition itself is not shown.
                        Log.e(TAG, "向右拖动。。。。。。。。。。。。。。。。。。(3) currPosition : " + currPosition);
                        // 从中截取 心率点集合
                        tempValue = allValue.subList(currPosition - showPointNum, currPosition);
                        // Same label and draw rules as the receiver's windowed branch, applied to
                        // the chosen window.
                        showValue.clear();
                        for (int i = 0; i < tempValue.size(); i++) {
                            showValue.add((float) tempValue.get(i).second);
                        }
                        secondOfDay = tempValue.get(tempValue.size() - 1).first;
                        if(startSecond != 0) {
                            if(tempValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                // 绘制曲线
                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                            }

                        } else {
                            curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - tempValue.get(0).first, secondOfDay - tempValue.get(0).first, xLablesLength);
                            // 绘制曲线
                            curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                        }
                    } else {
                        // When 30 points back leaves fewer than a full window, the first
                        // currPosition samples are shown instead.
                        Log.e(TAG, "向右拖动。。。。。。。。。。。。。。。。。。(4) currPosition : " + currPosition);
                        // 最新心率自动不跳转
                        // 从中截取 心率点集合
                        showValue.clear();
                        for (int i = 0; i < currPosition; i++) {
                            showValue.add((float) allValue.get(i).second);
                        }
                        // With a longer history, the label end is read from index 29; otherwise it
                        // is the newest sample.
                        if (allValue.size() > showPointNum) {
                            secondOfDay = allValue.get(29).first;
                        } else {
                            secondOfDay = allValue.get(allValue.size() - 1).first;
                        }
                        if(startSecond != 0) {
                            if(allValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                // 绘制曲线
                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                            }
                        } else {
                            curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - allValue.get(0).first, secondOfDay - allValue.get(0).first, xLablesLength);
                            // 绘制曲线
                            curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                        }
                    }

                } else if (preX > event.getX()) {
                    Log.e(TAG, "向左拖动。。。。。。。。。。。。。。。。。。(1) currPosition : " + currPosition);
                    // Dragging left to within 30 points of the newest sample resumes following. In
                    // the example above, 169 >= 200 - 1 - 30, so canMove becomes false and the
                    // next broadcast jumps to the latest data.
                    if (currPosition >= allValue.size() - 1 - 30) {
                        // 记录移动
                        Log.e(TAG, "向左拖动。。。。。。。。。。。。。。。。。。(2) currPosition : " + currPosition);
                        canMove = false;
                        preX = event.getX();
                        break;
                    }
                    // Otherwise the window moves 30 samples toward newer data and stays frozen.
                    currPosition += 30;
                    if (currPosition > showPointNum) {
                        canMove = true;
                        Log.e(TAG, "向左拖动。。。。。。。。。。。。。。。。。。(3) currPosition : " + currPosition);
                        // 从中截取 心率点集合
                        tempValue = allValue.subList(currPosition - showPointNum, currPosition);
                        // The window is rebuilt with the same subList cut and label rules as the
                        // right-drag branch.
                        showValue.clear();
                        for (int i = 0; i < tempValue.size(); i++) {
                            showValue.add((float) tempValue.get(i).second);
                        }
                        secondOfDay = tempValue.get(tempValue.size() - 1).first;
                        if(startSecond != 0) {
                            if(tempValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                // 绘制曲线
                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                            }
                        } else {
                            curveView.setXLableForMinuteSecondFormat(tempValue.get(0).first - tempValue.get(0).first, secondOfDay - tempValue.get(0).first, xLablesLength);
                            // 绘制曲线
                            curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                        }
                    } else {
                            Log.e(TAG, "向左拖动。。。。。。。。。。。。。。。。。。(4) currPosition : " + currPosition);
                        // 最新心率自动不跳转
                        // 从中截取 心率点集合
                        showValue.clear();
                        // The partial-window case plots the first currPosition samples, but the
                        // label end comes from the newest sample.
                        for (int i = 0; i < currPosition; i++) {
                            showValue.add((float) allValue.get(i).second);
                        }
                        secondOfDay = allValue.get(allValue.size()-1).first;
                        if(startSecond != 0) {
                            if(allValue.get(0).first  >= startSecond && secondOfDay > startSecond) {
                                curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - startSecond, secondOfDay - startSecond, xLablesLength);
                                // 绘制曲线
                                curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                            }

                        } else {
                            curveView.setXLableForMinuteSecondFormat(allValue.get(0).first - allValue.get(0).first, secondOfDay - allValue.get(0).first, xLablesLength);
                            // 绘制曲线
                            curveView.setLineData(showValue, HR_VALUE_MAX, HR_VALUE_MIN, 10);
                        }
                    }
                }

                // Only accepted moves that reach here update the reference point.
                preX = event.getX();
                break;

        }

        // The event is also passed to the activity's default handling, which decides the returned
        // value.
        return super.onTouchEvent(event);
    }

    /**
     * 获取当天已经过了多少秒
     */
    private int getCurrSecondOfDay() {
        // Seconds since local midnight, from 0 to 86399; for example, 09:30:15 gives 9*3600 +
        // 30*60 + 15 = 34215.
        return TimeUtils.getCurrentHour() * 60 * 60
                + TimeUtils.getCurrentMinute() * 60
                + TimeUtils.getCurrentSecond();
    }


    // 步频



    int stepValue = -1;  //  当前步数
    /**
     * Latest step timestamp in milliseconds from the step broadcast; size and stepN below are
     * scratch values that the receiver overwrites.
     */
    long stepTime = -1L;  //  当前步数时间
    final int TYPE_WRITE = 1;
    int size = 0;
    int stepN = 0;
}
