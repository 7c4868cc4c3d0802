/*
 * Shows the connected device's manufacturer name and its master, firmware and touch versions next
 * to the app version, and drives master, touch and app updates from them. Results arrive as
 * broadcasts in deviceInfoReceiver, which fills the views, sets the hasGetted flags and starts
 * follow-up version checks. When a download reports success, the receiver opens the
 * CheckFileActivity or D20Activity update screen. While the activity is started and no DFU service
 * runs, a background thread re-requests missing device versions over Bluetooth until all flags are
 * set. A five-second LE scan also looks for a device named VIBYTE_DFU to reveal the master update
 * button, and onActivityResult refreshes versions after a master update returns result code 1.
 */
package com.melrotro.android.vibyte.ui.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.update2.MasterUpdater;
import com.melrotro.android.vibyte.update2.TouchUpdater;
import com.melrotro.android.vibyte.update2.AppUpdater;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PermissionChecker;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.update.FileUtils;
import com.melrotro.android.vibyte.update.apk.ApkActivity;
import com.melrotro.android.vibyte.update.d20.D20Activity;
import com.melrotro.android.vibyte.update.dfu.CheckFileActivity;

import java.io.File;

public class UpdateActivity extends BaseActvity
{
    /**
     * Request code for the touch update screen; onActivityResult has no case for it, so a result
     * coming back from D20Activity is ignored.
     */
    public static final int D20_UPDATE_REQUEST = 98;
    /**
     * Request code for CheckFileActivity; onActivityResult acts on it only when the result code is
     * 1.
     */
    public static final int DFU_UPDATE_REQUEST = 99;

    String TAG = "UpdateActivity";
    /**
     * Prefix for the app name shown in headAppVersionTv and appVersionTv, both set by initViews
     * together with a fixed version string.
     */
    String APP_NAME = "DemoApp";

    TextView firmwareCurrVersionTv;
    TextView touchCurrVersionTv;
    TextView headAppVersionTv;
    ProgressBar hardwareProgressBar, appProgressBar;
    ProgressBar masterProgressBar;
    Button updateMasterBt, updateTouchBt;
    TextView masterCurrVersionTv;
    ImageView appUploadFlagIv, appUploadFlagDeviceIv;
    TextView appVersionTv;
    TextView addressTv, nameTv, manufacturerNameTv;
    String addressStr, nameStr;
    /**
     * Set by the scan callback when a device named VIBYTE_DFU is seen, and cleared before each
     * scan in onStart; the master update button uses it to choose between downloading a file and
     * using an existing DFU file.
     */
    private boolean hasSearchedDfu = false;
    TextView masterNetVersion;
    LinearLayout checkMasterUpdateLayout, checkTouchUpdateLayout, checkAppUpdateLayout;
    /**
     * The master and touch values are written from the network version info when the receiver
     * handles the master or touch version broadcasts; being static, they outlive this activity
     * instance and can be read by other classes.
     */
    public static String updateExtralTouch = null, updateExtralApk = null, updateExtralMaster = null;
    TextView updateTouchTv;
    LinearLayout testLayout;
    VersionManager versionManager;
    DevicePrefs deviceManager;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Created on the main thread in onStart, so its messages and delayed runnables run there and
     * may touch views; the scan callback goes through it to reach the UI.
     */
    Handler searchDfuHandler;

    /**
     * Completion flags read by the polling thread; the receiver sets each one when the matching
     * broadcast arrives, and onStart resets the master and touch ones before starting a new
     * thread.
     */
    private boolean hasGettedMasterFromNet = false, hasGettedTouchFromNet = false, hasGettedAppFromNet = false, hasGettedManufacturerName = false;
    private boolean hasGettedMasterFromBluetooth = false, hasGettedTouchFromBluetooth = false;

    /**
     * Written on the main thread and read by the polling thread, hence volatile; onStop clears it
     * and onStart sets it again before creating a new thread.
     */
    private volatile boolean getVersionThreadRun = true;
    /**
     * The thread loop also exits when this field no longer points to itself, so a thread left from
     * an earlier onStart stops once a newer one replaces it.
     */
    private volatile Thread getVersionThread;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        setHeadTitle("软件升级");
        showHeadBack();

        // 如果当前无法联网，则提示
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            // The dialog only warns; the rest of setup runs regardless of connectivity.
            ExitHelp.showMessageDialog(this, "提示", "请检查网络连接!", "确定");
        }
        // === 检查系统必要的权限
        PermissionChecker.getInstance().checkAllPermissions(this);

        // Shared version cache; initViews shows the versions it already holds before any broadcast
        // arrives.
        versionManager = VersionManager.getInstance(this);

        initViews();
        initClicks();

        Log.e(TAG, "getDfuFilePath : " + PickerData.getDfuFilePath());
        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // activity lifetime, including while it is stopped behind an update screen.
        registerReceiver(deviceInfoReceiver, makeGattUpdateIntentFilter());

    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Every return to the foreground, including the return from an update screen, hides the
        // download progress bars and the network master version until new broadcasts show them
        // again.
        hardwareProgressBar.setVisibility(View.INVISIBLE);
        masterProgressBar.setVisibility(View.INVISIBLE);
        masterNetVersion.setVisibility(View.INVISIBLE);
    }


    /**
     * Dispatches on the action string, and every branch reads its payload from the same EXTRA_DATA
     * key. Only actions listed in makeGattUpdateIntentFilter reach this receiver.
     */
    private BroadcastReceiver deviceInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (action.equals("com.melrotro.android.vibyte.deviceinfo.ManufacturerName"))
            {
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // Only this broadcast sets the flag; the polling thread sends no request for the
                // name, so the thread keeps running until this broadcast arrives.
                hasGettedManufacturerName = true;
                manufacturerNameTv.setText(data);

                Log.e(TAG, "厂商名广播:  " + data);
            } else if (action.equals("com.melrotro.android.vibyte.deviceinfo.deviceinfo.master.version"))
            {
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                masterCurrVersionTv.setText(data);
                hasGettedMasterFromBluetooth = true;

                // Once the device reports its master version, a network check for a newer master
                // version starts on the update channel the user chose (release, beta or alpha).
                MasterUpdater.getInstance(UpdateActivity.this).checkForUpdate(AccountPrefs.getInstance(UpdateActivity.this).getUserMode());
                Log.e(TAG, "主控版本广播:  " + data);
            } else if (action.equals("com.melrotro.android.vibyte.deviceinfo.deviceinfo.firewareversion"))
            {
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // The firmware version is only displayed; unlike the master and touch versions, it
                // sets no flag and starts no update check.
                firmwareCurrVersionTv.setText(data);
                Log.e(TAG, "硬件版本广播:  " + data);
                Log.e(TAG, data);
            } else if (action.equals("com.melrotro.android.vibyte.deviceinfo.deviceinfo.touchversion"))
            {
                final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                touchCurrVersionTv.setText(data);
                hasGettedTouchFromBluetooth = true;
                Log.e(TAG, "触摸版本广播： " + data);
                // As with the master version, the device's touch version starts a network check
                // for newer touch firmware on the chosen channel.
                TouchUpdater.getInstance(UpdateActivity.this).checkForUpdate(AccountPrefs.getInstance(UpdateActivity.this).getUserMode());

            } else if (action.equals("com.melrotro.android.vibyte.get_app_version"))
            { //  app 更新
                // The flag is set whether or not a newer app exists; a null extra means no newer
                // version was reported.
                hasGettedAppFromNet = true;
                final String firstText = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                if (firstText != null)
                { //  可以更新app
                    // Enabling the layout lets its click listener run; initViews disabled it, and
                    // a disabled view delivers no clicks.
                    checkAppUpdateLayout.setEnabled(true);
                    appVersionTv.setVisibility(View.VISIBLE);
                    // The master update button later reads appVersionTv's visibility to insist on
                    // an app update first.
                    appVersionTv.setText(firstText);
                    appUploadFlagIv.setVisibility(View.VISIBLE);
                    SJJLApplication.isTipUpdate = true;
                } else
                { // 无需更新app.
                    SJJLApplication.isTipUpdate = false;
                }
                appProgressBar.setVisibility(View.GONE);


            } else if (action.equals("com.melrotro.android.vibyte.getted_master_version_from_net"))
            {
                hasGettedMasterFromNet = true;

            } else if (action.equals("com.melrotro.android.vibyte.getted_touch_version_from_net"))
            {
                hasGettedTouchFromNet = true;

            } else if (action.equals("com.melrotro.android.vibyte.get_master_version"))
            { // 更新主控

                // Reads the network master info cached by VersionManager; if it is null, the calls
                // inside the try throw, the error is logged and the update button is still shown.
                ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getNetSoftwareInfo();
                try
                {

                    masterNetVersion.setVisibility(View.VISIBLE);
                    masterNetVersion.setText("" + versionFile.getVersion());
                    updateExtralMaster = versionFile.getExtral();

                } catch (Exception e)
                {
                    Log.e(TAG, "error :" + e.toString());
                }


                updateMasterBt.setVisibility(View.VISIBLE);


            } else if (action.equals("com.melrotro.android.vibyte.get_master_version_file"))
            {
                final String firstText = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // The extra holds a number as text: 0 means the DFU file download succeeded, and
                // any other value is treated as a failure.
                int result = Integer.parseInt(firstText);

                Log.e(TAG, "升级文件下载结果 result = " + result);
                if (result == 0)
                { // 下载成功
                    masterProgressBar.setVisibility(View.INVISIBLE);

                    // 跳转到主控升级界面
                    Intent intent1 = new Intent(UpdateActivity.this, CheckFileActivity.class);
                    // CLEAR_TOP brings forward an existing CheckFileActivity in the task and
                    // removes the activities above it, instead of stacking a second copy.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Started for result, so onActivityResult can refresh the versions when it
                    // finishes with result code 1.
                    startActivityForResult(intent1, DFU_UPDATE_REQUEST);

                } else
                { // 下载失败

                    Toast.makeText(UpdateActivity.this, "升级文件下载失败,请重试!", Toast.LENGTH_SHORT).show();
                    masterProgressBar.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals("com.melrotro.android.vibyte.get_touch_version"))
            { // 更新触控

                // "0" means no newer touch firmware and any other string means one exists; for
                // example, "1" shows the network touch version and the touch update button.
                boolean result = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA").equals("0") ? false : true;
                if (result)
                { // 需要升级触控-提示
                    // Reads the cached network touch info; a null value throws inside the try and
                    // is logged, and the button is still shown.
                    ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getNetTouchInfo();
                    try
                    {
                        updateTouchTv.setVisibility(View.VISIBLE);
                        updateExtralTouch = versionFile.getExtral();
                        updateTouchTv.setText("" + versionFile.getVersion());

                    } catch (Exception e)
                    {
                        Log.e(TAG, "error :" + e.toString());
                    }


                    updateTouchBt.setVisibility(View.VISIBLE);
                } else
                {
                    updateTouchTv.setVisibility(View.GONE);
                    updateTouchBt.setVisibility(View.GONE);
                    Log.e(TAG, "触摸没有新版本不需要升级");
                }

            } else if (action.equals("com.melrotro.android.vibyte.get_touch_version_file"))
            {
                final String firstText = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // Same protocol as the master file result: 0 opens the touch update screen, and
                // anything else shows a retry toast and hides the bar.
                int result = Integer.parseInt(firstText);

                if (result == 0)
                {
                    hardwareProgressBar.setVisibility(View.INVISIBLE);

                    // 跳转到触控升级界面
                    Intent intent1 = new Intent(UpdateActivity.this, D20Activity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // D20_UPDATE_REQUEST has no case in onActivityResult, so returning from this
                    // screen triggers no refresh.
                    startActivityForResult(intent1, D20_UPDATE_REQUEST);

                } else
                {
                    Toast.makeText(UpdateActivity.this, "升级文件下载失败,请重试!", Toast.LENGTH_SHORT).show();
                    hardwareProgressBar.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals("com.melrotro.android.vibyte.need.update.master"))
            {
                // Only a toast is shown; no view or flag changes here.
                Toast.makeText(UpdateActivity.this, "主控版本过低，无法正常使用，为避免严重错误，请立即升级！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 按名称查找DFU模式的设备
    private BluetoothAdapter.LeScanCallback checkDfuByNameCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // getName can be null for unnamed advertisers, so it is checked first, and
            // upper-casing makes "vibyte_dfu" match too. The hasSearchedDfu check lets only the
            // first matching result post a message, since scan results can repeat.
            if (device.getName() != null && device.getName().toUpperCase().equals("VIBYTE_DFU") && !hasSearchedDfu)
            {
                hasSearchedDfu = true;
                // The callback may run off the main thread, so it posts what=1 to
                // searchDfuHandler, which shows the master update button on the main thread.
                Message message = new Message();
                message.what = 1;
                searchDfuHandler.sendMessage(message);
                // Scanning stops as soon as the device is found, so the five-second stop scheduled
                // in onStart only matters when no match is seen.
                mBluetoothAdapter.stopLeScan(checkDfuByNameCallback);
            }
        }
    };


    @Override
    protected void onStart()
    {

        super.onStart();
        SJJLApplication.isTipDfuUpdate = false;
        // Both update buttons start hidden on each start; later broadcasts, the scan or a running
        // DFU service make them visible again.
        updateTouchBt.setVisibility(View.INVISIBLE);
        updateMasterBt.setVisibility(View.INVISIBLE);

        // While a DFU service is running, the version polling and the scan are skipped entirely,
        // and only the master button is shown so the user can get back to the running update.
        if (!isDfuServiceRunning())
        {
            // Resetting these four flags makes the new thread request the master and touch
            // versions again on every start.
            hasGettedMasterFromNet = false;
            hasGettedTouchFromNet = false;
            hasGettedMasterFromBluetooth = false;
            hasGettedTouchFromBluetooth = false;

            // 启动线程定时查询版本
            getVersionThreadRun = true;
            getVersionThread = new Thread()
            {
                @Override
                public void run()
                {
                    // Runs until onStop clears getVersionThreadRun or a newer thread replaces this
                    // one; the return below ends it early once all six flags are set.
                    while (getVersionThreadRun && getVersionThread == this)
                    {
                        try
                        {
                            // Nothing is requested while the Bluetooth link is down or sending is
                            // not allowed; the loop just sleeps 200 ms and checks again.
                            if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE)
                            { // 连接则获取数据

                                if (hasGettedMasterFromNet && hasGettedManufacturerName && hasGettedAppFromNet &&
                                        hasGettedTouchFromNet && hasGettedMasterFromBluetooth && hasGettedTouchFromBluetooth)
                                { // 所以的数据已经获取到了，关闭线程
                                    return;
                                } else
                                { // 至少一项没有获取到，那么就再去获取一下
                                    // Network results are not requested here; each missing one
                                    // only adds 200 ms of waiting for its broadcast. With
                                    // everything missing, one pass takes 5 × 200 ms plus the final
                                    // 200 ms, 1200 ms in all.
                                    if (!hasGettedMasterFromNet)
                                    {
                                        Thread.sleep(200);
                                    }
                                    if (!hasGettedAppFromNet)
                                    {
                                        Thread.sleep(200);
                                    }
                                    if (!hasGettedTouchFromNet)
                                    {

                                        Thread.sleep(200);
                                    }
                                    if (!hasGettedMasterFromBluetooth)
                                    { // 获取主控、固件版本

                                        Log.e(TAG, "获取主控、硬件版本");
                                        // Request on channel 16 with code 2, resent on every pass
                                        // until the master version broadcast sets
                                        // hasGettedMasterFromBluetooth.
                                        BaseRecord record = new BaseRecord();
                                        record.setChannel(16); // 通道
                                        record.setCode(2);// 功能
                                        record.setVersion(0x3); // 升级 版本
                                        record.setTimestamp(System.currentTimeMillis());
                                        SendHandler.getInstance().enqueueController(record);

                                        Thread.sleep(200);
                                    }

                                    if (!hasGettedTouchFromBluetooth)
                                    {
                                        Log.e(TAG, "获取触摸版本");
                                        // The same request with code 3, resent on every pass until
                                        // the touch version broadcast sets
                                        // hasGettedTouchFromBluetooth.
                                        BaseRecord record = new BaseRecord();
                                        record.setChannel(16); // 通道
                                        record.setCode(3);// 功能
                                        record.setVersion(0x3); // 升级 版本
                                        record.setTimestamp(System.currentTimeMillis());
                                        SendHandler.getInstance().enqueueController(record);

                                        Thread.sleep(200);
                                    }

                                }

                            }
                            // A baseline delay on every pass, so the loop does not spin while
                            // disconnected or while only waiting for flags.
                            Thread.sleep(200);
                        } catch (Exception e)
                        {
                        }
                    }
                }
            };
            getVersionThread.start();
            // 获取app的最新版本
            AppUpdater.getInstance(this).checkForUpdate(AccountPrefs.getInstance(this).getUserMode());

            // 检测是否有正在升级主控的dfu服务
            if (bluetoothManager == null)
                bluetoothManager = (BluetoothManager) UpdateActivity.this.getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is looked up once; getAdapter can return null on hardware without
            // Bluetooth, which the null check before scanning handles.
            if (mBluetoothAdapter == null)
                mBluetoothAdapter = bluetoothManager.getAdapter();
            // Created on the main thread without a Looper argument, so it handles messages and
            // runs posted tasks on the main looper.
            searchDfuHandler = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    if (message.what == 1)
                    {
                        updateMasterBt.setVisibility(View.VISIBLE);
                    }
                }
            };
            if (mBluetoothAdapter != null)
            {
                // Cleared before each scan so that a device seen in an earlier scan does not count
                // for this one.
                hasSearchedDfu = false;
                // 扫描DFU模式的设备
                mBluetoothAdapter.startLeScan(checkDfuByNameCallback);
                // Stops the scan after 5000 ms whether or not a match came in; if one did, the
                // master button is shown here as well.
                searchDfuHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBluetoothAdapter.stopLeScan(checkDfuByNameCallback);
                        if (hasSearchedDfu)
                        {
                            updateMasterBt.setVisibility(View.VISIBLE);
                        }
                    }
                }, 5000);
            }
        } else
        {
            Log.e(TAG, "dfu服务正在运行....");
            // The running DFU service is reached through the master button, whose click opens
            // CheckFileActivity in this case.
            updateMasterBt.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 停止扫描蓝牙设备
        try
        {
            // mBluetoothAdapter is still null if the first onStart took the DFU-running branch,
            // and the catch absorbs the resulting exception.
            mBluetoothAdapter.stopLeScan(checkDfuByNameCallback);
        } catch (Exception e)
        {
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The polling thread only sees this at its next loop check, so it can still finish the
        // pass in progress, including sends, before exiting.
        getVersionThreadRun = false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(deviceInfoReceiver);
    }

    /**
     * Binds the views, sets up the update channel choice by user level, and fills versions and
     * device identity from stored values, so the screen shows data before any broadcast arrives.
     */
    private void initViews()
    {
        manufacturerNameTv = (TextView) findViewById(R.id.update_manufacturername);
        touchCurrVersionTv = (TextView) findViewById(R.id.touch_version_tv);
        firmwareCurrVersionTv = (TextView) findViewById(R.id.firmware_version_tv);
        masterCurrVersionTv = (TextView) findViewById(R.id.master_version_tv);
        updateMasterBt = (Button) findViewById(R.id.update_master_button);
        deviceManager = DevicePrefs.getInstance(this);
        headAppVersionTv = (TextView) findViewById(R.id.head_app_version_tv);
        addressTv = (TextView) findViewById(R.id.update_address);
        nameTv = (TextView) findViewById(R.id.update_name);
        masterNetVersion = (TextView) findViewById(R.id.update_software_version);
        checkMasterUpdateLayout = (LinearLayout) findViewById(R.id.layout_check_master_update);
        checkTouchUpdateLayout = (LinearLayout) findViewById(R.id.layout_check_touch_update);
        updateTouchTv = (TextView) findViewById(R.id.update_touch_version);
        updateTouchBt = (Button) findViewById(R.id.update_touch_button);
        checkAppUpdateLayout = (LinearLayout) findViewById(R.id.layout_check_app_update);
        // Stays disabled until the app version broadcast reports a newer app and enables it.
        checkAppUpdateLayout.setEnabled(false);
        appUploadFlagIv = (ImageView) findViewById(R.id.upload_flag_image);
        appUploadFlagDeviceIv = (ImageView) findViewById(R.id.upload_flag_image_device);
        appVersionTv = (TextView) findViewById(R.id.update_app_version);
        hardwareProgressBar = (ProgressBar) findViewById(R.id.update_firmware_progress);
        masterProgressBar = (ProgressBar) findViewById(R.id.update_software_progress);
        appProgressBar = (ProgressBar) findViewById(R.id.update_app_progress);
        testLayout = (LinearLayout) findViewById(R.id.layout_apply_test_layout);

        // Users above level 0 see the channel chooser, and everyone else is pinned to release. For
        // example, at level 1 the alpha option is hidden, leaving release and beta.
        if (UserManager.getInstance(this).loadUserInfo().getUserLevel() > 0)
        {
            testLayout.setVisibility(View.VISIBLE);

            // Any stored mode other than beta or alpha is shown as release.
            if (AccountPrefs.getInstance(this).getUserMode().equals("beta"))
            { // 测试版升级
                ((RadioButton) findViewById(R.id.update_version_mode_beta)).setChecked(true);
                ((RadioButton) findViewById(R.id.update_version_mode_release)).setChecked(false);
                ((RadioButton) findViewById(R.id.update_version_mode_alpha)).setChecked(false);
            } else if (AccountPrefs.getInstance(this).getUserMode().equals("alpha"))
            { // 内部测试版升级
                ((RadioButton) findViewById(R.id.update_version_mode_beta)).setChecked(false);
                ((RadioButton) findViewById(R.id.update_version_mode_release)).setChecked(false);
                ((RadioButton) findViewById(R.id.update_version_mode_alpha)).setChecked(true);
            } else
            { // 正式版升级
                ((RadioButton) findViewById(R.id.update_version_mode_beta)).setChecked(false);
                ((RadioButton) findViewById(R.id.update_version_mode_release)).setChecked(true);
                ((RadioButton) findViewById(R.id.update_version_mode_alpha)).setChecked(false);
            }

            if (UserManager.getInstance(this).loadUserInfo().getUserLevel() < 2)
            {
                findViewById(R.id.update_version_mode_alpha).setVisibility(View.GONE);
            }


        } else
        {
            testLayout.setVisibility(View.GONE);
            AccountPrefs.getInstance(this).setUserMode("release");
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.layout_apply_rest_radiogroup);
        // Any checked id other than alpha or beta saves release; the saved mode is passed to the
        // updaters the next time a check is started.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.update_version_mode_alpha) // 内部测试版
                {
                    AccountPrefs.getInstance(UpdateActivity.this).setUserMode("alpha");
                } else if (checkedId == R.id.update_version_mode_beta) // 测试版
                {
                    Log.e(TAG, "id 1===== " + checkedId);
                    AccountPrefs.getInstance(UpdateActivity.this).setUserMode("beta");
                } else // 正式版
                {
                    Log.e(TAG, "id 2===== " + checkedId);
                    AccountPrefs.getInstance(UpdateActivity.this).setUserMode("release");
                }
            }
        });

        // 初始化的时候，进度条不显示
        hardwareProgressBar.setVisibility(View.GONE);
        masterProgressBar.setVisibility(View.GONE);

        headAppVersionTv.setText(APP_NAME + " 4.0.0");
        appVersionTv.setText(APP_NAME + " 4.0.0");
        updateMasterBt.setVisibility(View.GONE);

        // Cached values are applied only when present, so a missing value leaves that view's text
        // unchanged.
        if (VersionManager.getInstance(this).getManufacturerName() != null)
        {
            manufacturerNameTv.setText(VersionManager.getInstance(this).getManufacturerName());
        }
        if (VersionManager.getInstance(this).getFirewareVersion() != null)
        {
            firmwareCurrVersionTv.setText(VersionManager.getInstance(this).getFirewareVersion());
        }

        if (VersionManager.getInstance(this).getSoftwareVersion() != null)
        {
            masterCurrVersionTv.setText(VersionManager.getInstance(this).getSoftwareVersion());
        }

        if (VersionManager.getInstance(this).getTouchVersion() != null)
        {
            touchCurrVersionTv.setText(VersionManager.getInstance(this).getTouchVersion());
        }

        // If no stored device comes back, addressStr and nameStr keep their previous values, null
        // on the first run, and are still set on the views.
        if (deviceManager.isDeviceAdded())
        { // 设备已经添加
            if (deviceManager.loadDevice() != null)
            { // 获取蓝牙的名字和地址
                addressStr = deviceManager.loadDevice().getAddress();
                nameStr = deviceManager.loadDevice().getName();

            }
            addressTv.setText(addressStr);
            nameTv.setText(nameStr);
        }


    }

    /**
     * Wires the row layouts, which only reopen an update that is already running, and the two
     * update buttons, which start new downloads or hand over to the update screens.
     */
    void initClicks()
    {
        checkAppUpdateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // A null network app info means no newer app is known, so the user is told the app
                // is already current.
                ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getAppNetSoftwareInfo();
                if (versionFile != null)
                {
                    if (versionFile != null)
                    {
                        Intent intent = new Intent(UpdateActivity.this, ApkActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // ApkActivity receives the network file name under the "path" extra.
                        intent.putExtra("path", versionFile.getFileName());
                        startActivity(intent);
                    }
                } else
                {
                    Toast.makeText(UpdateActivity.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                }

            }

        });

        checkMasterUpdateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 检测是否有正在升级主控的dfu服务
                boolean DfuServiceRunning = isDfuServiceRunning();

                // The row only reopens a DFU update already in progress; otherwise the click does
                // nothing, and new updates go through the master button.
                if (DfuServiceRunning)
                {
                    Intent intent1 = new Intent(UpdateActivity.this, CheckFileActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }
            }

        });

        checkTouchUpdateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Likewise, this row only reopens a touch update while the D20 service runs.
                boolean D20ServiceRunning = isD20ServiceRunning();
                if (D20ServiceRunning)
                {
                    Intent intent1 = new Intent(UpdateActivity.this, D20Activity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }

            }
        });


        // Decision order: a running DFU service goes straight to CheckFileActivity, and a pending
        // app update blocks with a dialog. Otherwise, with no DFU device seen, the file is
        // downloaded; with one seen, an existing DFU file is used directly and a missing one is
        // downloaded. Without network master info, a new check is started instead.
        updateMasterBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean DfuServiceRunning = isDfuServiceRunning();
                if (!DfuServiceRunning)
                {
                    // 判断app是否需要更新
                    if (appVersionTv.getVisibility() == View.VISIBLE)
                    {// APP有新版本--提示用户更新app
                        // Reached when appVersionTv is visible, which the receiver sets when a
                        // newer app is reported; the visibility serves as the app-update-pending
                        // signal.
                        ExitHelp.showMessageDialog(UpdateActivity.this, "提示", "请先升级 App，否则可能会影响正常使用！", "确定");
                    } else
                    { //  APP无新版本--判断文件是否已经下载
                        // The bar is hidden again by onResume or by the get_master_version_file
                        // branch of the receiver.
                        masterProgressBar.setVisibility(View.VISIBLE);
                        if (!hasSearchedDfu)
                        {  //     未搜索到DFU模式的设备


                            ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getNetSoftwareInfo();
                            if (versionFile != null)
                            {
                                // 根据版本号下载新的文件
                                MasterUpdater.getInstance(UpdateActivity.this).downloadDfu(versionFile);
                                masterProgressBar.setVisibility(View.VISIBLE);
                            } else
                            {
                                MasterUpdater.getInstance(UpdateActivity.this).checkForUpdate(AccountPrefs.getInstance(UpdateActivity.this).getUserMode());

                                Log.e(TAG, "升级失败 versionFile = null");
                            }
                        } else
                        {  //  搜索到DFU模式的设备-判断文件是否存在

                            // A DFU file already at PickerData.getDfuFilePath is reused without
                            // downloading.
                            boolean exists = FileUtils.fileExists(PickerData.getDfuFilePath());
                            if (exists)
                            { // 文件已经存在-升级
                                Log.e(TAG, "dfu升级文件存在-升级！");
                                // 跳转到主控升级界面
                                Intent intent1 = new Intent(UpdateActivity.this, CheckFileActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent1, DFU_UPDATE_REQUEST);
                            } else
                            {  //文件不存在-下载-升级
                                ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getNetSoftwareInfo();
                                if (versionFile != null)
                                {
                                    // 根据版本号下载新的文件
                                    MasterUpdater.getInstance(UpdateActivity.this).downloadDfu(versionFile);
                                    masterProgressBar.setVisibility(View.VISIBLE);
                                    Log.e(TAG, "dfu升级文件不存在-下载-升级！");
                                } else
                                {
                                    MasterUpdater.getInstance(UpdateActivity.this).checkForUpgrade(AccountPrefs.getInstance(UpdateActivity.this).getUserMode());
                                    Log.e(TAG, "dfu升级文件不存在-下载-升级 -> versionFile = null -> 获取最新版本");
                                }


                            }
                        }


                    }
                } else
                { // 升级服务运行中
                    Intent intent1 = new Intent(UpdateActivity.this, CheckFileActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent1, DFU_UPDATE_REQUEST);
                }
            }
        });

        updateTouchBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Touch downloads are refused while a DFU service runs; when the network touch
                // info is null, the click has no effect.
                if (!isDfuServiceRunning())
                {
                    ProfileInfo versionFile = VersionManager.getInstance(UpdateActivity.this).getNetTouchInfo();
                    if (versionFile != null)
                    {
                        // 下载升级资源包
                        hardwareProgressBar.setVisibility(View.VISIBLE);
                        // The progress bar shown just before this is hidden by the
                        // get_touch_version_file branch of the receiver or by onResume.
                        TouchUpdater.getInstance(UpdateActivity.this).downloadFirmware(versionFile);
                    }
                } else
                {
                    Toast.makeText(UpdateActivity.this, "正在升级软件,请稍后再操作!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Only a DFU update ending with result code 1 is handled. The master button is hidden, and the
     * network master version is shown as current. The device is then asked for status, version
     * info and battery info, and DevicePrefs is marked as a new device. Any exception in these
     * steps is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent)
    {

        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            case DFU_UPDATE_REQUEST:
                if (resultCode == 1)
                {
                    try
                    {
                        updateMasterBt.setVisibility(View.GONE);
                        if (VersionManager.getInstance(this).getNetSoftwareInfo() != null)
                        {
                            masterCurrVersionTv.setText(VersionManager.getInstance(this).getNetSoftwareInfo().getVersion());
                        }
                        masterProgressBar.setVisibility(View.GONE);
                        // 更新完毕，重新获取一遍版本号和厂商名
                        Log.e(TAG, "获取厂商名");
                        BleMessageManager.getInstance(SJJLApplication.application.getService()).sendDeviceStatus();
                        Log.e(TAG, "获取版本、");
                        BleMessageManager.getInstance(SJJLApplication.application.getService()).getVersionInfo();

                        Log.e(TAG, "获取触摸版本");
                        BleMessageManager.getInstance(SJJLApplication.application.getService()).getBatteryInfo();

                        DevicePrefs.getInstance(this).setNewDevice(true);
                    } catch (Exception e)
                    {
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Overrides Context.deleteFile but takes a full path rather than a name in the app's private
     * files directory. It returns true only when a regular file existed and was deleted, and false
     * for directories and missing paths.
     */
    @Override
    public boolean deleteFile(String filePath)
    {
        File file = new File(filePath);
        if (file.isFile() && file.exists())
        {
            return file.delete();
        }
        return false;
    }

    /**
     * Lists exactly the twelve actions the receiver branches on; an action has to be added both
     * here and in the receiver to be handled.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.deviceinfo.ManufacturerName");
        intentFilter.addAction("com.melrotro.android.vibyte.deviceinfo.deviceinfo.master.version");
        intentFilter.addAction("com.melrotro.android.vibyte.deviceinfo.deviceinfo.firewareversion");
        intentFilter.addAction("com.melrotro.android.vibyte.deviceinfo.deviceinfo.touchversion");
        intentFilter.addAction("com.melrotro.android.vibyte.need.update.master");

        intentFilter.addAction("com.melrotro.android.vibyte.getted_master_version_from_net");
        intentFilter.addAction("com.melrotro.android.vibyte.getted_touch_version_from_net");
        intentFilter.addAction("com.melrotro.android.vibyte.get_app_version");
        intentFilter.addAction("com.melrotro.android.vibyte.get_master_version");
        intentFilter.addAction("com.melrotro.android.vibyte.get_master_version_file");
        intentFilter.addAction("com.melrotro.android.vibyte.get_touch_version");
        intentFilter.addAction("com.melrotro.android.vibyte.get_touch_version_file");
        return intentFilter;
    }

}
