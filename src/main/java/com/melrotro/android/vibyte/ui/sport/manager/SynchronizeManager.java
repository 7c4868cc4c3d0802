/*
 * Runs a fixed chain of Bluetooth requests to the band: history, then today's heart rate, today's
 * activity and today's sleep, each stage starting the next from a background thread. Every stage
 * resets its public static status to -1, sends its request, and polls every 50 ms for up to 1200
 * ms until the status leaves -1. A status of 0 moves on to the next stage, and 1 starts a transfer
 * wait. Flags in NotificationAccessService gate each request, the shared lastTimestamp times every
 * wait, and a run ends through callback.onStop() or callback.error().
 */
package com.melrotro.android.vibyte.ui.sport.manager;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserManager;

public class SynchronizeManager implements SynchronizeManagerBase {
    /**
     * Checked by startSynchronize to refuse a second run; reset() and the end of the sleep stage
     * clear it.
     */
    public static boolean isSyncing = false;
    public static boolean hasSyncedToday = false;
    /**
     * Once this reaches MAX_RETRY_COUNT, the history stage is skipped; the first sync of a new day
     * sets it back to 0.
     */
    public static int retryCount = 0;
    String TAG = "SynchronizeManager";
    private static SynchronizeManager instance = null;
    /**
     * Every wait lasts at most TIMEOUT_MS and checks its condition every POLL_INTERVAL_MS, so at
     * most about 24 checks are made.
     */
    private final int MAX_RETRY_COUNT = 3;
    private final int TIMEOUT_MS = 1200;
    private final int POLL_INTERVAL_MS = 50;
    /**
     * Stage statuses are -1 while waiting for a reply, 0 to move on, and 1 to wait for a transfer.
     * Any other value ends that stage's thread with no callback at all.
     */
    public static int heartRateStatus = -1;
    public static int activityStatus = -1;
    public static int historyStatus = -1;
    public static int sleepStatus = -1;
    /**
     * Start of the current wait for every stage and thread. Because the field is public and
     * shared, any write to it from elsewhere restarts the wait in progress.
     */
    public static long lastTimestamp = System.currentTimeMillis();
    /**
     * Replaced on each startSynchronize call. The background threads read this field when they
     * report, so a newer call redirects the reports of a run already under way.
     */
    private SynchronizeCallback callback = null;
    /**
     * Static counters that make syncTodaySleep skip the sleep request on alternate calls, and they
     * keep their values across runs.
     */
    private static int stepCount = 0;
    private static int maxStepCount = 1;

    public static SynchronizeManager getInstance() {
        if (instance == null)
            instance = new SynchronizeManager();
        return instance;
    }

    /**
     * Clears the run flag and all four statuses, but leaves retryCount, stepCount and
     * lastTimestamp as they were.
     */
    public void reset() {
        try {
            isSyncing = false;
            heartRateStatus = -1;
            activityStatus = -1;
            historyStatus = -1;
            sleepStatus = -1;
        } catch (Exception e) {

        }
    }

    private SynchronizeManager() {
        isSyncing = false;
        heartRateStatus = -1;
        activityStatus = -1;
        historyStatus = -1;
        sleepStatus = -1;
    }

    @Override
    public void startSynchronize(SynchronizeCallback callback) {
        this.callback = callback;
        if (!isSyncing) {
            if (retryCount < MAX_RETRY_COUNT) {
                Log.e(TAG, "--------<SynchronizeManager>--------开始获取历史数据！");
                syncHistoryData();
            } else {
                Log.e(TAG, "--------<SynchronizeManager>--------(获取历史数据次数已达上限,没有历史数据)开始获取当天心率！");
                syncTodayHeartRate();
            }
        } else {
            Log.e(TAG, "--------<SynchronizeManager>--------不能发送同步请求！");
        }

    }


    private void syncHistoryData() {
        // Requires a connected band, sending allowed and no update in progress. Otherwise the
        // chain stops with an error before any thread starts; every later stage uses the same
        // guard.
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                && NotificationAccessService.CAN_SEND_MESSAGE
                && !NotificationAccessService.IS_UPDATE_MESSAGE) {
            // The status is cleared before sending so that a leftover value from an earlier run
            // cannot end the wait at once.
            historyStatus = -1;
            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendOpcodeEight();
            Log.e(TAG, "--------<SynchronizeManager>--------获取历史数据");
            new Thread() {
                @Override
                public void run() {
                    try {
                        lastTimestamp = System.currentTimeMillis();
                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS && historyStatus == -1) {
                            Thread.sleep(POLL_INTERVAL_MS);
                        }
                        if (historyStatus == -1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------！获取历史数据超时，同步失败！");
                            // On timeout the chain still moves on while heartRateStatus is unset;
                            // if it already holds a value, the run ends with an error instead.
                            if (heartRateStatus == -1) {
                                syncTodayHeartRate();
                            } else {
                                callback.error("获取历史数据超时，同步失败!");
                            }
                        } else if (historyStatus == 0) {
                            // A status of 0 skips straight to heart rate without calling onStart
                            // or onProgress.
                            syncTodayHeartRate();
                        } else if (historyStatus == 1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(有历史数据)");
                            // With data, onProgress and onStart are sent before the transfer wait,
                            // so callers get one onStart for each stage that has data.
                            callback.onProgress("正在获取历史数据..." );
                            // Sending stays blocked during the transfer and is released once the
                            // band has been quiet for the wait.
                            NotificationAccessService.CAN_SEND_MESSAGE = false;
                            callback.onStart();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // This wait has no status exit; it ends only after 1200 ms
                                        // pass without lastTimestamp being refreshed.
                                        lastTimestamp = System.currentTimeMillis();
                                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS) {
                                            Thread.sleep(POLL_INTERVAL_MS);
                                        }
                                        // Sending must be re-enabled before the next stage,
                                        // because its guard refuses to run while CAN_SEND_MESSAGE
                                        // is false.
                                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                                        syncTodayHeartRate();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }


                }
            }.start();

        } else {
            callback.error("没有连接蓝牙设备！");
        }

    }

    private void syncTodayHeartRate() {
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                && NotificationAccessService.CAN_SEND_MESSAGE
                && !NotificationAccessService.IS_UPDATE_MESSAGE) {

            // The first sync of a new day wipes today's realtime and stored data before asking for
            // heart rate, and restores the history attempts.
            if (UserManager.getInstance(SJJLApplication.application).needsDailyReset()) {
                Log.e(TAG, "当天第一次登录");
                retryCount = 0;
                hasSyncedToday = true;
                RealtimeData.getInstance(SJJLApplication.application).resetToday(TAG + "->新的一天，重置实时数据");
                TodayDataManager.getInstance(SJJLApplication.application).clear2(TAG + "->新的一天，删除当天数据");

            }
            Log.e(TAG, "--------<SynchronizeManager>--------(没有历史数据)->开始获取当天心率");
            heartRateStatus = -1;
            BleMessageManager.getInstance(SJJLApplication.application.getService()).getDailyHeartRate();
            new Thread() {
                @Override
                public void run() {
                    try {
                        lastTimestamp = System.currentTimeMillis();
                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS && heartRateStatus == -1) {
                            Thread.sleep(POLL_INTERVAL_MS);
                        }
                        if (heartRateStatus == -1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------！获取当天心率超时，同步失败！");
                            // On timeout the chain moves on to activity only while activityStatus
                            // is still unset; otherwise the run ends with an error.
                            if (activityStatus == -1) {
                                syncTodayActivity();
                            } else {
                                callback.error("获取当天心率超时，同步失败!");
                            }
                        } else if (heartRateStatus == 0) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(没有当天心率)");
                            syncTodayActivity();
                        } else if (heartRateStatus == 1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(有当天心率)");
                            callback.onProgress( "正在获取当天心率..." );
                            // As with history, sending is blocked until the transfer goes quiet.
                            NotificationAccessService.CAN_SEND_MESSAGE = false;
                            callback.onStart();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        lastTimestamp = System.currentTimeMillis();
                                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS) {
                                            Thread.sleep(POLL_INTERVAL_MS);
                                        }
                                        Log.e(TAG, "--------<SynchronizeManager>--------！获取当天心率超时，线程结束！开始获取当天活动");
                                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                                        syncTodayActivity();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }


                }
            }.start();

        } else {
            // An unmet guard at any later stage also ends the run with this error, including when
            // sending is still blocked by an earlier transfer.
            callback.error("没有连接蓝牙设备！");
        }

    }

    private void syncTodayActivity() {
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                && NotificationAccessService.CAN_SEND_MESSAGE
                && !NotificationAccessService.IS_UPDATE_MESSAGE) {
            Log.e(TAG, "--------<SynchronizeManager>--------(没有当天心率)->开始获取当天活动");
            activityStatus = -1;
            BleMessageManager.getInstance(SJJLApplication.application.getService()).getDailyActivity();
            new Thread() {
                @Override
                public void run() {
                    try {
                        lastTimestamp = System.currentTimeMillis();
                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS && activityStatus == -1) {
                            Thread.sleep(POLL_INTERVAL_MS);
                        }
                        if (activityStatus == -1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------！获取当天活动超时，同步失败！");
                            if (activityStatus == -1) {
                                syncTodaySleep();
                            } else {
                                callback.error("获取当天活动超时，同步失败!");
                            }
                        } else if (activityStatus == 0) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(没有当天活动)");
                            syncTodaySleep();
                        } else if (activityStatus == 1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(有当天活动)");
                            callback.onProgress( "正在获取当天活动..." );
                            // Sending is blocked during the activity transfer and is released when
                            // the wait below expires, before the sleep stage checks the same flag.
                            NotificationAccessService.CAN_SEND_MESSAGE = false;
                            callback.onStart();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        lastTimestamp = System.currentTimeMillis();
                                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS) {
                                            Thread.sleep(POLL_INTERVAL_MS);
                                        }
                                        Log.e(TAG, "--------<SynchronizeManager>--------！获取当天活动超时，线程结束！开始获取当天睡眠数据");
                                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                                        syncTodaySleep();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }.start();

        } else {
            callback.error("没有连接蓝牙设备！");
        }

    }

    private void syncTodaySleep() {
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                && NotificationAccessService.CAN_SEND_MESSAGE
                && !NotificationAccessService.IS_UPDATE_MESSAGE) {
// stepCount alternates the outcome because maxStepCount is 1. A call that finds 0 finishes the run
// without a sleep request and leaves 1; the next call finds 1, sets it back to 0 and sends the
// request.
if(stepCount++<maxStepCount){
    Log.e(TAG, "--------<SynchronizeManager>--------(不能获取当天睡眠数据)-同步完成");
    reset();
    NotificationAccessService.CAN_SEND_MESSAGE = true;
    SynchronizeManager.isSyncing = false;
    callback.onStop();
}else{
    stepCount=0;
    Log.e(TAG, "--------<SynchronizeManager>--------开始获取当天睡眠数据");
            sleepStatus = -1;
            // The sleep stage sends getDailyStepCount and then waits on sleepStatus.
            BleMessageManager.getInstance(SJJLApplication.application.getService()).getDailyStepCount();
            new Thread() {
                @Override
                public void run() {
                    try {
                        lastTimestamp = System.currentTimeMillis();
                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS && sleepStatus == -1) {
                            Thread.sleep(POLL_INTERVAL_MS);
                        }
                        // A timeout here ends the run with an error. Unlike the 0 and 1 paths, it
                        // leaves isSyncing and CAN_SEND_MESSAGE as they were.
                        if (sleepStatus == -1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------！获取当天睡眠数据超时，同步失败！");
                            callback.error("获取当天活动超时，同步失败!");
                        } else if (sleepStatus == 0) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(没有当天睡眠数据)-同步完成");
                            // reset() already clears isSyncing and the statuses; sending is
                            // restored so that later requests pass the guard.
                            reset();
                            NotificationAccessService.CAN_SEND_MESSAGE = true;
                            SynchronizeManager.isSyncing = false;
                            callback.onStop();
                        } else if (sleepStatus == 1) {
                            Log.e(TAG, "--------<SynchronizeManager>--------(有当天睡眠数据)");
                            callback.onProgress( "正在获取当天睡眠数据..." );
                            NotificationAccessService.CAN_SEND_MESSAGE = false;
                            callback.onStart();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        lastTimestamp = System.currentTimeMillis();
                                        while (System.currentTimeMillis() - lastTimestamp < TIMEOUT_MS) {
                                            Thread.sleep(POLL_INTERVAL_MS);
                                        }
                                        // This path ends the run through onStop() and allows
                                        // sending again.
                                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                                        isSyncing = false;
                                        callback.onStop();
                                        Log.e(TAG, "--------<SynchronizeManager>--------！获取当天睡眠数据超时，线程结束！同步完成！");
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());

                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        // An exception in the polling thread clears the run flag but sends no
                        // callback.
                        Log.e(TAG, e.toString());
                        isSyncing = false;
                    }
                }
            }.start();
}

        } else {
            callback.error("没有连接蓝牙设备！");
        }

    }
}
