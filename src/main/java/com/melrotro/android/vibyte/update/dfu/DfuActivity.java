/*
 * Prepares a firmware update over DFU and hands off to DfuUpdateActivity. onCreate checks that BLE
 * is supported and enabled. It then makes sure the update zip exists at a fixed path, first
 * fetching version info from the server and then downloading the file if it is missing. Next it
 * looks for a device advertising the DFU name. If no such device appears, it asks the
 * application's service to enable update notify. Network callbacks and the worker thread report
 * back only through enableHandler messages, which run each next step on the main thread.
 * updateHandler only schedules the scan timeout.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.firmware.FirmwareInfo;
import com.melrotro.android.vibyte.server.FirmwareInfoParser;
import com.melrotro.android.vibyte.server.ServerUrls;
import com.melrotro.android.vibyte.database.ServerSettings;
import com.melrotro.android.vibyte.ui.BaseActvity;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Update by DFU protocol
 */
public class DfuActivity extends BaseActvity {
    private static final int ENABLE_BT_REQ = 0;
    /**
     * Bluetooth adapter
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;
    Handler enableHandler;
    Handler updateHandler;
    /**
     * These are the message codes handled by enableHandler: success codes move the flow forward,
     * and error codes show a toast and close the screen.
     */
    private final int ENABLE_SUCCESS = 11;
    final int GET_VERSION_FROM_NET_ERROR = 22;
    final int GET_FILE_FROM_NET_SUCCESS = 23;
    final int GET_FILE_FROM_NET_ERROR = 24;
    public static final int UPDATE_OK = 1;
    private static final String TAG = "DfuActivity";
    /**
     * Set by the scan callback when a DFU-named device is seen. The 4-second timeout reads it to
     * decide whether to fall back to enabling update notify. It is reset before each scan.
     */
    boolean hasSearchedDfu = false;
    boolean isGetingNewVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        // Created on the main thread, so the delayed scan-timeout Runnable also runs there.
        updateHandler=new Handler();
        // ENABLE_SUCCESS leads to startUpdate, and GET_FILE_FROM_NET_SUCCESS leads to checkDevice.
        // Both error codes toast and finish. Any other code is ignored.
        enableHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ENABLE_SUCCESS:
                        Log.e(TAG, "使能完成!");
                        startUpdate();
                        break;
                    case GET_VERSION_FROM_NET_ERROR:
                        toast("获取版本失败！");
                        finish();
                        break;
                    case GET_FILE_FROM_NET_SUCCESS:
                        checkDevice();
                        break;
                    case GET_FILE_FROM_NET_ERROR:
                        toast("下载升级文件失败！");
                        finish();
                        break;
                }
            }
        };
        checkBluetooth();
        // checkBluetooth may already have called finish(); this guard stops the download or scan
        // from starting in that case.
        if (!isFinishing()) {
            checkUpdateFile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isGetingNewVersion = false;
    }

    /**
     * First runs isBLESupported, which may finish the activity but returns nothing. It then
     * finishes with a toast when no adapter is present or Bluetooth is off.
     */
    private void checkBluetooth() {
        // 检查是否支持BLE
        isBLESupported();
        if (!isBLEEnabled()) {
            Toast.makeText(this, "没有连接蓝牙!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    /**
     * Check if device in dfu mode exists or not.
     */
    private void checkDevice() {

            // When isDfuServiceRunning reports true, scanning is skipped and the update screen
            // opens at once.
            if (isDfuServiceRunning()) {
                // if dfu is running
                startUpdate();
            } else {
                // The manager and adapter are fetched once and cached in fields, so later calls to
                // checkDevice reuse them.
                if (bluetoothManager == null) {
                    bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                }
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
                if (mBluetoothAdapter != null) {

                    // start scan and check if device in dfu mode exists or not
                    hasSearchedDfu=false;
                    mBluetoothAdapter.startLeScan(checkDfuByNameCallback);
                    // After 4000 ms the scan is stopped. If no DFU-named device was seen and the
                    // service is not running, update notify is enabled on a new thread. On
                    // success, ENABLE_SUCCESS is posted to enableHandler, so startUpdate runs on
                    // the main thread.
                    updateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothAdapter.stopLeScan(checkDfuByNameCallback);
                            Log.e(TAG, "没有扫描到已经进入dfu状态的设备！hasSearchedDfu = " + hasSearchedDfu);
                            if (!hasSearchedDfu) {
                                if (!isDfuServiceRunning()) {
                                    // if service is not runing then enable update notify
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                ((SJJLApplication) getApplication()).getService().enableUpdateNotify();
                                                // enable update notify complete
                                                Message message = new Message();
                                                message.what = ENABLE_SUCCESS;
                                                enableHandler.sendMessage(message);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }.start();
                                } else {
                                    Log.e(TAG, "升级服务正在运行");
                                }
                            }
                        }
                    }, 4000);
                } else {
                    Toast.makeText(DfuActivity.this, "升级失败，蓝牙错误！", Toast.LENGTH_SHORT).show();
                }
            }
    }
    /**
     * A device matches when its name, upper-cased, equals "VIBYTE_DFU", so "Vibyte_dfu" also
     * matches. Devices with no name are skipped. The flag makes repeated advertisements that
     * arrive before the scan stops trigger startUpdate only once. The scan is stopped on every
     * match.
     */
    private BluetoothAdapter.LeScanCallback checkDfuByNameCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "正在扫描。。。。。。（by name）");
            if (device.getName() != null && device.getName().toUpperCase().equals("VIBYTE_DFU")) {
                if (!hasSearchedDfu) {
                    hasSearchedDfu = true;
                    startUpdate();
                }
                mBluetoothAdapter.stopLeScan(checkDfuByNameCallback);
            }
        }
    };

    /**
     * Reached in three ways: the DFU service is already running, a DFU-named device was found, or
     * update notify was enabled. Finishing removes this screen from the back stack.
     */
    private void startUpdate() {
        startActivity(new Intent(DfuActivity.this, DfuUpdateActivity.class));
        finish();
    }

    /**
     * Check if bluetooth 4.0 is supported.
     */
    private void isBLESupported() {
        // Only finishes the activity; the caller is not told, so checkBluetooth still goes on to
        // the enabled check.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持Ble ", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    /**
     * Check if bluetooth adapter exists and is enabled.
     */
    private boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // False when the device has no Bluetooth adapter, as well as when the adapter is switched
        // off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * check fireware update file
     */
    private void checkUpdateFile() {

        // 检查文件是否存在
        File file = new File("/storage/emulated/0/ivbyte_dfu_file.zip");
        // file exists
        if (file.exists()) {
            // If the zip is already present, no version request or download happens, whatever its
            // contents, and the device check starts at once.
            Log.e(TAG, "升级文件存在不需要下载！");
            checkDevice();
        } else {
            // file not exists
            Log.e(TAG, "升级文件不存在需要下载！");
            try {
                FinalHttp finalHttp = new FinalHttp();
                // The version URL is built from the host and port stored in ServerSettings. The
                // response body is turned into a FirmwareInfo by FirmwareInfoParser.
                finalHttp.post(ServerUrls.getVersionUrl(ServerSettings.getInstance(DfuActivity.this).getHost(), ServerSettings.getInstance(DfuActivity.this).getPort()), new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object o) {// 成功
                        Log.e(TAG, "（服务器）获取最新软件(dfu)版本 onSuccess :" + o);
                        // A null body, a null parse result and an empty version all end in
                        // GET_VERSION_FROM_NET_ERROR, which toasts and finishes.
                        if (o == null) {
                            Message message = new Message();
                            message.what = GET_VERSION_FROM_NET_ERROR;
                            enableHandler.sendMessage(message);
                        } else {
                            // 获取升级文件名
                            Log.e(TAG, "（服务器）获取最新软件(dfu)版本 onSuccess :");
                            FirmwareInfo firmwareInfo = FirmwareInfoParser.parse(o.toString());
                            if (firmwareInfo == null) {
                                Message message = new Message();
                                message.what = GET_VERSION_FROM_NET_ERROR;
                                enableHandler.sendMessage(message);
                            } else {
                                // -获得软件版本-
                                String version = firmwareInfo.getVersion();
                                // Only null, "" and a single space are rejected: "  " with two
                                // spaces passes, as does "1.2".
                                if (version != null && !version.equals("") && !version.equals(" ")) {
                                    Log.e(TAG, "（服务器）最新软件(dfu)版本号2 : " + version);
                                    // 获取文件名后 开始下载
                                    if (firmwareInfo != null) {
                                        // 下载文件
                                        FinalHttp downFinal = new FinalHttp();
                                        // The download URL is the download base plus the file name
                                        // from FirmwareInfo. The file is saved to the same fixed
                                        // path that checkUpdateFile tests, so later runs skip the
                                        // download.
                                        downFinal.download(
                                                ServerUrls.getDownloadUrl(ServerSettings.getInstance(DfuActivity.this).getHost(), ServerSettings.getInstance(DfuActivity.this).getPort()) + firmwareInfo.getFileName(),
                                                "/storage/emulated/0/ivbyte_dfu_file.zip",
                                                new AjaxCallBack() {

                                                    @Override
                                                    public void onSuccess(Object object) {
                                                        // The result is cast to File and passed on;
                                                        // handleDownloadedFile does not inspect it and only
                                                        // posts GET_FILE_FROM_NET_SUCCESS.
                                                        handleDownloadedFile((File) object);
                                                    }

                                                    @Override
                                                    public void onStart() {
                                                        super.onStart();
                                                        Log.e(TAG, "（服务器）开始下载软件(dfu)文件......");
                                                    }

                                                    public void handleDownloadedFile(File file) {
                                                        Log.e(TAG, "（服务器）下载软件(dfu)文件 onSuccess");
                                                        Message message = new Message();
                                                        message.what = GET_FILE_FROM_NET_SUCCESS;
                                                        enableHandler.sendMessage(message);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t, String strMsg) {
                                                        // A download failure posts GET_FILE_FROM_NET_ERROR,
                                                        // which toasts and closes the screen.
                                                        Log.e(TAG, "（服务器）下载软件(dfu)文件 onFailure :" + strMsg + "            ");
                                                        Message message = new Message();
                                                        message.what = GET_FILE_FROM_NET_ERROR;
                                                        enableHandler.sendMessage(message);
                                                    }
                                                }
                                        );
                                    }
                                } else {
                                    Message message = new Message();
                                    message.what = GET_VERSION_FROM_NET_ERROR;
                                    enableHandler.sendMessage(message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        // A failed version request ends the same way as an unusable response:
                        // GET_VERSION_FROM_NET_ERROR, which toasts and finishes.
                        Message message = new Message();
                        message.what = GET_VERSION_FROM_NET_ERROR;
                        enableHandler.sendMessage(message);
                        Log.e(TAG, "（服务器）获取软件(dfu)更新文件 onFailure：" + strMsg);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

}
