/*
 * Main tabbed screen: it hosts four fragments in a FragmentTabHost and, around the activity
 * lifecycle, runs background work that talks to the paired band over Bluetooth and to the app
 * server over HTTP. onCreate builds the tabs, fetches the user profile and then pushes the step
 * length to the band through synchronizedConfig, starts synchronizedData when a device is bound,
 * starts a thread that polls for the band version, and finally calls synchHistory to upload or
 * request the error log. onResume reconnects Bluetooth and polls the battery on a single-thread
 * executor; the receiver registered in onStart and unregistered in onStop reacts to band and
 * update broadcasts. Worker threads share static flags from NotificationAccessService, AppState
 * and DeviceFragment, and they stop on the volatile or plain flags that onDestroy sets.
 */
package com.melrotro.android.vibyte.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.device.DeviceFragment;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.ui.history.HistoryFragment;
import com.melrotro.android.vibyte.ui.sport.SportFragment;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;
import com.melrotro.android.vibyte.ui.user.UserFragment;
import com.melrotro.android.vibyte.update2.AppUpdater;
import com.melrotro.android.vibyte.update2.MasterUpdater;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.util.JsonParser;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PermissionChecker;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 主界面
 */
public class MenuActivity extends FragmentActivity implements
        GestureDetector.OnGestureListener {

    /**
     * Set through setCurrFragment; dispatchTouchEvent lets a SportFragment see touches first, and
     * onKeyDown hands the back key to whichever fragment is stored here.
     */
    BaseFragment currFragment;
    String TAG = "MenuActivity";
    FragmentTabHost fragmentTabHost;
    /**
     * Tab tags and labels. Index i lines up with btBgs[i] and fragments[i], so all three arrays
     * must keep the same length and order. The last index is the device tab, which onCreate
     * selects when no device is bound.
     */
    String[] names = new String[]{"运动", "历史", "个人", "设备"};
    int[] btBgs = new int[]{R.drawable.tab_sport_bg, R.drawable.tab_history_bg,
            R.drawable.tab_user_bg, R.drawable.tab_device_bg};
    Class[] fragments = new Class[]{SportFragment.class,
            HistoryFragment.class, UserFragment.class, DeviceFragment.class};
    /**
     * Static, so it lasts for the whole process. Once the low-battery dialog's onExitOk callback
     * clears it, later power_warn broadcasts show no dialog until the process restarts.
     */
    private static boolean isWarnPower = true;
    private GestureDetector gestureDetector;
    /**
     * Minimum horizontal travel, in pixels, for onFling to count a swipe. onCreate overwrites this
     * default with the scroll_width dimension.
     */
    float scrollWidth = 150;
    ProfileInfo versionFile;
    FinalHttp finalHttp;
    /**
     * Loop flag for the synchronizedData thread. It is set true when that thread starts and false
     * when the sync chain finishes or onDestroy runs.
     */
    boolean activityIsAlive;

    /**
     * Set true when the version-polling thread starts and reset to false in onDestroy.
     */
    public static boolean isGettedMasterVersion = false;
    /**
     * Reset when the version-polling thread starts; set when a master-version broadcast arrives.
     */
    private static boolean hasGettedMasterFromBluetooth = false;

    /**
     * Static timestamp in milliseconds that throttles battery polling across onResume calls and
     * activity instances. It starts at 0, so the first resume always polls.
     */
    private static long lastGetPowerTime = 0;
    ExecutorService powerService;
    /**
     * Written by the UI thread in onDestroy and read by the executor worker, hence volatile;
     * clearing it ends the battery loop at its next check.
     */
    volatile boolean powerThreadIsRun = true;
    /**
     * Set only in onDestroy; it ends the version-polling loop and the synchronizedConfig loop.
     */
    private volatile boolean activityDestroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs in one try, so a failure skips every later step in this block, while
        // synchHistory below still runs in its own try.
        try {

            setContentView(R.layout.activity_menu);
            gestureDetector = new GestureDetector(this, this);
            finalHttp = new FinalHttp();
            finalHttp.configCharset("utf8");
            fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.menu_content);
            // getDimension returns pixels, which matches the pixel coordinates compared in
            // onFling.
            scrollWidth = this.getResources().getDimension(R.dimen.scroll_width);


            // Each tab is tagged and labelled by names[i], uses the indicator view from
            // getView(i), and instantiates fragments[i] with no argument bundle.
            for (int i = 0; i < names.length; i++) {
                TabHost.TabSpec spec = fragmentTabHost.newTabSpec(names[i]).setIndicator(getView(i));
                fragmentTabHost.addTab(spec, fragments[i], null);
                fragmentTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
            }

            // 未绑定设备时，直接跳至设备界面
            if (!DevicePrefs.getInstance(this).isDeviceAdded()) {
                // names.length - 1 is 3, the device tab, so a user without a bound band lands
                // where the binding happens.
                fragmentTabHost.setCurrentTab(names.length - 1);
            }

            fragmentTabHost.getTabWidget().setDividerDrawable(null);


            // 网络-获取用户信息
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Asks the server to find the profile for the stored user id.
                AjaxParams params = new AjaxParams();
                params.put("request_type", "find");
                params.put("userId", NetworkUtils.getUserId(this));
                finalHttp.post("http://app-server.example/vibyte_app/app/controllor/user/userInfoManager.php", params, new AjaxCallBack<Object>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        Log.e(TAG, "获取用户信息-成功 : " + t.toString());
                        UserInfo userInfo = JsonParser.parseUserProfile(t.toString());
                        if (userInfo != null) {
                            UserConfig.getInstance(MenuActivity.this).setStepLength(userInfo.getBmi());
                            UserManager.getInstance(MenuActivity.this).saveUserInfo(TAG, userInfo);
                            Log.e(TAG, "设置同步状态 : 没有同步！");
                            UserManager.getInstance(MenuActivity.this).setSyncState(TAG, false);
                            synchronizedConfig();
                        } else {
                            UserManager.getInstance(MenuActivity.this).clearUser();
                        }
                    }
                });
            }

            // Without a bound device, the sync chain is not started here; the GATT-connected
            // broadcast starts it later for a new device.
            if (DevicePrefs.getInstance(this).isDeviceAdded()) {
                synchronizedData();
            }

            // Must exist before onResume, which submits battery polling to it; onDestroy shuts it
            // down with shutdownNow.
            powerService = Executors.newSingleThreadExecutor();

            // Polls about every 3 to 5 seconds until the band version is known or the activity is
            // destroyed. It asks only while there is network, the Bluetooth flags and service
            // report a connection, and a device is bound.
            new Thread() {
                @Override
                public void run() {
                    isGettedMasterVersion = true;
                    hasGettedMasterFromBluetooth = false;
                    while (!activityDestroyed) {
                        Log.e(TAG, "<线程-检查获取主控版本>----- 。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。");
                        try {
                            if (NetworkUtils.isNetworkAvailable(MenuActivity.this)
                                    && NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                                    && NotificationAccessService.CAN_SEND_MESSAGE
                                    && SJJLApplication.application
                                    .getService().hasConnectBluetooth()
                                    && DevicePrefs.getInstance(MenuActivity.this).isDeviceAdded()) {
                                // The version level is looked up by the saved device's name; 0 is
                                // treated as not yet received.
                                int version = DevicePrefs.getInstance(MenuActivity.this)
                                        .getVersionLevel(
                                                DevicePrefs
                                                        .getInstance(MenuActivity.this).loadDevice()
                                                        .getName());
                                if (version == 0) {
                                    Log.e(TAG, "手环版本=============== 还在获取：" + version);
                                    // A successful send waits 5 seconds for the reply before
                                    // checking again; a failed send retries after 3 seconds.
                                    if (BleMessageManager.getInstance(
                                            SJJLApplication.application.getService()).getVersionInfo()) {
                                        Log.e(TAG, "手环版本===============发送获取版本成功！" + version);
                                        Thread.sleep(5000);
                                    } else {
                                        Log.e(TAG, "手环版本===============发送获取版本失败！" + version);
                                        Thread.sleep(3000);
                                    }
                                } else {
                                    Log.e(TAG, "手环版本--------------手环" + version);
                                    // Any non-zero version ends the thread for good, so a later
                                    // version change is not polled here.
                                    break;
                                }

                            } else {
                                Thread.sleep(5000);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "手环版本===============发送获取版本错误：" + e.toString());
                            // Any exception, including a null device from loadDevice or a missing
                            // service, also ends polling permanently.
                            break;
                        }
                    }
                }
            }.start();

        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onCreate()", e.toString());
        }

        // synchHistory is kept outside the setup try so it still runs when tab or thread setup
        // fails; it must come after setup in any case because it creates logHandler, which
        // getErrorLog needs.
        try {
            synchHistory();
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onCreate()->"
                    + " synchHistory()", e.toString());
        }


    }

    private Handler logHandler;

    /**
     * Error-log upload and history sync. With network and an existing log file, it uploads the
     * file and, only when the upload succeeds, deletes it and fetches history. With network and no
     * file, it schedules a log request to the band and fetches history at once. Without network,
     * it only schedules the band log request, and only for a bound device.
     */
    private void synchHistory() {

        // Created on the calling thread's looper (the main thread from onCreate); getErrorLog
        // posts its delayed task here, so this must run before getErrorLog.
        logHandler = new Handler();

        if (NetworkUtils.isNetworkAvailable(this)) {
            File logFile = new File(
                    PickerData.getFilesDirSlashPath()
                            + PickerData.getErrorLogFileName()
            );
            // May be null; then the upload omits userId and history is not fetched.
            final UserInfo user = UserManager.getInstance(this)
                    .loadUserInfo();

            // 上传日志
            if (logFile.exists()) {
                FinalHttp fHttp = new FinalHttp();
                AjaxParams params = new AjaxParams();
                if (user != null) {
                    params.put("userId", user.getId());
                }
                // The whole log file content is sent as the content parameter.
                params.put("content", FileLogger.readLog(PickerData
                        .getFilesDirSlashPath()
                        + PickerData.getErrorLogFileName()));
                fHttp.post("http://app-server.example/vibyte_app/app/controllor/log/deviceLogManager.php", params,
                        new AjaxCallBack<Object>() {

                            @Override
                            public void onSuccess(Object t) {
                                super.onSuccess(t);
                                // Success is judged by the response text containing the substring
                                // "true"; any other response keeps the file for the next launch.
                                if (t != null && t.toString().contains("true")) {
                                    Log.e(TAG, "上传日志成功！");
                                    // Deleting the uploaded file means the next launch takes the
                                    // no-file branch and asks the band for a fresh log.
                                    FileLogger.deleteFile(PickerData.getFilesDirSlashPath()
                                            + PickerData.getErrorLogFileName());

                                    if (user != null) {
                                        // In this branch, history is fetched only after a
                                        // successful upload, so a failed upload also skips the
                                        // history fetch this time.
                                        NetHistoryDataManager.getInstance(MenuActivity.this).fetchAllHistory(NetworkUtils.getUserId(MenuActivity.this));
                                    }
                                } else {
                                    Log.e(TAG, "上传日志失败！");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                super.onFailure(t, strMsg);
                                Log.e(TAG, "上传日志失败！");
                            }
                        });
            } else {
                Log.e(TAG, "没有日志文件->获取日志！");
                // The band log is requested 20 seconds later through logHandler, while history
                // sync below starts immediately.
                getErrorLog();

                // 同步历史数据
                if (user != null) {
                    NetHistoryDataManager.getInstance(MenuActivity.this).fetchAllHistory(NetworkUtils.getUserId(MenuActivity.this));
                }

            }

        } else {
            // 获取日志
            Log.e(TAG, "没有联网获取日志！");
            if (DevicePrefs.getInstance(this).isDeviceAdded()) {
                getErrorLog();
            }

        }
    }

    /**
     * Builds the indicator for tab paramInt from menu_tabcontent, using btBgs for the icon and
     * names for the label. If filling it fails, the bare inflated view is still returned so the
     * tab is still added.
     */
    private View getView(int paramInt) {
        View localView = View.inflate(this, R.layout.menu_tabcontent, null);
        try {
            ImageView localImageView = (ImageView) localView.findViewById(R.id.tab_iamge);
            TextView localTextView = (TextView) localView.findViewById(R.id.tab_text);
            localImageView.setImageResource(this.btBgs[paramInt]);
            localTextView.setText(this.names[paramInt]);
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onCreate()", e.toString());
        }
        return localView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // 关闭同步数据的状态
            SynchronizeManager.isSyncing = false;

            // 检查蓝牙连接状态
            Log.e(TAG, "系统广播:时间变化=>检查蓝牙是否连接");
            // Reconnects to the stored address when the service reports no connection or the
            // static status flag is false. Errors are swallowed, so a failed reconnect does not
            // block battery polling.
            if (DevicePrefs.getInstance(this).isDeviceAdded()) {
                try {
                    if (DevicePrefs.getInstance(this).loadDevice() != null
                            && SJJLApplication.application.getService() != null) {
                        if (!SJJLApplication.application.getService()
                                .hasConnectBluetooth()
                                || !NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                            SJJLApplication.application.connectService(DevicePrefs
                                    .getInstance(this).loadDevice().getAddress());
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Throttle: a resume at t=0 starts a poll, one at t=5 s is skipped, and one at t=8 s
            // polls again.
            if (System.currentTimeMillis() - lastGetPowerTime > 7000) {
                lastGetPowerTime = System.currentTimeMillis();
                // Tasks on the single-thread executor run one after another, so a newly queued
                // poll waits until the previous loop has ended.
                powerService.execute(new Runnable() {

                    @Override
                    public void run() {

                        // Resets the flags that end this loop. The battery broadcast sets
                        // DeviceFragment.isGettedPower to true, and the next pass then stops.
                        powerThreadIsRun = true;
                        DeviceFragment.isGettedPower = false;
                        while (powerThreadIsRun) {
                            try {
                                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                                        && NotificationAccessService.CAN_SEND_MESSAGE
                                        && SJJLApplication.application.getService()
                                        .hasConnectBluetooth()) {
                                    if (!DeviceFragment.isGettedPower) {
                                        Log.e(TAG, "<线程>----- 获取电量!");
                                        // After a successful request it waits 4 seconds for the
                                        // battery reply; a failed send retries after 1 second.
                                        if (BleMessageManager.getInstance(
                                                SJJLApplication.application.getService()).sendOpcodeZero()) {
                                            Thread.sleep(4000);
                                        } else {
                                            Thread.sleep(1000);
                                        }
                                    } else {
                                        // The battery value has arrived, so the loop flag is
                                        // cleared and the task ends.
                                        powerThreadIsRun = false;
                                        break;
                                    }
                                } else {
                                    // Not connected: it checks again after 1 second.
                                    Thread.sleep(1000);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } else {
                Log.e(TAG, "不获取电量！");
            }

            LocationManager.getInstance(this).startLocationOnce2();
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onResume()", e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The Bluetooth permission check is done only when a band is bound.
            if (DevicePrefs.getInstance(this).isDeviceAdded()) {
                PermissionChecker.getInstance().checkBluetooth(this);
            }

            // 广播
            registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());

            // The app update check is passed the account's user mode and runs only with network.
            if (NetworkUtils.isNetworkAvailable(this)) {
                // 本地app-DFU版本更新
                AppUpdater.getInstance(this).checkForUpdate(
                        AccountPrefs.getInstance(this).getUserMode());
            }
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onStart()", e.toString());
        }

    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Pairs with registerReceiver in onStart; unregistering a receiver that was never
            // registered throws and is reported by the catch below.
            unregisterReceiver(broadcastReceiver);
            Log.e(TAG, "MenuActivity onStop()");
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onStop()", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Each flag stops a different worker: activityIsAlive stops synchronizedData,
            // powerThreadIsRun stops the battery loop, and activityDestroyed stops version polling
            // and synchronizedConfig. shutdownNow then interrupts any running battery task.
            activityIsAlive = false;
            Log.e(TAG, "MenuActivity onDestroy()");
            powerThreadIsRun = false;
            isGettedMasterVersion = false;
            activityDestroyed = true;
            powerService.shutdownNow();
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "onStop()", e.toString());
        }
    }

    public void setCurrFragment(BaseFragment currFragment) {
        this.currFragment = currFragment;
    }

    /**
     * When the current fragment is a SportFragment, it sees every touch first. If its onTouch
     * returns true, the event is consumed and false is returned without passing it to the views;
     * otherwise normal dispatch runs. On an exception, the event falls back to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isDispach = true;
        try {
            if (currFragment != null
                    && currFragment instanceof SportFragment) {
                SportFragment sportFragment = (SportFragment) currFragment;
                isDispach = !sportFragment.onTouch(event);
            }
            if (isDispach)
                return super.dispatchTouchEvent(event);
            else
                return isDispach;
        } catch (Exception e) {
            ErrorReporter.report(this, TAG, "dispatchTouchEvent()", e.toString());
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * The back key press is handed to the current fragment's onKeyBack and reported as handled, so
     * the fragment decides what back does; other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            currFragment.onKeyBack();
            rlt = true;
        } else {
            rlt = super.onKeyDown(keyCode, event);
        }
        return rlt;
    }

    /**
     * Receives only touches that no view consumed and feeds them to the GestureDetector built in
     * onCreate, whose callbacks are the listener methods below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return gestureDetector.onTouchEvent(ev);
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * A swipe counts when the horizontal travel exceeds scrollWidth and the horizontal speed
     * exceeds 200 pixels per second. Example with scrollWidth 150: a fling from x=400 to x=200 at
     * -800 px/s travels 200, which is over 150, so it is a left swipe and true is returned. A
     * swipe is only logged and consumed; the tab does not change.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        Log.e(TAG, "1滑动！");
        if (e1.getX() - e2.getX() > scrollWidth && Math.abs(velocityX) > 200) {
            Log.e(TAG, "---1向左滑动！");
            return true;
        } else if (e2.getX() - e1.getX() > scrollWidth
                && Math.abs(velocityX) > 200) {
            Log.e(TAG, "---1向右滑动！");
            return true;
        }
        return false;
    }

    /**
     * Each branch handles one action added in makeGattUpdateIntentFilter. Any exception, such as a
     * non-numeric battery extra, is reported instead of propagating.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action
                        .equals("com.melrotro.android.vibyte.get_app_version")) {
                    // A non-null network software record marks an app update as one to announce;
                    // null clears that mark.
                    versionFile = VersionManager.getInstance(MenuActivity.this)
                            .getAppNetSoftwareInfo();
                    if (versionFile != null) {
                        SJJLApplication.isTipUpdate = true;
                    } else {
                        SJJLApplication.isTipUpdate = false;
                    }
                } else if (action
                        .equals("com.melrotro.android.vibyte.deviceinfo.deviceinfo.master.version")) {
                    // The version string is only logged; the update decision is left to
                    // MasterUpdater with the account's user mode.
                    final String masterVersion = intent
                            .getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    hasGettedMasterFromBluetooth = true;
                    // 比较更新数据
                    MasterUpdater.getInstance(MenuActivity.this).checkForUpdate(AccountPrefs.getInstance(MenuActivity.this).getUserMode());
                    Log.e(TAG, "主控版本广播:  " + masterVersion);
                } else if (action.equals("com.melrotro.android.vibyte.get_master_version")) {
                    SJJLApplication.isTipDfuUpdate = true;
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                    // The new-device flag is cleared before syncing, so later reconnects of the
                    // same band do not start the sync chain again.
                    if (DevicePrefs.getInstance(MenuActivity.this).isNewDevice()) {
                        Log.e(TAG, "新设备数据还没有同步！");
                        DevicePrefs.getInstance(MenuActivity.this).setNewDevice(false);
                        synchronizedData();
                    }
                } else if (action.equals("com.melrotro.android.vibyte.power_warn")) {
                    if (isWarnPower)
                        ExitHelp.showConfirmDialog(MenuActivity.this, "提示", "手环电量低，请及时充电！", "本次不再提醒", "确定", new ExitHelp.OnExitEvent() {

                            @Override
                            public void onExitOk() {
                                isWarnPower = false;
                            }

                            @Override
                            public void onExitCancel() {

                            }
                        });
                } else if (action.equals("com.melrotro.android.vibyte.bettery")) {
                    // Set first, which ends the battery polling loop even when the value below
                    // fails to parse.
                    DeviceFragment.isGettedPower = true;
                    final String data = intent
                            .getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    // The extra must be a decimal integer string; anything else throws
                    // NumberFormatException and skips storing and checking.
                    int power = Integer.parseInt(data);
                    DeviceFragment.currPower = power;
                    RealtimeData.getInstance(MenuActivity.this).setPower(
                            power);
                    checkPower(power);
                } else if (action.equals("com.melrotro.android.vibyte.need.update.master")) {
                    // Clicking through opens UpdateActivity with FLAG_ACTIVITY_CLEAR_TOP; the
                    // other choice only closes the dialog.
                    ExitHelp.showConfirmDialog(MenuActivity.this, "警告",
                            "主控版本过低，无法正常使用，为避免严重错误，请立即升级！", "立即前往", "稍后升级",
                            new ExitHelp.OnExitEvent() {

                                @Override
                                public void onExitOk() {
                                    Intent it = new Intent(MenuActivity.this,
                                            UpdateActivity.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                }

                                @Override
                                public void onExitCancel() {
                                }
                            });
                }

            } catch (Exception e) {
                ErrorReporter.report(MenuActivity.this, TAG,
                        "broadcastReceiver()", e.toString());
            }
        }
    };

    /**
     * Lists seven actions, each matching one branch of broadcastReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        // 获取app版本完成
        intentFilter.addAction("com.melrotro.android.vibyte.get_app_version");
        // 获取主控版本完成
        intentFilter.addAction("com.melrotro.android.vibyte.deviceinfo.deviceinfo.master.version");
        // 电量过低警告
        intentFilter
                .addAction("com.melrotro.android.vibyte.power_warn");
        // 电量
        intentFilter.addAction("com.melrotro.android.vibyte.bettery");
        // 需要更新主控设备
        intentFilter
                .addAction("com.melrotro.android.vibyte.need.update.master");
        // dfu设备主控
        intentFilter
                .addAction("com.melrotro.android.vibyte.get_master_version");
        return intentFilter;
    }

    /**
     * Sends power_warn for readings of 8 or below, except 125, and this activity's own receiver
     * turns it into the dialog. Example: 5 sends, 9 does not, and 125 does not.
     */
    private void checkPower(int battery) {
        try {
            Log.e(TAG, "电量 :" + battery);
            if (battery != 125 && battery <= 8) {
                sendBroadcast(new Intent(
                        "com.melrotro.android.vibyte.power_warn"));
            }
        } catch (Exception e) {
            ErrorReporter.report(MenuActivity.this, TAG, "broadcastReceiver()",
                    e.toString());
        }
    }

    /**
     * Instance flags that are never reset, so each one-shot request in synchronizedData is sent at
     * most once per activity instance, even if the sync chain runs again after a reconnect.
     */
    boolean hasGettedHrMotor = false;
    boolean hasGettedSadentary = false;
    boolean hasGettedTurnWrist = false;
    boolean hasGettedAutoRecordActive = false;

    // 同步各种数据
    private void synchronizedData() {

        new Thread() {
            @Override
            public void run() {

                try {
                    // Shared by every thread this method starts, so whichever finishes first also
                    // ends any other at its next loop check.
                    activityIsAlive = true;

                    // 获取---用户个人信息 / 用户设置 / 闹钟 / 背景灯 / 步幅
                    AppState.userInfoStatus = -1;
                    AppState.userSettingsStatus = -1;
                    AppState.alarmStatus = -1;
                    AppState.backlightStatus = -1;
                    AppState.stepStatus = -1;

                    while (activityIsAlive) {
                        try {
                            Log.e(TAG, "(check) 发送服务器配置至蓝牙... ");
                            // 检查蓝牙连接状态
                            if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                                    && NotificationAccessService.CAN_SEND_MESSAGE
                                    && SJJLApplication.application.getService()
                                    .hasConnectBluetooth()) {


                                // 闹钟
                                if (AppState.alarmStatus != 0) {
                                    Log.e(TAG, "(send) 获取---获取闹钟  。。。。。。。");
                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).getAlarmClock();
                                    Thread.sleep(2000);
                                    continue;
                                }
                                // 获取---用户设置
                                else if (AppState.userSettingsStatus != 0) {
                                    Log.e(TAG, "(send) 获取---用户设置  。。。。。。。");
                                    BleMessageManager.getInstance(
                                            SJJLApplication.application.getService()).getSportGoal();
                                    Thread.sleep(2000);
                                    continue;
                                }
                                // 获取---用户个人信息
                                else if (AppState.userInfoStatus != 0) {
                                    Log.e(TAG, "(send) 获取---用户信息  。。。。。。。");
                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).getPersonalInfo();
                                    Thread.sleep(2000);
                                    continue;
                                }
                                // 获取----步幅
                                else if (AppState.stepStatus != 0) {
                                    Log.e(TAG, "(send) 获取---步幅  。。。。。。。");
                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).getStepLength();
                                    Thread.sleep(2000);
                                    continue;
                                }
                                // 获取---背景灯设置
                                else if (AppState.backlightStatus != 0) {
                                    Log.e(TAG, "(send) 获取---背景灯设置  。。。。。。。");
                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).getBacklightSwitch();
                                    Thread.sleep(2000);
                                    continue;
                                }
                                // 发送---步幅
                                else if (!BleMessageManager.getInstance(SJJLApplication.application.getService())
                                        .sendStepLength(UserConfig.getInstance(MenuActivity.this).getStepLength())) {
                                    Log.e(TAG, "(send) 获取---背景灯设置  。。。。。。。");
                                    Thread.sleep(2000);
                                    continue;
                                }

                                // 久坐提醒时间
                                if (!hasGettedSadentary) {
                                    if (BleMessageManager.getInstance(SJJLApplication.application.getService()).getLongSitReminder()) {
                                        hasGettedSadentary = true;
                                        Log.e(TAG, "(send) 获取---  久坐提醒时间:发送成功！");
                                    } else {
                                        Log.e(TAG, "(send) 获取---  久坐提醒时间:发送失败！");
                                        Thread.sleep(2000);
                                        continue;
                                    }
                                }

                                // 翻腕
                                if (!hasGettedAutoRecordActive) {
                                    if (BleMessageManager.getInstance(SJJLApplication.application.getService()).getAutoRecordSwitch()) {
                                        hasGettedAutoRecordActive = true;
                                        Log.e(TAG, "(send) 获取--- 翻腕开关:发送成功！");
                                    } else {
                                        Log.e(TAG, "(send) 获取--- 翻腕开关:发送失败！");
                                        Thread.sleep(2000);
                                        continue;
                                    }
                                }

                                if (!hasGettedTurnWrist) {
                                    if (BleMessageManager.getInstance(SJJLApplication.application.getService()).getWristFlipSwitch()) {
                                        hasGettedTurnWrist = true;
                                    } else {
                                        Log.e(TAG, "(send) 获取--- 自动记录活动开关 。。。。。。。");
                                        Thread.sleep(2000);
                                        continue;
                                    }
                                }
                                // Everything has been sent, so the flag is cleared and the thread
                                // exits.
                                activityIsAlive = false;
                                break;
                            } else {
                                // Not connected: the check is repeated every 2 seconds.
                                Thread.sleep(2000);
                            }
                        } catch (Exception e1) {
                            // Any failure inside the loop ends the whole sync run after reporting.
                            ErrorReporter.report(MenuActivity.this, TAG, "synchronizedData()",
                                    e1.toString());
                            break;
                        }
                    }

                } catch (Exception e) {
                    ErrorReporter.report(MenuActivity.this, TAG, "synchronizedData()",
                            e.toString());
                }

            }
        }.start();


    }


    /**
     * 把步幅发送至蓝牙
     */
    private void synchronizedConfig() {

        new Thread() {

            @Override
            public void run() {

                try {
                    while (!activityDestroyed) {
                        Log.e(TAG, "(check) 发送步幅至蓝牙... ");
                        // 检查蓝牙连接状态
                        if (DevicePrefs.getInstance(MenuActivity.this)
                                .isDeviceAdded()
                                && NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                                && NotificationAccessService.CAN_SEND_MESSAGE
                                && SJJLApplication.application.getService()
                                .hasConnectBluetooth()) {
                            if (!BleMessageManager.getInstance(SJJLApplication.application.getService())
                                    .sendStepLength(UserConfig.getInstance(
                                            MenuActivity.this).getStepLength())) {
                                Log.e(TAG, "(send) 发送步幅至蓝牙  ： 发送失败！");
                                Thread.sleep(2000);
                                continue;
                            } else {
                                Log.e(TAG, "(send) 发送步幅至蓝牙  ： 成功发送！ => "
                                        + UserConfig.getInstance(
                                        MenuActivity.this)
                                        .getStepLength());
                                break;
                            }
                        }
                        // Reached only when the connection check fails, because success breaks out
                        // and failure continues.
                        Thread.sleep(2000);
                    }
                } catch (Exception e) {
                    try {

                        ErrorReporter.report(MenuActivity.this, TAG, "synchronizedConfig()",
                                e.toString());
                    } catch (Exception e1) {
                        ErrorReporter.report(MenuActivity.this, TAG, "synchronizedConfig()",
                                e1.toString());
                    }
                }
            }
        }.start();
    }

    /**
     * After a 20-second delay on logHandler, it starts a thread that asks the band for its error
     * log once per second. The loop ends only when a send call returns true or an exception
     * occurs.
     */
    private void getErrorLog() {

        // 20 * 1000 is 20000 ms; logHandler must already exist, which synchHistory ensures by
        // creating it first.
        logHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                                        && NotificationAccessService.CAN_SEND_MESSAGE) {

                                    // A true return only means the request was sent; the log
                                    // itself is not read here.
                                    if (BleMessageManager.getInstance(
                                            SJJLApplication.application.getService()).getErrorLog()) {
                                        break;
                                    } else
                                        Thread.sleep(1000);
                                } else {
                                    Thread.sleep(1000);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }, 20 * 1000);


    }

}
