/*
 * Runs an outdoor stride and cadence calibration for a connected band and lets the user send the
 * chosen stride to it. A tap on the start button checks the Bluetooth connection, starts polling
 * the band, and plays a 3-2-1 countdown; when the countdown ends, start() resets the shared
 * counters and starts the clock thread and location tracking. While a run is active, stepReceiver
 * fills the charts, the stride list, the average and the step count from location and band
 * broadcasts. Holding the button fills a ring on the main thread until stopCheck() ends the run
 * and offers the average stride. Most run state is static and shared between the touch handler,
 * the worker threads and the receiver.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.FloatFlag;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.View.RoundProgress;
import com.melrotro.android.vibyte.ui.View.StepLengthView;
import com.melrotro.android.vibyte.util.OutlierFilter;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 步幅测试，估算步幅和步频
 */
public class StepCheckOutdoorActivity extends BaseActvity {
    /**
     * Message codes for handler: PROGRESS_SHOW carries a rising ring value while the stop button
     * is held, and PROGRESS_HIDE carries a falling value after it is released.
     */
    private final int PROGRESS_SHOW = 1;
    private final int PROGRESS_HIDE = 2;

    /**
     * Log tag used by every Log.e call in this activity.
     */
    final String TAG = "StepCheckActivity";

    /**
     * Set true in start() and cleared by stopCheck(), exit() and onDestroy(); it is public static,
     * so it stays readable without an instance.
     */
    public static boolean isCheckStepLength = false; // 是否在步幅校准页面的标志位
    /**
     * Loop condition for StepFetchThread. It is cleared on stop, on exit, on destroy, and by the
     * receiver once it has recorded the final step count.
     */
    private static boolean isObtainStep = false;  //是否获取步数
    /**
     * Becomes true only when the last countdown animation ends, not when the button is first
     * pressed. It gates the clock thread, the meaning of touches on the button, the capture of
     * real_step counts and the stride-value taps.
     */
    static boolean isStart = false;   //是否开始校准步幅
    /**
     * The four global step fields use -1 to mean "not received yet"; start() restores that value
     * for each new run.
     */
    private static int globalStartStep = -1;
    private static long globalStartTimestamp = (long) -1;
    private static int globalEndStep = -1;
    private static long globalEndTimestamp = (long) -1;
    /**
     * Set by stopCheck() so that the next real_step broadcast is stored as the final end count
     * instead of a running one.
     */
    private static boolean getEndStep = false;
    /**
     * Blocks a second start while the countdown is playing; startAnimation1() clears it when the
     * countdown finishes.
     */
    private static boolean hasStartedAnimation = false; //标志动画是否开始了。

    /**
     * Message code that timeHandler uses to redraw the elapsed-time label.
     */
    final int FRESH_TIME = 11;
    /**
     * Strides from the location broadcast must be above 0 and below this limit (in metres) to be
     * shown, listed or charted.
     */
    final int MAX_STEP = 2;     //步幅上限
    /**
     * A cadence must be strictly above this value to count as valid; a cadence of exactly 120 is
     * still flagged.
     */
    final int MIN_STEPN = 120;    //步频下限
    /**
     * Number of 20 ms ticks the stop button must be held. The counter reaches 40 after about 39
     * sleeps, roughly 780 ms, and that value triggers stopCheck().
     */
    private final int MAX = 40;

    /**
     * Cadence points for stepNView, each flagged when the cadence is too low. It is created lazily
     * by the receiver and cleared by start().
     */
    private static List<FloatFlag> stepNList;  //步频数据

    /**
     * Only one of the two charts is visible at a time; the two tab labels switch between them.
     */
    StepLengthView stepLengthView, stepNView;  //显示步幅折线图和步频折线图
    TextView distanceTv, stepNTv, statusTv, stepTv; //步行距离，步频，状态（开始、结束）,总步数
    TextView currStepLengthTv, avgStepLengthTv;
    TextView accuracyTv; // GPS精度
    ImageView timeTipIv, startAndStopIv;  // 动画，开始、结束按钮
    TextView stepShowLengthTv, stepShowNTv, flagTv;  // 切换显示步幅、步频的TextView ,当前的标志位
    TextView timeTv;   //计时器

    ListView stepLengthListView;   //步幅值表
    FrameLayout timeTipLayout; //时间倒计时标识

    EditText setStepLEt, setDistanceEt;     //手动输入步幅、距离
    Button setStepLBt, setDistanceBt; //确定步幅、距离按钮
    RelativeLayout inputStepLLy, inputDistanceLy; //手输步幅，距离布局
    ImageView setIv;  //设置按钮
    LinearLayout setly; //设置布局
    ProgressBar progress;  //进度条
    RoundProgress roundProgress; //停止倒计时

    /**
     * Holds the timestamped stride entries shown in the list; the receiver also reads it back to
     * compute the maximum and the average.
     */
    StepAdapter stepAdapter;  //步幅值列表的Adapter

    /**
     * timeHandler only redraws the clock. handler drives the stop ring, so the worker threads can
     * change views only through it.
     */
    Handler timeHandler;
    private Handler handler;

    // 计时器
    long tempTime = 0;
    long tempHour = 0;
    long tempMinute = 0;
    long tempSecond = 0;
    /**
     * Static run start time used by timeHandler; start() sets it.
     */
    static long startTime;

    /**
     * Locale.US symbols keep '.' as the decimal separator, because the formatted text is parsed
     * back with Float.parseFloat when a stride label or list row is tapped; for example, 0.756 is
     * shown as "0.76".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Screen bounds of the start/stop button, used for hit testing in onTouchEvent. They are
     * refreshed only while no run is active.
     */
    Rect globalRect = new Rect();

    /**
     * Last values from the step-length broadcast; they are shared with the runnable that the
     * receiver posts to the UI thread.
     */
    float step;   //步幅
    int stepN;   //步频
    boolean isError = false;  //步频是否有误

    /**
     * Builds and configures every view, wires the manual-entry and upload listeners, registers
     * stepReceiver and creates both handlers. The receiver registered here is unregistered either
     * in exit() or in onDestroy().
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepcheck_outdoor);

        showHeadBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();   //结束并退出步幅校准
            }
        });

        setHeadTitle("步幅校准(室外)");

        // 初始化UI控件
        progress = findViewById(R.id.stepcheck_progress);
        // Maximum of the point-count bar; the LocationManager_point_num broadcast sets its
        // progress from the stepNum extra.
        progress.setMax(20);
        roundProgress = findViewById(R.id.stepcheck_press_progress);
        timeTipIv = findViewById(R.id.stepcheck_tip_time321);
        timeTipLayout = findViewById(R.id.stepcheck_tip_time321_layout);
        startAndStopIv = findViewById(R.id.stepcheck_startandstop);
        currStepLengthTv = findViewById(R.id.stepcheck_curr_steplength_tv);
        avgStepLengthTv = findViewById(R.id.stepcheck_avg_steplength_tv);
        accuracyTv = findViewById(R.id.stepcheck_accuracy_tv);
        statusTv = findViewById(R.id.stepcheck_status);
        stepTv = findViewById(R.id.stepcheck_step_tv);
        distanceTv = findViewById(R.id.stepcheck_distance_tv);
        stepNTv = findViewById(R.id.stepcheck_curr_stepn_tv);
        stepLengthView = findViewById(R.id.stepcheck_steplength_curview);
        stepNView = findViewById(R.id.stepcheck_stepn_curview);

        //初始化折线图
        stepLengthView.setRotateXLable(false);
        stepLengthView.setDrawPoint(true);
        stepLengthView.setShowPointColorByArea(false);
        stepLengthView.setDrawYAreaLine(false);
        stepLengthView.setDrawXLable(false);
        stepLengthView.setPointTipValueText("步幅");
        stepLengthView.isShowTipTime = false;
        // Stride values are decimal metres, whereas the cadence chart below uses whole steps per
        // minute.
        stepLengthView.valueTypeIsInt = false;
        stepLengthView.setXAxisFormat(1);

        stepNView.setRotateXLable(false);
        stepNView.setDrawPoint(true);
        stepNView.setShowPointColorByArea(false);
        stepNView.setDrawYAreaLine(false);
        stepNView.setDrawXLable(false);
        stepNView.setPointTipValueText("步频");
        stepNView.isShowTipTime = false;
        stepNView.valueTypeIsInt = true;
        stepNView.setXAxisFormat(1);

        stepShowLengthTv = findViewById(R.id.stepcheck_show_steplength);
        stepShowNTv = findViewById(R.id.stepcheck_show_stepn);
        flagTv = findViewById(R.id.stepcheck_flag_tv);
        // The two tab labels swap colours and chart visibility; onTouchEvent forwards touches only
        // to the chart that is visible.
        stepShowLengthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepShowLengthTv.setTextColor(getResources().getColor(R.color.colorOrange));
                stepShowNTv.setTextColor(getResources().getColor(R.color.colorAlphaWhite));
                flagTv.setText("步幅(m)");
                stepLengthView.setVisibility(View.VISIBLE);
                stepNView.setVisibility(View.GONE);
            }
        });

        stepShowNTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepShowLengthTv.setTextColor(getResources().getColor(R.color.colorAlphaWhite));
                stepShowNTv.setTextColor(getResources().getColor(R.color.colorOrange));
                flagTv.setText("步频(步/分钟)");
                stepLengthView.setVisibility(View.GONE);
                stepNView.setVisibility(View.VISIBLE);
            }
        });

        // 步幅设置布局
        setly = findViewById(R.id.stepcheck_set_layout);
        // The empty listener makes the settings panel clickable, so taps on it are consumed and do
        // not reach the views behind it.
        setly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // 设置按钮的点击事件
        setIv = findViewById(R.id.head_right_image);
        // The header's right image toggles the settings panel between shown and gone.
        setIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setly.getVisibility() == View.GONE) {
                    setly.setVisibility(View.VISIBLE);
                } else {
                    setly.setVisibility(View.GONE);
                }
            }
        });

        timeTv = findViewById(R.id.stepcheck_time_tv); // 应该有开始的时间推移，单位到秒即可

        // 初始化步幅、距离设置框
        setStepLEt = findViewById(R.id.stepcheck_set_steplength_edittext);
        setStepLBt = findViewById(R.id.stepcheck_set_steplength_button);
        inputStepLLy = findViewById(R.id.stepcheck_inputlayout);
        findViewById(R.id.stepcheck_cancle_steplength_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputStepLLy.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.stepcheck_set_stepLength).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setly.setVisibility(View.GONE);
                    inputStepLLy.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        setDistanceEt = findViewById(R.id.stepcheck_set_distance_edittext);
        setDistanceBt = findViewById(R.id.stepcheck_set_distance_button);
        inputDistanceLy = findViewById(R.id.stepcheck_input_distance_layout);
        // As with the settings panel, the empty listener makes the distance panel consume taps
        // that would otherwise fall through.
        inputDistanceLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.stepcheck_cancle_distance_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputDistanceLy.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.stepcheck_set_distance).setOnClickListener(new View.OnClickListener() {
            //手输距离
            @Override
            public void onClick(View view) {
                try {
                    setly.setVisibility(View.GONE);
                    inputDistanceLy.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        //提交手输步幅
        setStepLBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored silently. Text that does not parse, or a value outside
                // the open range 0 to 5, shows an error. A valid value such as 0.75 is sent
                // straight away without the confirm dialog.
                if (null != setStepLEt.getText() && !setStepLEt.getText().toString().equals("")) {
                    float f;
                    try {
                        f = Float.parseFloat(setStepLEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("步幅设置错误！");
                        return;
                    }
                    if (f > 0 && f < 5) {
                        submitStepLength(f);
                    } else {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("步幅设置错误！");
                    }
                }
            }
        });

        //手动输入距离并在校准步幅后将调整别的数据
        setDistanceBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same input rules as the stride field, except that any positive distance is
                // accepted.
                if (null != setDistanceEt.getText() && !setDistanceEt.getText().toString().equals("")) {
                    float distance;
                    try {
                        distance = Float.parseFloat(setDistanceEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("距离设置错误！");
                        return;
                    }
                    // The entered distance is shown even when no step counts have been captured;
                    // the step, cadence and stride labels are recomputed only if the check below
                    // passes.
                    if (distance > 0) {
                        inputDistanceLy.setVisibility(View.GONE);
                        distanceTv.setText(setDistanceEt.getText());
                        Log.e(TAG, "输入距离计算结果：startStep = " + globalStartStep + "   startTimestamp = " + globalStartTimestamp + "     endStep = " + globalEndStep + "       endTimestamp = " + globalEndTimestamp);
                        // The product and sum tests together require both counts to be positive,
                        // which rules out the -1 markers; the long cast keeps the product from
                        // overflowing int. Unequal counts avoid dividing by zero steps. For
                        // example, a start of 1000 and an end of 1200 give 200 steps.
                        if ((long) globalStartStep * globalEndStep > 0 && globalStartStep + globalEndStep > 0 && globalEndStep != globalStartStep) {
                            stepTv.setText(globalEndStep - globalStartStep + "");
                            // The int cast applies to the per-minute value after the *60. For
                            // example, 200 steps over 100000 ms gives 2.0 per second, so 120 per
                            // minute.
                            stepNTv.setText((int) (((globalEndStep - globalStartStep) / ((globalEndTimestamp - globalStartTimestamp) / (float) 1000)) * 60) + ""); //计算平均步频
                            // Stride is the entered distance divided by the step delta, for
                            // example 150 m / 200 steps = 0.75 m. The same value is shown as both
                            // the current and the average stride.
                            String stepLength = decimalFormat.format(Float.parseFloat(setDistanceEt.getText().toString()) / (float) (globalEndStep - globalStartStep));
                            currStepLengthTv.setText(stepLength);
                            avgStepLengthTv.setText(stepLength);
                        }
                    } else {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("距离设置错误！");
                    }
                }
            }
        });

        // 步幅显示列表
        stepLengthListView = findViewById(R.id.stepcheck_listview);
        stepAdapter = new StepAdapter(StepCheckOutdoorActivity.this);
        stepLengthListView.setAdapter(stepAdapter);
        // Tapping a list row offers that row's stride for upload. Any parse failure is swallowed,
        // so nothing happens.
        stepLengthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override      //步幅列表的点击事件，弹出设置步幅的对话框
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Formatting and then parsing rounds the value to two decimals, so 0.7564
                    // becomes "0.76" and then 0.76, which matches what the list shows.
                    float stepLength = Float.parseFloat(decimalFormat.format(Float.parseFloat(stepAdapter.getItem(i).toString())));
                    submitStepLengthAlert(stepLength);
                } catch (Exception e) {

                }
            }
        });

        // The switch reads and writes the static LocationManager.stepErrorCheck directly, so its
        // state is not saved by this activity.
        Switch stepN120Sw = findViewById(R.id.check_stepn120);
        stepN120Sw.setChecked(LocationManager.stepErrorCheck);
        stepN120Sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LocationManager.stepErrorCheck = b;
            }
        });

        //点击步幅数值提交手环
        currStepLengthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the stride labels are ignored during a run. "0" and "-" are treated as
                // placeholders, and only the current-stride label shows an error toast for them.
                if (!isStart) {
                    if (null != currStepLengthTv.getText() && !currStepLengthTv.getText().equals("0") && !currStepLengthTv.getText().equals("-")) {
                        float stepLength = Float.parseFloat(currStepLengthTv.getText().toString());
                        submitStepLengthAlert(stepLength);
                    } else {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("步幅不能设为0！");
                    }
                }
            }
        });

        avgStepLengthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStart) {
                    if (null != avgStepLengthTv.getText() && !avgStepLengthTv.getText().equals("0") && !avgStepLengthTv.getText().equals("-")) {
                        float stepLength = Float.parseFloat(avgStepLengthTv.getText().toString());
                        submitStepLengthAlert(stepLength);
                    }
                }
            }
        });

        // Converts the elapsed seconds since startTime into h:mm:ss. For example, 3725 s gives 1
        // h, (3725 % 3600) / 60 = 2 min and 5 s, shown as "1:02:05"; hours are not padded.
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FRESH_TIME: {
                        tempTime = (System.currentTimeMillis() - startTime) / 1000;
                        tempHour = tempTime / 3600;
                        tempMinute = (tempTime % 3600) / 60;
                        tempSecond = (tempTime % 3600) % 60;
                        timeTv.setText(tempHour + ":" + (tempMinute < 10 ? "0" + tempMinute : tempMinute) + ":" + (tempSecond < 10 ? "0" + tempSecond : tempSecond));
                    }
                    default:
                        break;
                }
            }
        };

        // Registered once per onCreate; it must stay registered until exit() or onDestroy()
        // unregisters it.
        registerReceiver(stepReceiver, makeGattUpdateIntentFilter());

        // Runs the ring updates on the main thread for the two progress threads; the thread-side
        // counter is reset here when the ring drains to zero.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PROGRESS_HIDE: {
                        // A non-zero value redraws the draining ring. Zero means it has fully
                        // drained, so the ring is hidden and the counter and the label are reset.
                        if (msg.arg1 != 0) {
                            roundProgress.setVisibility(View.VISIBLE);
                            roundProgress.setProgress(msg.arg1);
                        } else {
                            statusTv.setText("结束");
                            showAndHideProgress = 0;
                            roundProgress.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case PROGRESS_SHOW: {
                        // Values below MAX redraw the filling ring. The final value MAX, which
                        // ShowProgressThread sends only once, ends the run.
                        if (msg.arg1 < MAX) {
                            statusTv.setText("长按结束");
                            roundProgress.setVisibility(View.VISIBLE);
                            roundProgress.setProgress(msg.arg1);
                        } else {
                            Log.e(TAG, "停止步幅校准！！！");
                            roundProgress.setVisibility(View.GONE);
                            stopCheck();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Starts polling and the countdown only if the band is connected. isStart stays false until
     * the countdown finishes, so step counts polled during the countdown are not recorded.
     */
    private void startCheck() {
        if (!hasStartedAnimation) {   //若倒计时动画没开始
            if (!SJJLApplication.application.getService().hasConnectBluetooth()) {
                ToastUtil.getInstance(this).showError("正在连接设备，请稍后再试！");
                return;
            }
            hasStartedAnimation = true;
            // The button stays disabled through the countdown; start() enables it again.
            startAndStopIv.setEnabled(false);
            startAndStopIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_stepcheck_stop));
            startAnimation3();
            // A new polling thread is started for each run; it ends when isObtainStep is cleared.
            new StepFetchThread().start();
            statusTv.setText("结束");
        }
    }

    /**
     * 停止步幅校准
     */
    private void stopCheck() {
        // Reached from handler once a long press reaches MAX. Polling stops at once, and
        // getEndStep makes the next real_step broadcast, if one arrives, be stored as the end
        // count.
        isObtainStep = false; //停止获取步数
        isCheckStepLength = false;  //停止步幅校准
        isStart = false;
        showAndHideProgress = 0;
        isHide = false;
        isShow = false;
        LocationManager.getInstance(this).stopIfIdle();
        startAndStopIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_stepcheck_start));
        getEndStep = true;
        statusTv.setText("开始");

        //结束后弹出设置步幅的对话框
        if (null != avgStepLengthTv.getText() && !avgStepLengthTv.getText().equals("-")) {
            float stepLength = Float.parseFloat(avgStepLengthTv.getText().toString());
            submitStepLengthAlert(stepLength);
        }
    }

    /**
     * The static flags outlive this instance, so they are reset here. The try covers
     * unregisterReceiver, which throws IllegalArgumentException if exit() has already unregistered
     * the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            isStart = false;
            hasStartedAnimation = false;
            isObtainStep = false;
            isCheckStepLength = false;
            LocationManager.getInstance(this).stopIfIdle();
            unregisterReceiver(stepReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Called at the end of the countdown, after isStart has been set. It resets the step markers
     * so that the next real_step broadcast becomes the start count.
     */
    private void start() {
        // 重新开始时重置全局变量
        globalStartStep = -1;
        globalStartTimestamp = -1;
        globalEndStep = -1;
        globalEndTimestamp = -1;
        // The cadence list is shared statically, so a new run clears the previous run's points.
        if (null != stepNList && stepNList.size() > 0) {
            stepNList.clear();
        }
        getEndStep = false;
        isCheckStepLength = true;  //步幅校准的标志位
        startAndStopIv.setEnabled(true);
        // startTime must be set before the clock thread sends its first tick, or the clock would
        // show time counted from an old value.
        startTime = System.currentTimeMillis(); // 开始时间更新
        // Posts a clock tick every 990 ms while isStart holds; the loop exits within one sleep
        // after the run stops.
        new Thread() {
            @Override
            public void run() {
                while (isStart) {
                    try {
                        Thread.sleep(990);// 时间更新频率稍微比1s稍小点
                        timeHandler.sendEmptyMessage(FRESH_TIME);
                    } catch (Exception e) {

                    }
                }
            }
        }.start();
        // Location tracking feeds the step-length, point-count, accuracy and warning broadcasts;
        // each stop path calls stopIfIdle.
        LocationManager.getInstance(this).startLocating();
    }

    /**
     * First of three chained 1000 ms animations (3, 2, 1), each shrinking the digit to nothing
     * about its centre. Each onAnimationEnd starts the next one, so the run begins about 3 s after
     * the press.
     */
    private void startAnimation3() {
        timeTipIv.setVisibility(View.VISIBLE);
        timeTipLayout.setVisibility(View.VISIBLE);
        timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_3));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        timeTipIv.setAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeTipIv.setVisibility(View.GONE);
                animation.reset();
                startAnimation2();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimation.startNow();
    }

    /**
     * Second countdown step; it shows the digit 2 and then hands over to startAnimation1().
     */
    private void startAnimation2() {
        timeTipIv.setVisibility(View.VISIBLE);
        timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_2));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeTipIv.setVisibility(View.GONE);
                animation.reset();
                startAnimation1();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimation.setFillAfter(true);
        timeTipIv.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    /**
     * Last countdown step; it hides the overlay and begins the run.
     */
    private void startAnimation1() {
        timeTipIv.setVisibility(View.VISIBLE);
        timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_1));
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeTipIv.setVisibility(View.GONE);
                timeTipLayout.setVisibility(View.GONE);
                // isStart must be true before start() runs, because the clock thread it starts
                // loops only while isStart holds.
                isStart = true;
                hasStartedAnimation = false;
                start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimation.setFillAfter(true);
        timeTipIv.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    /**
     * The back key always returns true. During a run it asks for confirmation and calls exit();
     * otherwise it finishes directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isStart) {
                ExitHelp.showConfirmDialog(this, "提示", "正在校准步幅，确定退出?", "强制退出", "取消", new ExitHelp.OnExitEvent() {
                    @Override
                    public void onExitOk() {
                        exit();
                    }

                    @Override
                    public void onExitCancel() {

                    }
                });
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取步数的线程
    private class StepFetchThread extends Thread {
        @Override
        public void run() {
            // Sets its own loop flag, so a thread started by startCheck() runs until stopCheck(),
            // exit(), onDestroy() or the end-step capture clears the flag.
            isObtainStep = true;
            while (isObtainStep) {
                try {
                    // Sends the band request only when both service flags allow it; otherwise it
                    // just sleeps. The step counts the activity uses arrive separately through the
                    // real_step broadcast.
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE) {
                        Log.e(TAG, "步数校准获取步数.......................");
                        BleMessageManager.getInstance(SJJLApplication.application.getService()).sendOpcodeSix();
                    }
                    // Exceptions, including interruption of this sleep, are swallowed so the loop
                    // keeps running while isObtainStep holds.
                    Thread.sleep(300);  //300毫秒获取一次
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 退出步幅校准操作
     */
    private void exit() {
        // Outside a run it finishes at once. During a run it confirms first, clears the shared
        // flags, stops location and unregisters the receiver; onDestroy repeats the cleanup inside
        // its own try.
        if (isStart) {
            ExitHelp.showConfirmDialog(StepCheckOutdoorActivity.this, "退出", "结束并退出步幅校准？", "确定", "取消", new ExitHelp.OnExitEvent() {
                @Override
                public void onExitOk() {
                    try {
                        isStart = false;
                        isObtainStep = false;
                        isCheckStepLength = false;
                        LocationManager.getInstance(StepCheckOutdoorActivity.this).stopIfIdle();
                        unregisterReceiver(stepReceiver);
                    } catch (Exception e) {

                    }
                    finish();
                }

                @Override
                public void onExitCancel() {

                }
            });
        } else {
            finish();
        }
    }

    /**
     * 步幅校准监听的广播
     */
    private final BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        // Dispatches on the action string. Each action handled here must also be added in
        // makeGattUpdateIntentFilter, or it is never delivered.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("LocationManager_step_length")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each step-length broadcast carries the stride, the distance, the cadence
                        // and an error flag.
                        step = intent.getFloatExtra("step_length", 0);
                        Log.e(TAG, "收到步幅广播:" + step);
                        // Strides of 0 or at least MAX_STEP leave the stride label, list and
                        // charts unchanged, but the distance and cadence labels below still
                        // update.
                        if (step != 0 && step < MAX_STEP) {
                            currStepLengthTv.setText(decimalFormat.format(step));
                        }
                        distanceTv.setText(decimalFormat.format(intent.getFloatExtra("distance", 0)));
                        stepN = intent.getIntExtra("stepN", 0);  //步频

                        stepNTv.setText(stepN + ""); //将步频显示出来

                        // 如果步频太低，则提示用户
                        isError = intent.getBooleanExtra("errorValue", true);
                        if (isError) {
                            ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("步频值太低！");
                        }
                        if (step != 0 && step < MAX_STEP) {
                            if (null == stepNList) {
                                stepNList = new ArrayList<FloatFlag>();
                            }
                            // For example, a cadence of 130 adds an unflagged row and point, while
                            // 118 adds both flagged.
                            if (stepN > MIN_STEPN) {
                                stepAdapter.addStepLength(TimeUtils.getCurrentDateTime(), step, false);
                                stepNList.add(new FloatFlag(stepN, false));
                            } else {
                                stepAdapter.addStepLength(TimeUtils.getCurrentDateTime(), step, true);
                                stepNList.add(new FloatFlag(stepN, true));
                            }
                            // The cadence chart is redrawn from the whole list with a fixed
                            // y-range of 0 to 300.
                            stepNView.setLineData(stepNList, 300, 0, 7);

                            final List<StepAdapter.StepLength> tempList = stepAdapter.getList();
                            if (null != tempList && tempList.size() > 0) {
                                float max = 0, average = 0f, sum = 0f;
                                List<FloatFlag> fList = new ArrayList<FloatFlag>();
                                for (StepAdapter.StepLength a : tempList) {
                                    if (a.value > max) {
                                        max = a.value;
                                    }
                                    fList.add(new FloatFlag(a.value, a.checked));
                                }
                                // The y-maximum is the largest stride plus 0.5 m; for example, a
                                // maximum of 0.82 gives 1.32.
                                stepLengthView.setLineData(fList, max + 0.5f, 0, 7);

                                // The average is taken over the entries OutlierFilter keeps. If it
                                // keeps none, or if its mean is not between 0 and 3, the mean of
                                // every entry is shown instead.
                                List<StepAdapter.StepLength> checkList = OutlierFilter.filterSteps(tempList);
                                if (null != checkList && checkList.size() > 0) {
                                    for (int i = 0; i < checkList.size(); i++) {
                                        sum += checkList.get(i).value;
                                    }
                                    average = sum / (float) checkList.size();
                                    if (average > 0 && average < 3.0f) {
                                        avgStepLengthTv.setText(decimalFormat.format(average));
                                    } else {
                                        final List<StepAdapter.StepLength> tempList_2 = stepAdapter.getList();
                                        // The sum is reset because it still holds the filtered
                                        // total; in the branch further down the sum is still 0, so
                                        // no reset is needed there.
                                        sum = 0f;
                                        for (StepAdapter.StepLength a : tempList_2) {
                                            sum += a.value;
                                        }
                                        average = sum / (float) tempList_2.size();
                                        avgStepLengthTv.setText(decimalFormat.format(average));
                                    }
                                } else {
                                    final List<StepAdapter.StepLength> tempList_2 = stepAdapter.getList();
                                    for (StepAdapter.StepLength a : tempList_2) {
                                        sum += a.value;
                                    }
                                    average = sum / (float) tempList_2.size();
                                    avgStepLengthTv.setText(decimalFormat.format(average));
                                }

                            } else {
                                // Shows the newest stride itself when the adapter list is null or
                                // empty.
                                avgStepLengthTv.setText(decimalFormat.format(step));
                            }
                        }
                    }
                });
            } else if (action.equals("com.melrotro.android.vibyte.settingparam.stepLength")) {                  //提交了手动输入的步幅值
                // A result of 0 in the EXTRA_DATA extra means the band accepted the stride, so the
                // manual-entry panel is closed; any other value shows a failure toast.
                if (intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", 0) == 0) {
                    ToastUtil.getInstance(StepCheckOutdoorActivity.this).showSuccess("设置成功！");
                    if (inputStepLLy.getVisibility() == View.VISIBLE) {
                        inputStepLLy.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("设置失败！");
                }
            } else if (action.equals("LocationManager_gps_week")) {   //GPS信号弱
                ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("GPS信号弱！");
            } else if (action.equals("LocationManager_stepn_small")) { //步频太低
                ToastUtil.getInstance(StepCheckOutdoorActivity.this).showError("步频值太低！");
            } else if (action.equals("LocationManager_point_num")) {  //点的数量
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The point count drives the bar whose maximum was set to 20 in onCreate.
                        progress.setProgress(intent.getIntExtra("stepNum", 0));
                    }
                });
            } else if (action.equals("Accuracy")) {  //GPS精度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -99 is the default when the extra is missing, and is then shown as "-".
                        float acc = intent.getFloatExtra("Accuracy",-99f);
                        if(acc != -99f){
                            accuracyTv.setText(""+acc);
                        }else{
                            accuracyTv.setText("-");
                        }
                    }
                });
            } else if (action.equals("com.melrotro.android.vibyte.real_step")) {    //步数校准 ，获取步数
                // When the run is active and no end has been requested, the first count becomes
                // the start and each later count overwrites the end. After stopCheck(), the next
                // count becomes the final end and stops polling. When neither applies, counts are
                // ignored.
                if (!getEndStep) {
                    if (isStart) {
                        // If the EXTRA_DATA extra is missing, the start stays at -1, so the next
                        // broadcast is tried again as the start.
                        if (globalStartStep == -1) {
                            globalStartStep = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", -1);
                            globalStartTimestamp = System.currentTimeMillis();
                            Log.e(TAG,"开始步数 ："+globalStartStep+"     开始时间 ："+globalStartTimestamp);
                        } else {
                            // Each timestamp is taken on arrival, so the cadence computed from a
                            // manual distance uses receive times, not band times.
                            globalEndStep = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", -1);
                            globalEndTimestamp = System.currentTimeMillis();
                            // For example, a start of 1000 and a count of 1180 show 180 steps so
                            // far.
                            if (globalEndStep != -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stepTv.setText(globalEndStep - globalStartStep + "");
                                    }
                                });
                            }

                        }
                    }
                } else {
                    // The final count is stored off the UI thread without updating stepTv; it is
                    // used only later, by the manual distance calculation.
                    globalEndStep = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", -1);
                    globalEndTimestamp = System.currentTimeMillis();
                    getEndStep = false;
                    isObtainStep = false;
                }
            }
        }
    };

    /**
     * Lists every action that stepReceiver dispatches on.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LocationManager_step_length");
        intentFilter.addAction("com.melrotro.android.vibyte.settingparam.stepLength");
        intentFilter.addAction("LocationManager_gps_week");
        intentFilter.addAction("com.melrotro.android.vibyte.real_step");
        intentFilter.addAction("LocationManager_stepn_small");
        intentFilter.addAction("LocationManager_point_num");
        intentFilter.addAction("Accuracy");
        return intentFilter;
    }

    /**
     * 提交步幅的弹窗
     */
    private void submitStepLengthAlert(final float stepLength) {
        // Any non-zero stride leads to a confirm dialog and then the upload. Zero leads to a
        // dialog that offers manual entry instead.
        if (stepLength != 0) {
            ExitHelp.showConfirmDialog(this, "设置步幅", "是否把步幅设置为" + stepLength, "确定", "取消", new ExitHelp.OnExitEvent() {
                @Override
                public void onExitOk() {
                    // If the band is not connected, error code 2 is shown. If it is connected but
                    // sending is not allowed, code 1 is shown. The stride is saved in UserConfig
                    // only after the send call.
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendStepLength(stepLength);
                            UserConfig.getInstance(StepCheckOutdoorActivity.this).setStepLength(stepLength);
                            inputStepLLy.setVisibility(View.GONE);
                        } else {
                            ToastUtil.getInstance(StepCheckOutdoorActivity.this).showErrorByCode(1);
                        }
                    } else {
                        ToastUtil.getInstance(StepCheckOutdoorActivity.this).showErrorByCode(2);
                    }

                }

                @Override
                public void onExitCancel() {

                }
            });
        } else {
            // Shown when a run produced no stride. The positive choice leaves the stride input
            // panel visible and the negative choice hides it.
            ExitHelp.showConfirmDialog(this, "没有步幅", "没有测量出步幅，请再测一次，增加测量时间，也可以选择手动设置！", "手动设置", "取消", new ExitHelp.OnExitEvent() {
                @Override
                public void onExitOk() {
                    inputStepLLy.setVisibility(View.GONE);
                    inputStepLLy.setVisibility(View.VISIBLE);
                }

                @Override
                public void onExitCancel() {
                    inputStepLLy.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 直接提交步幅
     */
    private void submitStepLength(float stepLength) {
        // Same connection checks as the dialog path, but without confirmation. The input panel is
        // closed here only when the settingparam result broadcast reports success.
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
            if (NotificationAccessService.CAN_SEND_MESSAGE) {
                BleMessageManager.getInstance(SJJLApplication.application.getService()).sendStepLength(stepLength);
                UserConfig.getInstance(StepCheckOutdoorActivity.this).setStepLength(stepLength);
            } else {
                ToastUtil.getInstance(StepCheckOutdoorActivity.this).showErrorByCode(1);
            }
        } else {
            ToastUtil.getInstance(StepCheckOutdoorActivity.this).showErrorByCode(2);
        }
    }


    /**
     * Receives touches that no view has consumed. It forwards them to the visible chart and then
     * hit-tests them against the start/stop button bounds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stepLengthView.getVisibility() == View.VISIBLE) {
            stepLengthView.touchPointEvent(event);
        }
        if (stepNView.getVisibility() == View.VISIBLE) {
            stepNView.touchEvent(event);
        }
        if (!isStart) {
            // Bounds are refreshed only between runs, so during a run the hit test uses the
            // rectangle captured before the run started.
            startAndStopIv.getGlobalVisibleRect(globalRect);
        }
        // Strict comparisons exclude the edge pixels. Inside the button, a press starts a run when
        // idle; during a run, press and release drive the stop ring.
        if (event.getX() < globalRect.right && event.getX() > globalRect.left && event.getY() < globalRect.bottom && event.getY() > globalRect.top) {
            if (isStart) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new ShowProgressThread().start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        new HideProgressThread().start();
                        break;
                    default:
                        break;
                }

            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startCheck();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Loop flags for the two ring threads. Starting either thread clears the other's flag, so the
     * older thread leaves its loop at its next check.
     */
    private boolean isShow = false;
    private boolean isHide = false;

    /**
     * Ring progress from 0 to MAX, shared by both ring threads and reset by handler and
     * stopCheck().
     */
    private int showAndHideProgress = 0;

    //显示停止按钮进度条的线程
    private class ShowProgressThread extends Thread {

        @Override
        public void run() {
            // Each pass raises the counter by one and sleeps 20 ms. For example, holding from 0
            // reaches 40 after about 780 ms, and that final value triggers stopCheck() in handler.
            isShow = true;
            isHide = false;
            while (isShow) {
                try {
                    Message msg = new Message();
                    msg.what = PROGRESS_SHOW;
                    showAndHideProgress++;
                    // Values below MAX only redraw the ring; reaching MAX clamps the counter,
                    // sends it once and ends the loop.
                    if (showAndHideProgress < MAX) {
                        msg.arg1 = showAndHideProgress;
                        handler.sendMessage(msg);
                        Thread.sleep(20);
                    } else {
                        showAndHideProgress = MAX;
                        isShow = false;
                        msg.arg1 = showAndHideProgress;
                        handler.sendMessage(msg);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    //消失停止按钮进度条的线程
    private class HideProgressThread extends Thread {

        @Override
        public void run() {
            // Started on release or cancel; it stops the filling thread by clearing isShow.
            isShow = false;
            isHide = true;
            while (isHide) {
                try {
                    Message msg = new Message();
                    msg.what = PROGRESS_HIDE;
                    // Lowers the counter every 20 ms. For example, a release at 25 drains to 0 in
                    // about 500 ms, and the final 0 tells handler to hide the ring.
                    showAndHideProgress--;
                    if (showAndHideProgress > 0) {
                        msg.arg1 = showAndHideProgress;
                        handler.sendMessage(msg);
                    } else {
                        showAndHideProgress = 0;
                        isHide = false;
                        msg.arg1 = showAndHideProgress;
                        handler.sendMessage(msg);
                    }
                    // The sleep also follows the final zero message; at that point isHide is
                    // already false, so the loop then ends.
                    Thread.sleep(20);
                } catch (Exception e) {

                }
            }
        }
    }
}
