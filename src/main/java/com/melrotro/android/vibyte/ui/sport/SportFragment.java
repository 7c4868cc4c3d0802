/*
 * Shows one day's step, calorie and distance totals, that day's activity list and a heart-rate
 * curve, and lets the user move between days with arrows, horizontal swipes or a calendar. Each of
 * these paths sets currYear/currMonth/currDay and then calls dealDate, which reloads everything on
 * the UI thread. From onStart until onStop a background thread polls every two to three seconds.
 * It posts codes to progressHandler for reconnecting, hiding the progress strip and starting a new
 * day, and asks the band for time sync and live data. Replies come back as broadcasts that update
 * the figures and drive heart-rate alerts. The static flags in NotificationAccessService are
 * shared across these paths, with CAN_SEND_MESSAGE acting as a lock while a sync runs.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.bluetooth.manager.notification.PhoneCallManager;
import com.melrotro.android.vibyte.database.DataManager;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Timetable;
import com.melrotro.android.vibyte.sound.SoundPlayer;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseFragment;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.View.CurveView;
import com.melrotro.android.vibyte.ui.View.FlowerProgress;
import com.melrotro.android.vibyte.ui.adapter.SportAdapter;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeCallback;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SportFragment extends BaseFragment {
    /**
     * Tag used for every Log call in this fragment.
     */
    private final String TAG = "SportFragment";
    /**
     * Static, so it outlives the view and any one instance: the step count last shown on the
     * flower progress. onResume puts it straight back on the progress before dealDate reloads.
     */
    private static int currStep = 0;
    ImageView runIv;
    TextView calorieTv, distanceTv;
    ListView listView;
    TextView stepTv, targetTv;
    TextView heartRateTv;
    CurveView hrView;
    /**
     * Static Timetable for the day on display, replaced by each dealDate run. The run-mode branch
     * of the receiver sums its type 6 entries again on every live-data broadcast.
     */
    private static Timetable currData = null;
    FlowerProgress flowerProgress;
    SportAdapter sportAdapter;
    ImageView leftIv, rightIv;
    ImageView dateIv;
    TextView dateTv;
    /**
     * Placeholder until onCreateView replaces it with the user's sport target and sets it as the
     * flower progress maximum.
     */
    private int MAX_STEP = 100000;
    /**
     * Codes handled by progressHandler, alongside the literal codes 0 (show text) and 8 (hide the
     * progress strip).
     */
    private final int NEW_DAY = 501;
    private final int NOT_CONNECT = 502;
    private final int HIDE_HR_TEXT_VIEW = 503;
    View contentView;
    LinearLayout layoutHr;


    /**
     * Date on display; the three today* fields below hold the current calendar date. They only
     * change in onCreate and on a NEW_DAY message, so after midnight they stay stale until the
     * polling thread posts NEW_DAY.
     */
    int currYear;
    int currMonth;
    int currDay;
    int todayYear;
    int todayMonth;
    int todayDay;
    /**
     * Locale.US forces '.' as the decimal separator, so Float.parseFloat can read the formatted
     * text back. For example, 1.234f formats as "1.23".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    boolean isVisible = false;
    boolean isResume = false;
    /**
     * Set in onStart and cleared in onStop; showProgressLayout and hideProgressLayout do nothing
     * while it is false.
     */
    boolean isStart = false;

    Handler progressHandler;
    LinearLayout freshLayout;
    TextView freshTv;
    BleMessageManager messageManager;
    /**
     * Throttles reconnect attempts on NOT_CONNECT. A reconnect is issued only when the counter is
     * 0. The post-increment compares the old value, so the value 11 resets it to 0. That makes one
     * attempt per 12 NOT_CONNECT messages, roughly every 36 s at the disconnected loop pace of
     * about 3 s.
     */
    int connectTimes = 0;
    boolean progressThreadRun = false;
    volatile Thread progressThread; // 当前的轮询线程
    /**
     * Time of the last non-zero heart-rate broadcast. When it is more than 60 s old, the polling
     * thread hides the heart-rate text.
     */
    long lastShowHrTime = System.currentTimeMillis();
    int hrValue;
    /**
     * Timestamp of the last repeating alert sound; playMax and playMin are spaced at least 10 s
     * apart.
     */
    long lastPlaySound=System.currentTimeMillis();
    /**
     * Latches set when the readings have crossed a limit and cleared only after three in-range
     * readings in a row. While a latch is set, out-of-range readings keep playing the repeating
     * sound.
     */
    boolean hasAlertMax=false;
    boolean hasAlertMin=false;
    /**
     * Six previous heart-rate readings, with hrs[0] the newest and hrs[5] the oldest. The current
     * reading is in hrValue and is not in this array.
     */
    int[] hrs = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Heart-rate samples for the chart, refilled on every drawLineChartDataHr call.
     */
    int[] tempHrs;
    PhoneCallManager phoneManager;

    /**
     * Run-mode totals, summed from the type 6 entries of currData; they are reset before each
     * summing pass.
     */
    int totalStep = 0;
    int totalCaloreis = 0;
    float totalDistance = 0;
    private String broadResult;
    /**
     * Runs once per fragment instance, so the per-instance setup goes here rather than in
     * onCreateView, which can run again on the same instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // messageManager is only set when the application's service already exists; otherwise
            // the field stays null.
            if (((SJJLApplication) getActivity().getApplication()).getService() != null) {
                messageManager = BleMessageManager.getInstance(((SJJLApplication) getActivity().getApplication()).getService());
            }
            // The polling thread requests time sync whenever syncState is not 0, so -1 makes it
            // send sync requests from its first pass on.
            AppState.syncState = -1;
            phoneManager=PhoneCallManager.getInstance(getActivity().getApplication());
            // Clears the static sleepData held by SleepDetailHelper.
            SleepDetailHelper.sleepData = null;
            todayYear = TimeUtils.getCurrentYear();
            todayMonth = TimeUtils.getCurrentMonth();
            todayDay = TimeUtils.getCurrentDay();
            // The display starts on today.
            currYear = todayYear;
            currMonth = todayMonth;
            currDay = todayDay;
            // Registered once for the fragment, as onDestroy unregisters it; onCreateView runs
            // again each time the tab comes back.
            getActivity().registerReceiver(uartStatusChangeReceiver, makeGattUpdateIntentFilter());
        } catch (Exception ex) {
            // Failures are reported instead of thrown, so a partial setup leaves the fragment
            // alive with some fields null.
            ErrorReporter.report(getActivity(), "SportFragment", "onCreate()",ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; unregistering a receiver that was never
            // registered throws, and that exception is reported by the catch.
            getActivity().unregisterReceiver(uartStatusChangeReceiver);
            // Resets the shared SynchronizeManager singleton together with this fragment.
            SynchronizeManager.getInstance().reset();
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "onDestroy()",ex.toString());
        }
    }

    /**
     * Does not call super, so nothing from this class or BaseFragment is added to outState. After
     * re-creation, onCreate starts again from today's date.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * The inflated view is kept in contentView and reused whenever the view is created again. The
     * widgets are looked up again and their listeners and the handler are rebuilt each time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.fragment_sport, null);
            }
            // A view can have only one parent. The reused contentView must be detached from its
            // old container before it is returned, or adding it again throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            //刷新进度条
            freshLayout = (LinearLayout) contentView.findViewById(R.id.sport_fresh_progress_layout);
            freshTv = (TextView) contentView.findViewById(R.id.sport_fresh_progress_text);
            //刷新进度条结束
            stepTv = (TextView) contentView.findViewById(R.id.sport_stepnum);
            targetTv = (TextView) contentView.findViewById(R.id.sport_target);
            // Shows the user's step target followed by the unit text.
            targetTv.setText(UserConfig.getInstance(getActivity()).getSportTarget() + "步");
            calorieTv = (TextView) contentView.findViewById(R.id.sport_calorie);
            distanceTv = (TextView) contentView.findViewById(R.id.sport_distance);

            heartRateTv = (TextView) contentView.findViewById(R.id.sprot_heartrate);
            hrView = (CurveView) contentView.findViewById(R.id.sport_fragment_todayhr);
            // Turns off padding, axes, labels, mask and points, so the chart draws only a gradient
            // line inside the layout's heart-rate area.
            hrView.setPaddingTop(0);
            hrView.setPaddingLeft(0);
            hrView.setPaddingRight(0);
            hrView.setPaddingBottom(0);
            hrView.setDrawAxis(false);
            hrView.setDrawXLable(false);
            hrView.setDrawYLable(false);
            hrView.setDrawMask(false);
            hrView.setYAreaMin(61);
            hrView.setYAreaMax(96);
            hrView.setDrawPoint(false);
            hrView.setLineGradient(true);
            flowerProgress = (FlowerProgress) contentView.findViewById(R.id.sport_step_flower_progress);
            listView = (ListView) contentView.findViewById(R.id.sport_listview);
            // A new adapter is created on every view creation; dealDate fills it through
            // setSleepList.
            sportAdapter = new SportAdapter(getActivity());
            listView.setAdapter(sportAdapter);
            dateTv = (TextView) contentView.findViewById(R.id.head_text);
            runIv = (ImageView) contentView.findViewById(R.id.sport_run);

            leftIv = (ImageView) contentView.findViewById(R.id.sport_left_iv);
            rightIv = (ImageView) contentView.findViewById(R.id.sport_right_iv);

            dateIv = (ImageView) contentView.findViewById(R.id.sport_date_iv);

            listView.setFocusable(false);

            heartRateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AnalysisActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // The arrows are named after their position, not the direction of the day change: the
            // left arrow calls toRight, which goes back one day.
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRight();
                }
            });

            // The right arrow calls toLeft, which goes forward one day; dealDate hides this arrow
            // while today is shown.
            rightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLeft();
                }
            });


            // The flower progress counts toward the user's target rather than the placeholder
            // value in MAX_STEP.
            MAX_STEP = UserConfig.getInstance(getActivity()).getSportTarget();
            flowerProgress.setMax(MAX_STEP);

            layoutHr = (LinearLayout) contentView.findViewById(R.id.sport_hr_layout);

            // Minimum horizontal travel, in pixels, for onTouch to count a move as a day-change
            // swipe.
            freshWidth = getActivity().getResources().getDimension(R.dimen.sport_fresh_width);

            flowerProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StepDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("year", currYear);
                    intent.putExtra("month", currMonth);
                    intent.putExtra("day", currDay);
                    startActivity(intent);
                }
            });

            layoutHr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HrActivity.class);
                    intent.putExtra("year", currYear);
                    intent.putExtra("month", currMonth);
                    intent.putExtra("day", currDay);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            dateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts the picked date only if it is not after today. A later year, a later
                    // month this year, or a later day this month are all ignored. For an earlier
                    // year only the 2016 check matters, so years before 2016 are also ignored.
                    new CalanderWindow(getActivity(), dateIv, new CalanderCallback() {
                        @Override
                        public void toDate(int sYear, int sMonth, int sDay) {
                            Log.e(TAG, "日历控件、关闭窗口=> 已经选择日期:" + sYear + " -  - " + sMonth + " - " + sDay);
                            if (sYear <= todayYear) {
                                if (sYear == todayYear) {
                                    if (sMonth <= todayMonth) {
                                        if (sMonth == todayMonth && sDay > todayDay) {

                                        } else {
                                            currYear = sYear;
                                            currMonth = sMonth;
                                            currDay = sDay;
                                            dealDate(sYear, sMonth, sDay);
                                        }
                                    }
                                } else {
                                    if (sYear >= todayYear || sYear >= 2016) {
                                        currYear = sYear;
                                        currMonth = sMonth;
                                        currDay = sDay;
                                        dealDate(sYear, sMonth, sDay);
                                    }
                                }
                            }
                        }
                    });
                }
            });

            // Created in onCreateView, which runs on the main thread, so messages the polling
            // thread sends here are handled on the UI thread and may touch views.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            Log.e(TAG, "2-正在连接蓝牙！");
                            // Assumes msg.obj is set; a message without obj throws
                            // NullPointerException inside the handler.
                            showProgressLayout(msg.obj.toString());
                            break;
                        // Refreshes the today fields from the clock and jumps the display to the
                        // new today.
                        case NEW_DAY:
                            todayYear = TimeUtils.getCurrentYear();
                            todayMonth = TimeUtils.getCurrentMonth();
                            todayDay = TimeUtils.getCurrentDay();
                            currYear = todayYear;
                            currMonth = todayMonth;
                            currDay = todayDay;
                            dealDate(todayYear, todayMonth, todayDay);
                            break;
                        case NOT_CONNECT:
                            // Reconnects only if a device was added and can be loaded, to its
                            // saved address, and only at the pace set by connectTimes. The status
                            // text is shown in every case.
                            if (DevicePrefs.getInstance(getActivity()).isDeviceAdded() && DevicePrefs.getInstance(getActivity()).loadDevice() != null) {
                                if (connectTimes == 0) {
                                    Log.e(TAG, "运动首页重连蓝牙。。。");
                                    SJJLApplication.application.connectService(DevicePrefs.getInstance(getActivity()).loadDevice().getAddress());
                                }
                                if (connectTimes++ > 10) {
                                    connectTimes = 0;
                                }
                            }
                            showProgressLayout(msg.obj.toString());
                            break;
                        case HIDE_HR_TEXT_VIEW:
                            heartRateTv.setVisibility(View.GONE);
                            break;
                        // Code 8 is sent by the polling thread when the band is connected and no
                        // sync holds CAN_SEND_MESSAGE.
                        case 8:
                            hideProgressLayout();
                            break;
                    }
                }
            };

        } catch (Exception ex) {
            // Even when setup fails, returns an inflated view so the fragment has something to
            // show. Widgets that were not looked up stay null.
            if(contentView==null){
                contentView = inflater.inflate(R.layout.fragment_sport, null);
            }
            ErrorReporter.report(getActivity(), "SportFragment", "onCreateView()", ex.toString());
        }
        return contentView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the hint; nothing in this class reads isVisible.
        isVisible = isVisibleToUser;
        Log.e(TAG, "SportFragment隐藏或关闭 ：" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            NotificationAccessService.IS_UPDATE_MESSAGE=false;

            isResume = true;
            // Puts the static step count back on the progress right away, before any reload.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flowerProgress.setProgress(currStep);
                }
            });
            // Starts a sync only when no swipe is in progress, the band is connected and
            // CAN_SEND_MESSAGE is free. The callback clears that flag in onStart and sets it again
            // in onStop or error. While a sync runs, the polling thread neither hides the progress
            // strip nor requests live data.
            if (isFreshing == 0 && NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE) {
                Log.e(TAG, "进入运动首页可以刷新，已经发送刷新请求");
                SynchronizeManager.getInstance().startSynchronize(new SynchronizeCallback() {
                    @Override
                    public void onStart() {
                        Log.e(TAG, "<进入运动首页同步数据>---开始");
                        NotificationAccessService.CAN_SEND_MESSAGE = false;
                    }

                    @Override
                    public void onStop() {
                        Log.e(TAG, "<进入运动首页同步数据>---结束");
                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                        hideProgressLayout();
                    }

                    @Override
                    public void onProgress(String progress) {
                        showProgressLayout(progress);
                    }

                    @Override
                    public void error(String msg) {
                        Log.e(TAG, "<进入运动首页同步数据>---错误" + msg);
                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                        hideProgressLayout();
                    }

                });
            } else {
                hideProgressLayout();
                Log.e(TAG, "进入运动首页不能刷新，原因：isFreshing = " + isFreshing + "    BLUTOOTH_CONNECT_STATUS = " + NotificationAccessService.BLUTOOTH_CONNECT_STATUS + "     CAN_SEND_MESSAGE = " + NotificationAccessService.CAN_SEND_MESSAGE);
            }

            // Reloads the shown day whether or not a sync was started, so stored data appears at
            // once.
            dealDate(currYear, currMonth, currDay);
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "onResume()",ex.toString());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onStart() {
        try {
            // Hides the heart-rate text until a new non-zero reading arrives through the receiver.
            heartRateTv.setVisibility(View.GONE);
            super.onStart();
            isStart = true;
            // Registers this fragment with the hosting MenuActivity; the cast assumes that
            // activity hosts it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MenuActivity) getActivity()).setCurrFragment(SportFragment.this);
                }
            });
            Log.e(TAG, "onStart()");

            // The heart-rate section is shown only outside run mode.
            if (!UserConfig.getInstance(getActivity()).isRunMode()) {
                layoutHr.setVisibility(View.VISIBLE);
            } else {
                layoutHr.setVisibility(View.GONE);
            }

            dealDate(currYear, currMonth, currDay);

            // Each onStart creates a new thread and stores it in progressThread. Any older loop
            // still sleeping sees it is no longer the current thread and ends.
            progressThreadRun = true;
            progressThread = new Thread() {
                public void run() {
                    // The loop ends when onStop clears progressThreadRun or a later onStart starts
                    // another thread, and it exits after its current sleep. Exceptions are
                    // reported and the loop continues.
                    while (progressThreadRun && progressThread == this) {
                        try {
                            // 1 * 60 * 1000 ms is one minute without a heart-rate reading.
                            if (System.currentTimeMillis() - lastShowHrTime > 1 * 60 * 1000) {
                                Message msg = new Message();
                                msg.what = HIDE_HR_TEXT_VIEW;
                                progressHandler.sendMessage(msg);
                            }
                            // Each pass while disconnected posts NOT_CONNECT with status text.
                            // When connected and no sync holds CAN_SEND_MESSAGE, it posts 8
                            // instead to hide the progress strip.
                            if (!NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                                Message msg2 = new Message();
                                msg2.what = NOT_CONNECT;
                                msg2.obj = "正在连接蓝牙！";
                                progressHandler.sendMessage(msg2);
                            } else if(NotificationAccessService.CAN_SEND_MESSAGE){
                                Message msg3 = new Message();
                                msg3.what = 8;
                                progressHandler.sendMessage(msg3);
                            }
                            // Repeats the time sync request on every pass until something sets
                            // AppState.syncState to 0.
                            if (AppState.syncState != 0 && NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE && SJJLApplication.application.getService().hasConnectBluetooth()) {
                                BleMessageManager.getInstance(SJJLApplication.application.getService()).sendTimeSync2();
                            }

                            // Consumes SynchronizeManager.hasSyncedToday: the flag is cleared and
                            // syncState set back to -1, so time sync is requested again. NEW_DAY
                            // then moves the display to the new date.
                            if (SynchronizeManager.hasSyncedToday) {
                                Log.e(TAG, "新的一天刷新运动首页！");
                                AppState.syncState = -1;
                                SynchronizeManager.hasSyncedToday = false;
                                Message msg = new Message();
                                msg.what = NEW_DAY;
                                progressHandler.sendMessage(msg);
                            }


                            // Requests live data from the band, which answers with broadcasts to
                            // the receiver. When that is not possible, the pass waits an extra
                            // 1000 ms, so a pass takes about 2 s connected and 3 s otherwise.
                            if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE && SJJLApplication.application.getService().hasConnectBluetooth()) {
                                Log.e(TAG, "开始刷新实时数据.......................");
                                BleMessageManager.getInstance(SJJLApplication.application.getService()).sendOpcodeSix();
                            } else {
                                sleep(1000);
                            }

                            sleep(2000);
                        } catch (Exception ex) {
                            ErrorReporter.report(getActivity(), "SportFragment", "onStart()->thread",ex.toString());
                        }
                    }
                }
            };
            progressThread.start();

        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "onStart()",ex.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop()");
        isStart = false;
        // Ends the polling loop after its current sleep. It also turns off pending show and hide
        // runnables for the progress strip, since they recheck this flag.
        progressThreadRun = false;
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver uartStatusChangeReceiver = new BroadcastReceiver() {
        // Registered on the main thread without a handler, so onReceive already runs on the UI
        // thread and runOnUiThread runs the block at once. Any exception in the block is reported,
        // and the views keep their earlier text.
        @Override
        public void onReceive(Context context, final Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String action = intent.getAction();

                        // In run mode the totals are recomputed from currData, and the broadcast
                        // payload is not read. Otherwise the payload is read as
                        // steps#meters#calories#seconds.
                        if (action.equals("com.melrotro.android.vibyte.real_data")) {
                            if (UserConfig.getInstance(getActivity()).isRunMode()) {

                                if (currData.getEntries() != null && currData.getEntries().size() > 0) {

                                    totalCaloreis = 0;
                                    totalDistance = 0;
                                    totalStep = 0;
                                    for (Timetable.Entry entry : currData.getEntries()) {
                                        // Only type 6 entries count toward the totals. The fields
                                        // are strings, and a non-numeric one throws
                                        // NumberFormatException, which the outer catch reports.
                                        if (entry.type == 6) {
                                            totalStep += Integer.parseInt(entry.stepCount);
                                            totalCaloreis += Integer.parseInt(entry.calories);
                                            totalDistance += Float.parseFloat(entry.distance);
                                        }
                                    }
                                    flowerProgress.setProgress(totalStep);
                                    stepTv.setText(totalStep + "");
                                    calorieTv.setText(totalCaloreis + "千卡");
                                    distanceTv.setText(decimalFormat.format(totalDistance) + "公里");
                                } else {
                                    flowerProgress.setProgress(0);
                                    stepTv.setText("-");
                                    calorieTv.setText("-");
                                    distanceTv.setText("-");
                                }
                            } else {
                                broadResult = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                                if (broadResult != null && broadResult.contains("#")) {
                                    String[] results = broadResult.split("#");
                                    // Anything other than exactly four parts is ignored. For
                                    // example, "1234#1500#56#600" gives 1234 steps, 1.5 km, 56
                                    // calories and 10 active minutes.
                                    if (results.length != 4) {
                                        return;
                                    }

                                    // Live values update the visible figures only while today is
                                    // shown, but the RealtimeData store below is updated either
                                    // way.
                                    if (currYear == todayYear && currMonth == todayMonth && currDay == todayDay) {
                                        currStep = Integer.parseInt(results[0]);
                                        flowerProgress.setProgress(currStep);
                                    }

                                    int m = Integer.parseInt(results[1]);
                                    // Meters become kilometers rounded to two decimals. For
                                    // example, 1234 becomes 1.234, then the text "1.23", then
                                    // 1.23.
                                    float dis = Float.parseFloat(decimalFormat.format(m / 1000f));
                                    if (m == 0) {
                                        dis = 0;
                                    }
                                    int activeTime = Integer.parseInt(results[3]);
                                    // Integer division to whole minutes; for example, 119 s
                                    // becomes 1.
                                    activeTime = activeTime / 60;


                                    if (currYear == todayYear && currMonth == todayMonth && currDay == todayDay) {
                                        stepTv.setText(results[0]);
                                        calorieTv.setText(results[2] + "千卡");
                                        distanceTv.setText(dis + "公里");
                                    }

                                    // Storage failures are ignored so they cannot undo the display
                                    // update above. dealDate later shows these stored values for
                                    // today outside run mode.
                                    try {
                                        RealtimeData.getInstance(getActivity()).setSteps(Integer.parseInt(results[0]));
                                        RealtimeData.getInstance(getActivity()).setDistance(dis + "");
                                        RealtimeData.getInstance(getActivity()).setCalories(Integer.parseInt(results[2]));
                                        RealtimeData.getInstance(getActivity()).setActiveTime(activeTime);
                                    } catch (Exception ex) {

                                    }
                                }


                            }
                        } else if (action.equals("com.melrotro.android.vibyte.realtime")) {
                            if (intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA").equals("0")) {
                                Log.e(TAG, "时间同步成功!");
                            } else {
                                Log.e(TAG, "时间同步失败!");
                            }
                        } else if (action.equals("com.melrotro.android.vibyte.fresh.sportview")) {
                            // Reloads the shown day, for example after new data was saved
                            // elsewhere.
                            dealDate(currYear, currMonth, currDay);
                        } else if (action.equals("com.melrotro.android.vibyte.fresh.progress.hide")) {
                            hideProgressLayout();
                        } else if (action.equals("com.melrotro.android.vibyte.fresh.progress.show")) {
                            broadResult = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            showProgressLayout(broadResult);
                        } else if (action.equals("com.melrotro.android.vibyte.receve_hrm_value")) {
                            //保存上一个心率值
                            hrs[5] = hrs[4];
                            // Shifts the history one place toward the old end, dropping the oldest
                            // reading.
                            hrs[4] = hrs[3];
                            hrs[3] = hrs[2];
                            hrs[2] = hrs[1];
                            hrs[1] = hrs[0];
                            // hrValue still holds the previous reading here, so hrs[0] gets that
                            // reading before hrValue is replaced. Zero readings also enter the
                            // history.
                            hrs[0] = hrValue;
                            hrValue = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_CURR_HRM", 0);
                            Log.e(TAG, " 首页收到广播心率：" + hrValue);

                            // A zero reading changes nothing on screen and does not refresh
                            // lastShowHrTime.
                            if (hrValue == 0) {

                            } else {
                                lastShowHrTime = System.currentTimeMillis();
                                heartRateTv.setVisibility(View.VISIBLE);
                                heartRateTv.setText(intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_CURR_HRM", 0) + "");
                                // A reading at or above the user's maximum turns the text red.
                                // With voice on, it may also start or repeat the high alert.
                                if (hrValue >= UserConfig.getInstance(getActivity()).getHrMax()) {
                                    //进行预警

                                    if(UserConfig.getInstance(getActivity()).isVoiceOn()){
                                        // The high alert starts when the three oldest readings
                                        // (hrs[5..3]) are below max and the three newest
                                        // (hrs[2..0]) are at or above it. With max 150, history
                                        // 140,142,145,151,153,155 and a current 156 play the
                                        // variant sound once and set the latch.
                                        if(hrs[5]<UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[4]<UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[3]<UserConfig.getInstance(getActivity()).getHrMax()){
                                            if(hrs[2]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                    && hrs[1]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                    && hrs[0]>=UserConfig.getInstance(getActivity()).getHrMax()){
                                                hasAlertMax=true;
                                                hasAlertMin=false;
                                                SoundPlayer.getInstance(getActivity()).playMaxVariant();
                                            }
                                        }else if(hrs[5]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[4]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[3]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[2]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[1]>=UserConfig.getInstance(getActivity()).getHrMax()
                                                && hrs[0]>=UserConfig.getInstance(getActivity()).getHrMax()){
                                            // If all six previous readings are already at or above
                                            // max, for example after voice was just turned on, the
                                            // latch is set without the variant sound.
                                            hasAlertMax=true;
                                            hasAlertMin=false;
                                        }

                                        // With the latch set, the repeating high sound plays at
                                        // most once every 10 s. It can follow the variant sound on
                                        // the same reading if the last one was longer ago.
                                        if(System.currentTimeMillis()-lastPlaySound>10*1000){
                                            Log.e(TAG,"<>----    播放超过正常音乐！");
                                            if(hasAlertMax){
                                                lastPlaySound=System.currentTimeMillis();
                                                SoundPlayer.getInstance(getActivity()).playMax();
                                            }
                                        }
                                    }

                                    heartRateTv.setTextColor(Color.RED);
                                } else if (hrValue <= UserConfig.getInstance(getActivity()).getHrMin()) {
                                    // Same as the high case, mirrored: the three oldest readings
                                    // must be strictly above min and the three newest at or below
                                    // it.
                                    heartRateTv.setTextColor(Color.BLUE);
                                    //进行预警

                                    if(UserConfig.getInstance(getActivity()).isVoiceOn()){
                                        if(hrs[5]>UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[4]>UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[3]>UserConfig.getInstance(getActivity()).getHrMin()){
                                            if(hrs[2]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                    && hrs[1]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                    && hrs[0]<=UserConfig.getInstance(getActivity()).getHrMin()){
                                                hasAlertMin=true;
                                                hasAlertMax=false;
                                                SoundPlayer.getInstance(getActivity()).playMinVariant();
                                            }
                                        }else if(hrs[5]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[4]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[3]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[2]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[1]<=UserConfig.getInstance(getActivity()).getHrMin()
                                                && hrs[0]<=UserConfig.getInstance(getActivity()).getHrMin()){
                                            // All six previous readings at or below min set the
                                            // low latch without the variant sound.
                                            hasAlertMin=true;
                                            hasAlertMax=false;
                                        }

                                        // With the low latch set, the repeating low sound plays at
                                        // most once every 10 s.
                                        if(System.currentTimeMillis()-lastPlaySound>10*1000){
                                            Log.e(TAG,"<>----    播放低于正常音乐！");
                                            if(hasAlertMin){
                                                lastPlaySound=System.currentTimeMillis();
                                                SoundPlayer.getInstance(getActivity()).playMin();
                                            }
                                        }
                                    }
                                } else {

                                    // The latches are cleared only when the three newest previous
                                    // readings are all strictly between min and max. A single
                                    // normal reading does not clear them, but no sound plays while
                                    // the current reading is in range.
                                    if(hrs[2]>UserConfig.getInstance(getActivity()).getHrMin()
                                            && hrs[2]<UserConfig.getInstance(getActivity()).getHrMax()
                                            && hrs[1]>UserConfig.getInstance(getActivity()).getHrMin()
                                            && hrs[1]<UserConfig.getInstance(getActivity()).getHrMax()
                                            && hrs[0]>UserConfig.getInstance(getActivity()).getHrMin()
                                            && hrs[0]<UserConfig.getInstance(getActivity()).getHrMax()){
                                        hasAlertMax=false;
                                        hasAlertMin=false;
                                    }

                                    heartRateTv.setTextColor(Color.GREEN);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report(getActivity(), "SportFragment", "uartStatusChangeReceiver()",ex.toString());
                    }

                }
            });
        }
    };

    /**
     * Static, so it works only with static state. The message and phone-state actions are added
     * only when SJJLApplication.hasListenMsgDevice is false, and adding them sets
     * hasListenMsgSport.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        if (!SJJLApplication.hasListenMsgDevice) {
            intentFilter.addAction("com.nordicsemi.nrfUART.NEW_MESSAGE");
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            SJJLApplication.hasListenMsgSport = true;
        }
        intentFilter.addAction("com.nordicsemi.nrfUART.SEND_MESSAGE_PACKET");
        intentFilter.addAction("com.melrotro.android.vibyte.real_data");
        intentFilter.addAction("com.melrotro.android.vibyte.fresh.sportview");
        intentFilter.addAction("com.melrotro.android.vibyte.fresh.progress.hide");
        intentFilter.addAction("com.melrotro.android.vibyte.fresh.progress.show");
        intentFilter.addAction("com.melrotro.android.vibyte.receve_hrm_value");
        return intentFilter;
    }

    /**
     * Sets the ListView height to the sum of all rows plus the dividers between them. For example,
     * 3 rows of 100 px and a 2 px divider give 304.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Measuring with 0,0 means UNSPECIFIED in both directions, so each row reports its
                // natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "setListViewHeightBasedOnChildren()",ex.toString());
        }
    }

    @Override
    public void onKeyBack() {
        // On confirm, finishes the activity and then kills the whole process; cancel leaves
        // everything as it is.
        ExitHelp.showConfirmDialog(getActivity(), "提示", "退出程序?", "确定", "取消", new ExitHelp.OnExitEvent() {
            @Override
            public void onExitOk() {
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onExitCancel() {

            }
        });
    }


    /**
     * Swipe state for onTouch. isFreshing is 1 after a rightward swipe, -1 after a leftward one
     * and 0 otherwise. onResume will not start a sync while it is non-zero.
     */
    boolean isDown = false;
    int isFreshing = 0;
    float startX = 0, startY = 0;
    float freshWidth;

    /**
     * Reused buffer of chart values, cleared at the start of each drawLineChartDataHr fill.
     */
    List<Float> valueList = new ArrayList<>();

    /**
     * Returns true only on the ACTION_UP that completes a swipe, and false for every other event.
     * The start point is taken from the first MOVE after an UP, since DOWN is ignored.
     */
    public boolean onTouch(MotionEvent event) {
        try {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:

                    isDown = false;
                    // A leftward swipe shows the next day through toLeft, and a rightward swipe
                    // the previous day through toRight. Either one resets the state for the next
                    // gesture.
                    if (isFreshing == -1) {
                        toLeft();
                        result = true;
                        isFreshing = 0;
                        return result;
                    } else if (isFreshing == 1) {
                        toRight();
                        result = true;
                        isFreshing = 0;
                        return result;
                    } else {
                        Log.e(TAG, "滑动无效！");
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!isDown) {
                        isFreshing = 0;
                        isDown = true;
                        startX = event.getX();
                        startY = event.getY();
                    } else {
                        // The direction is locked once set, because both checks need isFreshing ==
                        // 0. With freshWidth 100, moving from x=50 to x=180 with 20 px of vertical
                        // drift gives 130 > 100 and 20 < 130, so isFreshing becomes 1.
                        if (isFreshing == 0 && event.getX() - startX > freshWidth && (Math.abs(startY - event.getY()) < Math.abs(event.getX() - startX))) {
                            isFreshing = 1;
                        } else if (isFreshing == 0 && event.getX() - startX < -freshWidth && (Math.abs(startY - event.getY()) < Math.abs(event.getX() - startX))) {
                            isFreshing = -1;
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return false;
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "onTouch()",ex.toString());
            return false;
        }
    }

    private void toRight() {
        try {
            Log.e(TAG, "向右滑动！");

            // Going back from day 1 uses fixed month lengths, with month 2 always 28 days. Month 1
            // goes to day 31 of month 12 of the previous year, but not before 2017.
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
                    // Months 1, 3, 5, 7, 8 and 10 get 31 days. Month 12 is reached only through
                    // the year change above, which sets 31 itself.
                    if (currMonth == 1 || currMonth == 3 || currMonth == 5 || currMonth == 7 || currMonth == 8 || currMonth == 10) {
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
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dateTv.setText(currYear + "-" + currMonth + "-" + currDay);
                }
            });
            dealDate(currYear, currMonth, currDay);
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "toRight()",ex.toString());
        }
    }

    private void toLeft() {
        try {
            Log.e(TAG, "向左滑动！");
            // Moving forward stops at today; future days are never shown.
            if (currYear == todayYear && currMonth == todayMonth && currDay == todayDay) {
                return;
            } else {
                // Day 28 rolls over only in month 2, so day 28 of month 2 becomes day 1 of month
                // 3; in other months it becomes 29.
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
                    // Day 30 becomes 31 in the seven 31-day months; in any other month it starts
                    // the next month.
                    if (currMonth == 1 || currMonth == 3 || currMonth == 5 || currMonth == 7 || currMonth == 8 || currMonth == 10 || currMonth == 12) {
                        currDay++;
                    } else {
                        currMonth++;
                        currDay = 1;
                    }
                } else {
                    currDay++;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dateTv.setText(currYear + "-" + currMonth + "-" + currDay);
                    }
                });
                dealDate(currYear, currMonth, currDay);
            }
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "toLeft()",ex.toString());
        }
    }

    /**
     * Central refresh for one date. It sets the header, loads the day's Timetable into currData,
     * draws the heart-rate curve, refills the list and fills the three figures. Today's data is
     * loaded with the flag true, and the forward arrow is hidden only for today.
     */
    private void dealDate(final int year, final int month, final int day) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dateTv.setText(year + "-" + month + "-" + day);
                    if (year == todayYear && month == todayMonth && day == todayDay) {
                        rightIv.setVisibility(View.GONE);
                        currData = DataManager.getInstance(getActivity()).getSportDataByDate(year, month, day, true);

                        //画心率图
                        drawLineChartDataHr(DataManager.getInstance(getActivity()).getSummaryByDate(year, month, day, true));
                        if (currData.getEntries() != null && currData.getEntries().size() > 0) {
                            // The list is filled with an empty entry list when there are no
                            // entries, so rows from the previous day do not remain.
                            listView.setAdapter(sportAdapter);
                            sportAdapter.setSleepList(currYear, currMonth, currDay, currData.getEntries());
                            sportAdapter.notifyDataSetChanged();
                            sportAdapter.notifyDataSetInvalidated();
                            listView.postInvalidate();
                            setListViewHeightBasedOnChildren(listView);
                        } else {
                            listView.setAdapter(sportAdapter);
                            ArrayList<Timetable.Entry> entrys = new ArrayList<Timetable.Entry>();
                            sportAdapter.setSleepList(currYear, currMonth, currDay, entrys);
                            sportAdapter.notifyDataSetChanged();
                            sportAdapter.notifyDataSetInvalidated();
                            listView.postInvalidate();
                            setListViewHeightBasedOnChildren(listView);
                        }

                        // Outside run mode, today's figures come from RealtimeData, which the
                        // receiver fills from live broadcasts, and the step count is also kept in
                        // currStep.
                        if (!UserConfig.getInstance(getActivity()).isRunMode()) {
                            currStep = RealtimeData.getInstance(getActivity()).getSteps();
                            flowerProgress.setProgress(currStep);
                            stepTv.setText(RealtimeData.getInstance(getActivity()).getSteps() + "");
                            calorieTv.setText(RealtimeData.getInstance(getActivity()).getCalories() + "千卡");
                            distanceTv.setText(RealtimeData.getInstance(getActivity()).getDistance() + "公里");
                        } else {
                            // In run mode, the figures are the sums of today's type 6 entries. A
                            // dash marks a day without entries.
                            if (currData.getEntries() != null && currData.getEntries().size() > 0) {

                                totalCaloreis = 0;
                                totalDistance = 0;
                                totalStep = 0;
                                for (Timetable.Entry entry : currData.getEntries()) {
                                    if (entry.type == 6) {
                                        totalStep += Integer.parseInt(entry.stepCount);
                                        totalCaloreis += Integer.parseInt(entry.calories);
                                        totalDistance += Float.parseFloat(entry.distance);
                                    }
                                }
                                flowerProgress.setProgress(totalStep);
                                stepTv.setText(totalStep + "");
                                calorieTv.setText(totalCaloreis + "千卡");
                                distanceTv.setText(decimalFormat.format(totalDistance) + "公里");
                            } else {
                                flowerProgress.setProgress(0);
                                stepTv.setText("-");
                                calorieTv.setText("-");
                                distanceTv.setText("-");
                            }
                        }

                    } else {
                        rightIv.setVisibility(View.VISIBLE);
                        currData = DataManager.getInstance(getActivity()).getSportDataByDate(year, month, day, false);
                        //画心率图
                        drawLineChartDataHr(DataManager.getInstance(getActivity()).getSummaryByDate(year, month, day, false));
                        if (currData.getEntries() != null && currData.getEntries().size() > 0) {
                            sportAdapter.setSleepList(currYear, currMonth, currDay, currData.getEntries());
                            sportAdapter.notifyDataSetChanged();
                            sportAdapter.notifyDataSetInvalidated();
                            listView.postInvalidate();
                            setListViewHeightBasedOnChildren(listView);
                        } else {
                            ArrayList<Timetable.Entry> entrys = new ArrayList<Timetable.Entry>();
                            sportAdapter.setSleepList(currYear, currMonth, currDay, entrys);
                            sportAdapter.notifyDataSetChanged();
                            sportAdapter.notifyDataSetInvalidated();
                            listView.postInvalidate();
                            setListViewHeightBasedOnChildren(listView);
                        }

                        if (!UserConfig.getInstance(getActivity()).isRunMode()) {
                            //历史数据
                            if (currData.startTime == null) {
                                stepTv.setText("-");
                                currStep = 0;
                                flowerProgress.setProgress(currStep);
                            } else {
                                stepTv.setText(currData.startTime + "");
                                currStep = Integer.parseInt(currData.startTime);
                                flowerProgress.setProgress(currStep);
                            }
                            if (currData.remark == null) {
                                calorieTv.setText("-");
                            } else {
                                calorieTv.setText(currData.remark + "千卡");
                            }
                            if (currData.endTime == null) {
                                distanceTv.setText("-");
                            } else {
                                distanceTv.setText(currData.endTime + "公里");
                            }
                        } else {
                            //历史数据
                            if (currData.getEntries() != null && currData.getEntries().size() > 0) {

                                totalCaloreis = 0;
                                totalDistance = 0;
                                totalStep = 0;
                                for (Timetable.Entry entry : currData.getEntries()) {
                                    if (entry.type == 6) {
                                        totalStep += Integer.parseInt(entry.stepCount);
                                        totalCaloreis += Integer.parseInt(entry.calories);
                                        totalDistance += Float.parseFloat(entry.distance);
                                    }
                                }
                                flowerProgress.setProgress(totalStep);
                                stepTv.setText(totalStep + "");
                                calorieTv.setText(totalCaloreis + "千卡");
                                distanceTv.setText(decimalFormat.format(totalDistance) + "公里");
                            } else {
                                flowerProgress.setProgress(0);
                                stepTv.setText("-");
                                calorieTv.setText("-");
                                distanceTv.setText("-");
                            }
                        }

                    }
                } catch (Exception ex) {
                    ErrorReporter.report(getActivity(), "SportFragment", "dealDate()",ex.toString());
                }
            }
        });
    }

    /**
     * Works only between onStart and onStop. The runnable checks progressThreadRun again, so a
     * stop that happens between posting and running leaves the strip unchanged.
     */
    private void hideProgressLayout() {
        if (isStart == true) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressThreadRun)
                        freshLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same gating as hideProgressLayout; the text is set only when the strip is actually shown.
     */
    private void showProgressLayout(final String text) {
        if (isStart == true) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressThreadRun) {
                        freshLayout.setVisibility(View.VISIBLE);
                        freshTv.setText(text);
                    }
                }
            });
        }
    }

    /**
     * 拼接心率并画折线图
     */
    public void drawLineChartDataHr(DetailedDayRecord detailedDayRecord) {
        // Past days read their heart-rate samples by record id from HistoryDataManager, and today
        // reads them from TodayDataManager. A null record or an empty sample array clears the
        // chart.
        try {
            if (detailedDayRecord != null) {
                if (!detailedDayRecord.isToday()) {
                    tempHrs = HistoryDataManager.getInstance(getActivity()).get288HrValues(detailedDayRecord.getId());
                } else {
                    tempHrs = TodayDataManager.getInstance(getActivity()).loadHrs();
                }
                if (tempHrs == null || tempHrs.length < 1) {
                    hrView.clear();
                    hrView.invalidate();
                } else {
                    int count = tempHrs.length;
                    valueList.clear();
                    // Each sample is clamped to 34..157, the same bounds passed to the chart, and
                    // written back into tempHrs. For example, 30 becomes 34 and 170 becomes 157.
                    for (int i = 0; i < count; i++) {
                        if (tempHrs[i] < 34) {
                            tempHrs[i] = 34;
                        }
                        if (tempHrs[i] > 157) {
                            tempHrs[i] = 157;
                        }

                        valueList.add((float) tempHrs[i]);
                    }
                    try {
                        // A chart failure gets its own report here.
                        hrView.setLineDataAutoMeasureTopBottom(valueList, 157, 34, 6);
                    } catch (Exception ex) {
                        ErrorReporter.report(getActivity(), "SportFragment", "drawLineChartDataHr()",ex.toString());
                    }
                }
            } else {
                hrView.clear();
                hrView.invalidate();
            }
        } catch (Exception ex) {
            ErrorReporter.report(getActivity(), "SportFragment", "drawLineChartDataHr()",ex.toString());
        }
    }

}
