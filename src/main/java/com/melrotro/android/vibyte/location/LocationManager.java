/*
 * Runs the AMap location service for two jobs, recording an outdoor activity track and calibrating
 * stride length, and also does a one-time lookup of the current city. startTracking and
 * startLocating both create or reuse one continuous client that reports every second. That
 * client's single listener passes each successful fix to recordRealtimePoint while recording is
 * true, and to calibrateStep while StepCheckOutdoorActivity.isCheckStepLength is true. Tracking
 * collects fixes into a text buffer that is saved through LocationDbManager, and a background
 * thread stops tracking through a main-thread handler once six minutes pass without another
 * startTracking call. Calibration pairs fixes with the step samples in stepRecords by whole
 * second, then broadcasts distance, steps, time, cadence and stride. The session start fields, the
 * recording flag and the timer state are static, so every instance shares them.
 */
package com.melrotro.android.vibyte.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.weather.WeatherPrefs;
import com.melrotro.android.vibyte.ui.device.StepCheckOutdoorActivity;
import com.melrotro.android.vibyte.ui.sport.AnalysisActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {

    /**
     * Used to build the location clients, reach preferences and the database, and send every
     * broadcast this class emits.
     */
    Context context;
    /**
     * Bound to the main looper, so the timeout message from TimeoutThread is handled, and
     * stopTracking runs, on the main thread rather than on the timer thread.
     */
    Handler handler;

    /**
     * When true, calibrateStep sets errorValue to true whenever cadence is below 120 steps per
     * minute; when false, errorValue is always false.
     */
    public static boolean stepErrorCheck = true;//开启检测
    /**
     * Set by startTracking and cleared by stopTracking; the listener only passes fixes to
     * recordRealtimePoint while it is true, and stopIfIdle keeps the client alive while it is
     * true.
     */
    public static boolean recording = false;//False:当前不处于跟踪状态！

    private final String tag = "LocationManager";
    /**
     * Continuous client shared by tracking and calibration; it is created lazily with a one-second
     * interval and set back to null after being stopped, so the next start method builds a new
     * one.
     */
    public AMapLocationClient client = null;
    /**
     * Separate one-shot client used only for the city lookup; it is created on the first lookup
     * and kept afterwards.
     */
    public AMapLocationClient onceClient = null;

    /**
     * Single listener installed on client, created once by initLocationListener; it routes fixes
     * by the two mode flags, so both modes can share one stream of fixes.
     */
    public AMapLocationListener locationListener = null;
    /**
     * Listener for onceClient; it only handles the city result.
     */
    public AMapLocationListener onceListener = null;

    /**
     * Step samples read by calibrateStep: id is used as a cumulative step count and time as
     * milliseconds on the same scale as AMapLocation.getTime(), compared by whole second.
     * startLocating replaces it with an empty list, and each calibration window clears it.
     */
    public static List<IdTime> stepRecords;
    /**
     * Fixes accepted for the current calibration window; cleared after each computation.
     */
    List<AMapLocation> locations;
    /**
     * Consecutive calibration fixes rejected by the longitude-text length check; reset by an
     * accepted fix or after a weak-signal broadcast.
     */
    int badFixCount = 0;
    /**
     * Number of accepted fixes in the current calibration window; reset to zero when the window is
     * computed.
     */
    int validPointCount = 0;
    /**
     * Position within the tracking batch cycle: fixes are sampled while it is below 10, and the
     * buffer is saved when it has reached 10.
     */
    int sampleCount = 0;
    /**
     * Lazily created shared instance; getInstance has no locking, and the public constructor can
     * create further instances, which share all static fields.
     */
    private static LocationManager instance = null;

    /**
     * Holds entries of the form longitude,latitude,speed#, one per sampled fix.
     */
    String trackBuffer = "";//累计到指定数量 再存储一次
    /**
     * Start time of the active tracking session; all six fields are -1 when no session is active.
     * startTracking compares them to detect a repeated call for the same session, and saved
     * records take their name and id from them.
     */
    private static int startYear = -1;
    private static int startMonth = -1;
    private static int startDay = -1;
    private static int startHour = -1;
    private static int startMinute = -1;
    private static int startSecond = -1;

    /**
     * Scratch copy of the latest fix's longitude as text; both modes use a fix only when this text
     * is at least 18 characters long.
     */
    String lastLongitudeText = "";//校验第一个点是否特殊数字

    private static long lastActiveTime = 0;//超时计时的起点
    /**
     * Cleared only by TimeoutThread when the limit runs out; startTracking starts a new thread
     * only while it is false.
     */
    private static boolean timerRunning = false;//线程运行标示

    /**
     * Returns the shared instance, creating it with the first caller's context.
     */
    public static LocationManager getInstance(Context context) {
        if (instance == null)
            instance = new LocationManager(context);
        return instance;
    }

    /**
     * Only sets up the timeout handler; clients and listeners are created later by the start
     * methods.
     */
    public LocationManager(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 99 comes from TimeoutThread. The recording check skips the stop when
                    // stopTracking has already run, and the stored start fields are passed as
                    // arguments.
                    case 99://超时 关闭检测
                        Log.e(tag, "超时结束-停止定位！");
                        if (LocationManager.recording) {
                            stopTracking(startYear, startMonth, startDay, startHour, startMinute, startSecond);
                        }
                        break;
                }
            }
        };
    }

    //开始户外运动跟踪定位（保存点位信息 + 步幅校准）
    public void startTracking(int year, int month, int day, int hour, int minute, int second) {
        // Sets recording before any client work, so fixes from a client already started for
        // calibration are recorded at once. A call with the same six start values as the stored
        // session only refreshes lastActiveTime, which postpones the timeout, and does not touch
        // the client. Any other start time replaces the stored session fields and starts the
        // client if needed.
        recording = true;//recording正在记录布尔值
        if (LocationManager.startYear == year && LocationManager.startMonth == month && LocationManager.startDay == day
                && LocationManager.startHour == hour && LocationManager.startMinute == minute && LocationManager.startSecond == second) {
            //开始时间相同，说明准备方式与之前一致
            lastActiveTime = System.currentTimeMillis();
            Log.e(tag, "活动开始时间一致，继续保存，不处理！");
        } else {
            Log.e(tag, "活动开始时间变化：(最新)" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
            Log.e(tag, "活动开始时间变化：(原始)" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
            //开始时间不同，说明活动已经更改
            LocationManager.startYear = year;
            LocationManager.startMonth = month;
            LocationManager.startDay = day;
            LocationManager.startHour = hour;
            LocationManager.startMinute = minute;
            LocationManager.startSecond = second;

            // Creates the listener first, so the new client below gets a non-null listener.
            initLocationListener();
            if (client == null) {
                //设置定位参数
                client = new AMapLocationClient(this.context);
                client.setLocationListener(locationListener);//位置变更监听
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setInterval(1000);//定位频率为1s
                client.setLocationOption(option);
            }
            // A client already started by startLocating is reused, so tracking and calibration
            // share one stream of fixes.
            if (!client.isStarted()) {
                client.startLocation();//启动定位
            } else {
                Log.e(tag, "定位已经启动！");
            }

            // Only one TimeoutThread runs at a time. A new thread sets lastActiveTime to now and
            // timerRunning to true as it starts. When a thread is already running, refreshing
            // lastActiveTime restarts its six-minute countdown.
            if (!timerRunning) {
                lastActiveTime = 0;
                timerRunning = false;
                new TimeoutThread().start();
            } else {
                lastActiveTime = System.currentTimeMillis();
            }
        }
    }

    //开始校准步幅（取连续的20个点）
    public void startLocating() {
        // Begins a calibration session: the counter and both sample lists start empty, then the
        // shared client is created or reused just as in startTracking. Fixes reach calibrateStep
        // only while StepCheckOutdoorActivity.isCheckStepLength is true. startStep and
        // startLocation are not reset here.
        validPointCount = 0;
        locations = new ArrayList<>();
        stepRecords = new ArrayList<>();
        initLocationListener();
        if (client == null) {
            //设置定位参数
            client = new AMapLocationClient(this.context);
            client.setLocationListener(locationListener);//位置变更监听
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(1000);//定位频率为1s
            client.setLocationOption(option);
        }
        if (!client.isStarted()) {
            client.startLocation();//启动定位
        } else {
            Log.e(tag, "定位已经启动！");
        }
    }

    //启动一次定位，仅获取当前位置中的城市
    public void startLocationOnce2() {
        // Looks up the current city once and stores it through WeatherPrefs. onceClient, its
        // listener and its options are set up only on the first call; later calls just restart the
        // client if it is not running.
        initLocationListener();
        if (onceClient == null) {
            onceClient = new AMapLocationClient(this.context);
            if (onceListener == null) {
                onceListener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation mapLocation) {
                        try {
                            if (mapLocation != null) {
                                // Error code 0 is the AMap success code; failed results are
                                // ignored and not retried.
                                if (mapLocation.getErrorCode() == 0) {
                                    //解析定位结果
                                    String address = mapLocation.getCity();
                                    WeatherPrefs.getInstance(context).setAddress(address);
                                    Log.e(tag, "单次定位获取当前位置，结果：" + address);
                                    // Only the continuous client is released here, and only when
                                    // nothing is being recorded or calibrated. onceClient stays as it is.
                                    if (!StepCheckOutdoorActivity.isCheckStepLength) {
                                        stopIfIdle();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from handling the city is reported instead of escaping
                            // into the location callback.
                            ErrorReporter.report(context, tag, "-> startLocationOnce()", e.toString());
                        }
                    }
                };
            }
            onceClient.setLocationListener(onceListener);//位置变更监听
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式
            option.setOnceLocation(true);//仅定位一次
            option.setOnceLocationLatest(true); //获取最近一次较高精度的定位结果
            onceClient.setLocationOption(option);
        }
        if (!onceClient.isStarted()) {
            onceClient.startLocation();//启动定位
        } else {
            Log.e(tag, "定位已经启动！");
        }
    }

    /**
     * Creates the shared listener at most once. A fix with a non-zero error code is dropped, and a
     * good fix can reach both handlers in the same callback when tracking and calibration run
     * together.
     */
    private void initLocationListener() {
        if (locationListener == null) {
            locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation mapLocation) {
                    if (mapLocation != null) {
                        if (mapLocation.getErrorCode() == 0) {
                            //解析定位结果
                            if (recording) {
                                recordRealtimePoint(mapLocation);
                            }
                            if (StepCheckOutdoorActivity.isCheckStepLength) {
                                calibrateStep(mapLocation);
                            }
                        }
                    }
                }
            };
        }
    }

    //实时跟踪运动 记录位置信息
    private void recordRealtimePoint(AMapLocation location) {
        // Works in cycles of 11 successive fixes. The first 10 are sampled, and each is added to
        // the buffer when its longitude text has at least 18 characters. The 11th fix is not
        // sampled; it writes the whole buffer as one LocationRecord and resets the cycle. For
        // example, after 10 sampled fixes sampleCount is 10, so the next fix saves the buffer and
        // sets sampleCount to 0.
        Log.e(tag, "实时运动-->定位结果 Address:" + location.getAddress());
        Log.e(tag, "定位数据：" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + ",systemTime = " + System.currentTimeMillis());
        //采样数据
        if (sampleCount < 10) {
            sampleCount += 1;
            lastLongitudeText = "" + location.getLongitude();//单点特殊数据过滤
            if (lastLongitudeText.length() >= 18) {
                lastLongitudeText = "" + location.getLongitude();//单点特殊数据过滤
                if (lastLongitudeText.length() >= 18) {
                    trackBuffer += "" + location.getLongitude() + "," + location.getLatitude() + "," + location.getSpeed() + "#";
                }
            }
        } else {
            sampleCount = 0;
            try {
                if (!trackBuffer.equals("")) {
                    LocationRecord locationRecord = new LocationRecord();
                    // Name and id come from the static start fields, so every batch of one session
                    // shares the same year-month-day name and hour:minute:second id, written
                    // without zero padding; the date is the literal ?.
                    locationRecord.setName(startYear + "-" + startMonth + "-" + startDay);
                    String startTime = startHour + ":" + startMinute + ":" + startSecond;
                    Log.e(tag, "准备保存:位置信息：startTime = " + startTime + "      " + trackBuffer);
                    locationRecord.setId(startTime);
                    locationRecord.setDate("?");
                    locationRecord.setValue(trackBuffer);
                    LocationDbManager.getInstance(context).saveLocation(locationRecord);
                    // The start values from AnalysisActivity are sent to the database manager
                    // along with every batch.
                    LocationDbManager.getInstance(context).setStartTimeValue(AnalysisActivity.startTime);
                    LocationDbManager.getInstance(context).setStartSecond(AnalysisActivity.startSecond);//累计开始秒 计算准确的时间轴
                }
            } catch (Exception e) {
                // A failed save is only logged; the buffer is still cleared below, so that batch
                // is dropped.
                Log.e(tag, "位置信息保存出错" + e.toString());
            }
            trackBuffer = "";
        }
    }

    //步幅校准采集点位 计算经纬度和计步信息
    private void calibrateStep(AMapLocation location) {
        // Each fix first broadcasts its accuracy. Fixes are collected while validPointCount is at
        // most 20, so a window fills at 21 accepted fixes, and the next fix runs the computation
        // instead of being collected. The computation pairs fixes with step samples by whole
        // second, works out distance in metres and the step change, and broadcasts them on
        // LocationManager_step_length together with time, cadence in steps per minute, stride and
        // errorValue.
        Intent intentAccuracy = new Intent("Accuracy");
        intentAccuracy.putExtra("Accuracy", location.getAccuracy());
        context.sendBroadcast(new Intent(intentAccuracy));

        Log.e(tag, "步幅校准-->定位结果 Address:" + location.getAddress());
        Log.e(tag, "定位数据：" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + ",systemTime = " + System.currentTimeMillis());
        if (validPointCount <= 20) {
            lastLongitudeText = "" + location.getLongitude();
            // A fix whose longitude text is shorter than 18 characters is rejected and logged to a
            // file in a folder named after the user id; the fifth rejection in a row broadcasts
            // LocationManager_gps_week and restarts the count.
            if (lastLongitudeText.length() < 18) {
                badFixCount += 1;
                if (badFixCount > 4) {
                    badFixCount = 0;
                    context.sendBroadcast(new Intent("LocationManager_gps_week"));
                }
                FileLogger.writeToFile(tag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getId() + "/", "步幅校准定位数据.txt", "\r\n<精度不够>--（" + location.getLatitude() + "," + location.getLongitude() + "）");
            } else {
                lastLongitudeText = "" + location.getLongitude();//单点特殊数据过滤
                if (lastLongitudeText.length() < 18) {
                    badFixCount += 1;
                    if (badFixCount > 4) {
                        badFixCount = 0;
                        context.sendBroadcast(new Intent("LocationManager_gps_week"));
                    }
                    FileLogger.writeToFile(tag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getId() + "/", "步幅校准定位数据.txt", "\r\n<精度不够>--（" + location.getLatitude() + "," + location.getLongitude() + "）");
                } else {
                    // An accepted fix ends the rejection streak, and the running count of accepted
                    // fixes is broadcast as stepNum.
                    badFixCount = 0;
                    validPointCount += 1;
                    Intent intent = new Intent("LocationManager_point_num");
                    intent.putExtra("stepNum", validPointCount);
                    context.sendBroadcast(new Intent(intent));
                    locations.add(location);
                    Log.e(tag, "定位数据：" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + ",systemTime = " + System.currentTimeMillis());
                }
            }
        } else {
            FileLogger.writeToFile(tag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getId() + "/", "步幅校准定位数据.txt", "\r\n已经获取到20个点开始计算：");
            // Reset before the computation, so collection starts again with the next fix whatever
            // happens below.
            validPointCount = 0;
            try {
                if (locations != null && locations.size() > 0) {
                    Log.e(tag, "定位数据：计算距离！");
                    for (int i = 0; i < locations.size(); i++) {
                        Log.e(tag, "测试距离数据 => " + locations.get(i).getLatitude() + "," + locations.get(i).getLongitude() + "       测试时间：" + locations.get(i).getTime());
                    }
                    for (int i = 0; i < stepRecords.size(); i++) {
                        Log.e(tag, "测试步数数据 =>  步数：" + stepRecords.get(i).id + "       测试时间：" + stepRecords.get(i).time);
                    }

                    //计算过去所有点的距离+步数信息
                    if (startLocation != null && startStep != null) {
                        // Latest whole second that a fix and a step sample share; -1 skips the
                        // broadcast, but the anchors below are still moved.
                        long endTime = findLatestMatchingTime(locations, stepRecords);
                        if (endTime != -1) {
                            // sumDistanceFromStart inserts startLocation at the front of
                            // locations; the list is cleared after this window anyway.
                            float distance = sumDistanceFromStart(locations, startLocation, endTime);
                            Log.e(tag, "<N>----计算结果 => 距离：" + distance);
                            int step = stepDeltaUntil(stepRecords, endTime);
                            Log.e(tag, "<N>----计算结果 => 步数：" + step);
                            // endTime is in seconds and startStep.time is in milliseconds, so this
                            // gives the seconds elapsed since the anchor sample; an anchor at
                            // 100500 ms and an endTime of 130 give 130 - 100 = 30.
                            long time = endTime - startStep.time / 1000;
                            Log.e(tag, "<N>----计算结果 => 总时间：" + time);
                            int stepN = 0;
                            if (endStep.time != startStep.time) {
                                // Cadence in steps per minute over the span between the two step
                                // samples: 30 steps over 20 s gives 30 / 20 × 60 = 90, which is
                                // below 120, so errorValue is true when the check is on.
                                stepN = (int) ((float) step / ((endStep.time - startStep.time) / 1000f) * 60);
                            }
                            Log.e(tag, "<N>----计算结果 => 步频：" + stepN);
                            // The float product is zero when no steps or no distance were
                            // measured; that case still broadcasts, with step_length 0.
                            if (step * distance != 0) {
                                float stepLength = distance / (float) step;
                                Log.e(tag, "<N>----计算结果 => 步幅：" + stepLength);
                                Intent stepIntent = new Intent("LocationManager_step_length");
                                stepIntent.putExtra("step_length", stepLength);
                                stepIntent.putExtra("distance", distance);
                                stepIntent.putExtra("step", step);
                                stepIntent.putExtra("time", time);
                                stepIntent.putExtra("stepN", stepN);
                                if (stepErrorCheck) {
                                    if (stepN < 120) {
                                        stepIntent.putExtra("errorValue", true);
                                    } else {
                                        stepIntent.putExtra("errorValue", false);
                                    }
                                } else {
                                    stepIntent.putExtra("errorValue", false);
                                }
                                context.sendBroadcast(stepIntent);
                            } else {
                                Intent stepIntent = new Intent("LocationManager_step_length");
                                stepIntent.putExtra("step_length", 0);
                                stepIntent.putExtra("distance", distance);
                                stepIntent.putExtra("step", step);
                                stepIntent.putExtra("time", time);
                                stepIntent.putExtra("stepN", stepN);
                                if (stepErrorCheck) {
                                    if (stepN < 120) {
                                        stepIntent.putExtra("errorValue", true);
                                    } else {
                                        stepIntent.putExtra("errorValue", false);
                                    }
                                } else {
                                    stepIntent.putExtra("errorValue", false);
                                }
                                context.sendBroadcast(stepIntent);
                            }
                        }
                        startStep = endStep;
                        startLocation = endLocation;
                    } else {//第一次
                        //1.取出匹配的时间区间
                        long[] times = findTimeRange(locations, stepRecords);
                        if (times != null && times.length == 2) {
                            // Only segments with both ends inside the range count, and endLocation
                            // becomes the last such end point.
                            float distance = sumDistanceInRange(locations, times[0], times[1]);
                            Log.e(tag, "<1>----计算结果 => 距离：" + distance);
                            int step = stepDeltaInRange(stepRecords, times[0], times[1]);
                            Log.e(tag, "<1>----计算结果 => 步数：" + step);
                            // In this branch time is the difference in seconds between the first
                            // and last step samples inside the matched range.
                            long time = (endStep.time - startStep.time) / 1000;
                            Log.e(tag, "<1>----计算结果 => 总时间：" + time);
                            int stepN = 0;
                            if (endStep.time != startStep.time) {
                                stepN = (int) (((float) step / ((endStep.time - startStep.time) / 1000f)) * 60);
                            }
                            Log.e(tag, "<1>----计算结果 => 步频：" + stepN);
                            if (step * distance != 0) {
                                float stepLength = distance / (float) step;
                                Log.e(tag, "<1>----计算结果 => 步幅：" + stepLength);
                                Intent stepIntent = new Intent("LocationManager_step_length");
                                stepIntent.putExtra("step_length", stepLength);
                                stepIntent.putExtra("distance", distance);
                                stepIntent.putExtra("step", step);
                                stepIntent.putExtra("time", time);
                                stepIntent.putExtra("stepN", stepN);
                                if (stepErrorCheck) {
                                    if (stepN < 120) {
                                        stepIntent.putExtra("errorValue", true);
                                    } else {
                                        stepIntent.putExtra("errorValue", false);
                                    }
                                } else {
                                    stepIntent.putExtra("errorValue", false);
                                }
                                context.sendBroadcast(stepIntent);
                            } else {
                                Intent stepIntent = new Intent("LocationManager_step_length");
                                stepIntent.putExtra("step_length", 0);
                                stepIntent.putExtra("distance", distance);
                                stepIntent.putExtra("step", step);
                                stepIntent.putExtra("time", time);
                                stepIntent.putExtra("stepN", stepN);
                                if (stepErrorCheck) {
                                    if (stepN < 120) {
                                        stepIntent.putExtra("errorValue", true);
                                    } else {
                                        stepIntent.putExtra("errorValue", false);
                                    }
                                } else {
                                    stepIntent.putExtra("errorValue", false);
                                }
                                context.sendBroadcast(stepIntent);
                            }

                            //保存测试点开始信息   了为 计算下一个点位
                            startStep = endStep;
                            startLocation = endLocation;
                        }

                    }
                    // Both lists are emptied so the next window starts fresh; startStep and
                    // startLocation carry the continuity between windows.
                    locations.clear();
                    stepRecords.clear();
                } else {
                    Log.e(tag, "定位数据：为空！");
                    // With no accepted fixes, the step samples are still discarded, so they are
                    // not paired with the next window's fixes.
                    stepRecords.clear();
                }
            } catch (Exception e) {
                // Any exception from the computation is logged and written to the calibration
                // file, and both lists are emptied so the next window starts clean.
                Log.e(tag, "计算出错 => error : " + e.toString());
                FileLogger.writeToFile(tag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getId() + "/", "步幅校准定位数据.txt", "\r\n计算结果=> 计算出错 error : " + e.toString());
                locations.clear();
                stepRecords.clear();
            }
        }
    }

    /**
     * The buffer must be saved before the start fields are reset, because saveTrackBuffer builds
     * the record name and id from them. The client is kept while calibration is active, since
     * calibrateStep gets its fixes from the same client.
     */
    public void stopTracking(int year, int month, int day, int hour, int minute, int second) {
        recording = false;
        saveTrackBuffer();
        startYear = -1;
        startMonth = -1;
        startDay = -1;
        startHour = -1;
        startMinute = -1;
        startSecond = -1;

        if (!StepCheckOutdoorActivity.isCheckStepLength) {
            if (client != null) {
                if (client.isStarted()) {
                    client.stopLocation();
                    client.onDestroy();
                }
                client = null;
            }
        }
    }

    /**
     * Releases the continuous client unless tracking is active. It does not check calibration
     * itself; its caller in startLocationOnce2 checks StepCheckOutdoorActivity.isCheckStepLength
     * before calling it.
     */
    public void stopIfIdle() {
        if (!recording) {
            if (client != null) {
                // onDestroy follows stopLocation only for a started client; the reference is
                // dropped either way, so the next start method builds a new client.
                if (client.isStarted()) {
                    client.stopLocation();
                    client.onDestroy();
                }
                client = null;
            }
        }
    }

    /**
     * Writes any partial batch left by recordRealtimePoint in the same record format. It then
     * resets both the buffer and sampleCount, so a new session begins a fresh 11-fix cycle.
     */
    private void saveTrackBuffer() {
        try {
            if (!trackBuffer.equals("")) {
                LocationRecord locationRecord = new LocationRecord();
                locationRecord.setName(startYear + "-" + startMonth + "-" + startDay);
                locationRecord.setId(startHour + ":" + startMinute + ":" + startSecond);
                locationRecord.setDate("?");
                locationRecord.setValue(trackBuffer);
                LocationDbManager.getInstance(context).saveLocation(locationRecord);
                LocationDbManager.getInstance(context).setStartTimeValue(AnalysisActivity.startTime);
                LocationDbManager.getInstance(context).setStartSecond(AnalysisActivity.startSecond);
            }
        } catch (Exception e) {
            Log.e(tag, "位置信息保存出错" + e.toString());
        }
        trackBuffer = "";
        sampleCount = 0;
    }

    /**
     * 提取时间 相同的部分
     */
    private long[] findTimeRange(List<AMapLocation> locations, List<IdTime> stepRecords) {
        // Returns null when either list is null or empty. Otherwise it returns {first, last}: the
        // whole seconds, in fix order, at which some step sample falls in the same second, or {-1,
        // -1} when none match. For example, fixes at seconds 100 to 120 and step samples at 103,
        // 110 and 118 give {103, 118}. Every fix is compared with every sample.
        long[] times = null;
        if (locations != null && locations.size() != 0 && stepRecords != null && stepRecords.size() != 0) {
            times = new long[2];
            long startTime = -1;
            long endTime = -1;
            for (int i = 0; i < locations.size(); i++) {
                long temp = locations.get(i).getTime() / 1000;
                for (int j = 0; j < stepRecords.size(); j++) {
                    long temp2 = stepRecords.get(j).time / 1000;
                    if (temp2 == temp) {
                        if (startTime == -1) {
                            startTime = temp;
                        }
                        endTime = temp;
                        break;
                    }
                }
            }
            //相同点 区间
            times[0] = startTime;
            times[1] = endTime;
            Log.e(tag, "***************************************************************** > 打印时间");
            for (AMapLocation location : locations) {
                Log.e(tag, "Location time ： " + location.getTime());
            }
            for (IdTime idTime : stepRecords) {
                Log.e(tag, "Step time ：" + idTime.time + " 步数 : " + idTime.id);
            }
            Log.e(tag, "startTime ：" + startTime);
            Log.e(tag, "endTime ：" + endTime);
            Log.e(tag, "*****************************************************************");
        }
        return times;
    }

    /**
     * Walks fixes from last to first and returns the second of the first one that shares a whole
     * second with any step sample. It returns -1 when none does or a list is empty. The temp == -1
     * test in the outer loop ends the scan after the first match.
     */
    private long findLatestMatchingTime(List<AMapLocation> locations, List<IdTime> stepRecords) {
        long temp = -1;
        if (locations != null && locations.size() != 0 && stepRecords != null && stepRecords.size() != 0) {
            for (int i = locations.size() - 1; i >= 0 && temp == -1; i--) {
                long locationTime = locations.get(i).getTime() / 1000;
                for (int j = stepRecords.size() - 1; j >= 0; j--) {
                    long temp2 = stepRecords.get(j).time / 1000;
                    if (temp2 == locationTime) {
                        temp = locationTime;
                        break;
                    }
                }
            }
        }
        return temp;
    }

    /**
     * 地图上算两点距离
     */
    private AMapLocation startLocation = null;
    /**
     * End point of the most recently summed segment; both distance methods set it, and
     * calibrateStep copies it into startLocation as the anchor for the next window. startLocation
     * stays null until a window has summed at least one segment.
     */
    private AMapLocation endLocation = null;
    /**
     * Adds the anchor to the front of the passed list, which changes that list. It then sums
     * straight-line distances in metres between consecutive points whose times are both at or
     * before timeEnd seconds. There is no lower time bound, because the anchor starts the chain.
     */
    private float sumDistanceFromStart(List<AMapLocation> locations, AMapLocation start, long timeEnd) {
        float distance = 0;
        if (locations != null && locations.size() != 0) {
            locations.add(0, start);
            for (int i = 0; i < locations.size() - 1; i++) {
                AMapLocation l = locations.get(i);
                AMapLocation l2 = locations.get(i + 1);
                if (l.getTime() / 1000 <= timeEnd && l2.getTime() / 1000 <= timeEnd) {
                    LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
                    LatLng latLng2 = new LatLng(l2.getLatitude(), l2.getLongitude());
                    distance += AMapUtils.calculateLineDistance(latLng, latLng2);
                    endLocation = l2;
                }
            }
        }
        return distance;
    }

    /**
     * 地图上算两点距离
     */
    private float sumDistanceInRange(List<AMapLocation> locations, long timeStart, long timeEnd) {
        // Sums metres over consecutive fix pairs whose times both fall within timeStart and
        // timeEnd seconds, inclusive; a pair with either end outside is skipped whole. An empty or
        // single-fix list returns 0.
        float distance = 0;
        for (int i = 0; i < locations.size() - 1; i++) {
            AMapLocation l = locations.get(i);
            if (l.getTime() / 1000 >= timeStart && l.getTime() / 1000 <= timeEnd) {
                AMapLocation l2 = locations.get(i + 1);
                if (l2.getTime() / 1000 >= timeStart && l2.getTime() / 1000 <= timeEnd) {
                    LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
                    LatLng latLng2 = new LatLng(l2.getLatitude(), l2.getLongitude());
                    distance += AMapUtils.calculateLineDistance(latLng, latLng2);
                    endLocation = l2;
                }
            }
        }
        return distance;
    }

    /**
     * 计算步数增量
     */
    private IdTime startStep = null;
    /**
     * First and last step samples of the current computation. stepDeltaInRange sets both,
     * stepDeltaUntil sets only endStep, and startStep = endStep in calibrateStep passes the end on
     * as the next window's anchor.
     */
    private IdTime endStep = null;
    /**
     * Picks the first and last samples whose second lies in the range and returns the difference
     * of their ids. The difference is kept only when both ids are positive (sum and product above
     * zero), otherwise 0; ids 100 and 130 give 30. startStep is used directly, so the range must
     * contain at least one sample.
     */
    private int stepDeltaInRange(List<IdTime> stepRecords, long timeStart, long timeEnd) {
        int delta = 0;
        startStep = null;
        endStep = null;
        for (int i = 0; i < stepRecords.size(); i++) {
            IdTime s = stepRecords.get(i);
            if (s.time / 1000 >= timeStart && s.time / 1000 <= timeEnd) {
                if (startStep == null) {
                    startStep = stepRecords.get(i);
                }
                endStep = stepRecords.get(i);
            }
        }
        if (startStep.id + endStep.id > 0) {
            if (startStep.id * endStep.id > 0) {
                delta = endStep.id - startStep.id;
            }
        }
        return delta;
    }

    /**
     * 计算步数增量
     */
    private int stepDeltaUntil(List<IdTime> stepRecords, long until) {
        // Takes the last sample at or before until seconds and stops at the first later sample, so
        // samples must be in time order. Returns endStep.id minus the anchor's id when that is
        // positive; otherwise, for example when the count went down, it returns 0.
        int delta = 0;
        endStep = null;
        for (int i = 0; i < stepRecords.size(); i++) {
            IdTime s = stepRecords.get(i);
            if (s.time / 1000 <= until) {
                endStep = stepRecords.get(i);
            }else{
                break;
            }
        }
        if (endStep != null && startStep != null) {
            if (endStep.id - startStep.id > 0) {
                delta = endStep.id - startStep.id;
            }
        }
        return delta;
    }

    /**
     * Polls every two seconds until the timeout has passed since lastActiveTime, then posts
     * message 99 to the main-thread handler. An exception, including an interrupted sleep, ends
     * the thread without posting.
     */
    private class TimeoutThread extends Thread {
        public void run() {
            try {
                lastActiveTime = System.currentTimeMillis();
                timerRunning = true;
                while (timerRunning) {
                    // The limit is 60 × 6000 = 360000 ms, which is six minutes.
                    if (System.currentTimeMillis() - lastActiveTime >= 60 * 6000) {
                        timerRunning = false;
                        break;
                    }
                    Thread.sleep(2000);
                }
                Message m = new Message();
                m.what = 99;
                handler.sendMessage(m);

            } catch (Exception e) {
            }
        }
    }


}
