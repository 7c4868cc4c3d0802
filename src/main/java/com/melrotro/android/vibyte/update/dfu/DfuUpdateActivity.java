/*
 * Runs a Bluetooth DFU firmware upload of the file at PickerData.getDfuFilePath() to the device
 * named by the static parameterName and parameterAddress, and shows its progress. onCreate
 * prepares the file info and starts DfuService through DfuServiceInitiator, unless the service is
 * already running. The registered DfuProgressListener turns service events into local broadcasts,
 * and dfuReceiver handles those broadcasts to move the progress ring, finish the upload or open
 * the file-check screen. Each upload attempt starts a TimeoutWatchdog thread, which posts
 * TIME_OUT_ERROR to errorHandler if no progress arrives for three minutes. Errors not matched as
 * file errors are retried up to three times before the error broadcast is sent.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.Manifest;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.View.CircleProgress;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.update.PermissionRationaleFragment;
import com.melrotro.android.vibyte.update.storage.UpdateStorageHelper;
import com.melrotro.android.vibyte.update.dfu.fragment.UploadCancelFragment;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Runs the DFU firmware upload to the selected device and shows its progress. The DFU service reports its events to a
 * progress listener, which forwards them to this activity through broadcasts.
 */
public class DfuUpdateActivity extends BaseActvity implements LoaderManager.LoaderCallbacks<Cursor>, PermissionRationaleFragment.PermissionDialogListener,
        UploadCancelFragment.CancelFragmentListener {

    private static final String TAG = "DfuUpdateActivity";
    /**
     * Key under which onCreateLoader expects the content Uri in its args bundle.
     */
    private static final String EXTRA_URI = "uri";

    /**
     * Request code that onRequestPermission sends; it is the only code onRequestPermissionsResult
     * acts on.
     */
    private static final int PERMISSION_REQ = 25;

    /**
     * Passed to setResult when the transfer completes. It is also used as a message code on
     * errorHandler, whose branch for it clears stored data and finishes.
     */
    public static final int UPDATE_OK = 1;

    /**
     * Bundle keys written by onSaveInstanceState and read back in prepareUpdate.
     */
    private static final String DATA_FILE_TYPE = "file_type";
    private static final String DATA_FILE_TYPE_TMP = "file_type_tmp";
    private static final String DATA_FILE_STREAM = "file_stream";
    private static final String DATA_FILE_PATH = "file_path";
    private static final String DATA_INIT_FILE_PATH = "init_file_path";
    private static final String DATA_INIT_FILE_STREAM = "init_file_stream";
    private static final String DATA_DEVICE = "device";
    private static final String DATA_STATUS = "status";

    /**
     * Preference keys written by onUploadClicked and read by initViews when the service is already
     * running. onTransferCompleted and removeData remove them.
     */
    private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
    private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
    private static final String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";
    private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";

    private TextView mFileNameView, mFileTypeView, mFileSizeView;
    /**
     * Set in prepareUpdate: 0 unless a saved bundle holds another value. In onUploadClicked, 0
     * sends the file as a zip and any other value sends it as bin or hex with an init file.
     * updateFileInfo maps the value to a label.
     */
    private int mFileType;
    private int mFileTypeTmp;
    private String mFilePath;

    private Uri mFileStreamUri;
    private String mInitFilePath;
    private Uri mInitFileStreamUri;
    /**
     * Set when the service is found running or when it comes back true from a saved bundle.
     * clearUI and the loader callbacks clear it.
     */
    private boolean mStatusOk;
    /**
     * Saved and restored with the instance state, and cleared by clearUI(true). The upload itself
     * targets parameterAddress, not this field.
     */
    private BluetoothDevice mSelectedDevice;

    /**
     * Message code the watchdog thread sends to errorHandler when the time limit passes.
     */
    private final int TIME_OUT_ERROR = 9;

    /**
     * 1000 * 60 * 3 = 180000 ms: three minutes without a progress callback before the watchdog
     * fires.
     */
    private final int TIME_OUT_LIMITE = 1000 * 60 * 3;

    /**
     * Counts automatic retries in onError. It is reset to 0 in onCreate, in onDestroy, on file
     * errors, and when the fourth non-file error arrives.
     */
    private int connectErrorTimes = 0;

    boolean isStartUpdate = false;
    boolean hasSearchedDfu = false;
    boolean isStartUpdateStatus = false;

    /**
     * Written by the callbacks and read by the watchdog thread, so volatile makes each write
     * visible to the running loop.
     */
    private volatile boolean timeOutRun = false;
    /**
     * Only the watchdog that equals this field keeps looping. Assigning a new one ends the older
     * loop at its next check.
     */
    private volatile TimeoutWatchdog mTimeoutWatchdog;
    /**
     * Time of the last progress callback, or of the watchdog's start. The three-minute limit is
     * measured from this value.
     */
    public long startSendTime = System.currentTimeMillis();


    /**
     * Device name and address handed to DfuServiceInitiator on every attempt, including retries.
     * This class reads them but never assigns them.
     */
    public static String parameterName;
    public static String parameterAddress;
    TextView extralTv;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Returned by starter.start. onTransferCompleted aborts the service through it.
     */
    DfuServiceController dfuServiceController;

    /**
     * Both handlers are created in onCreate on the main thread. Messages the watchdog thread sends
     * to errorHandler therefore run handleMessage on the main thread.
     */
    Handler updateHandler;
    Handler errorHandler;

    private CircleProgress circleProgress;
    private TextView progressNumTv;
    private TextView updatePointTv;
    private TextView updateTv;
    /**
     * Receives events from the DFU service and updates the progress information.
     */
    private DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        // The stage-only callbacks set updatePointTv to a status label and change no other state.
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            updatePointTv.setText("正在连接");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            updatePointTv.setText("开始升级");

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            updatePointTv.setText("开始引导加载程序");
        }

        // Each progress event resets startSendTime, which restarts the watchdog's three-minute
        // window. It is also rebroadcast so dfuReceiver can move the ring. The percent text is set
        // here and again in the receiver.
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            startSendTime = System.currentTimeMillis();
            Log.e(TAG, "dfu 升级进度 : partsTotal : " + partsTotal + "\tcurrentPart : " + currentPart + "  percent : " + percent);
            sendBroadcast(NOTIFYCATION_PROGRESS, percent);
            isStartUpdateStatus = false;

            progressNumTv.setText(getString(R.string.dfu_uploading_percentage, percent));
            // A multi-part upload is only logged; the percent shown is whatever the library
            // reports for the current part.
            if (partsTotal > 1) {
                Log.e(TAG, "partsTotal : " + partsTotal + "\tcurrentPart : " + currentPart);
            }

        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            updatePointTv.setText("正在校验");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            updatePointTv.setText("正在断开");
        }

        // Completion is only forwarded as a broadcast; dfuReceiver does the cleanup after a 200 ms
        // delay.
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            sendBroadcast(NOTIFYCATION_COMPLETED);
        }

        // Abort is forwarded the same way; dfuReceiver unregisters this listener and clears the
        // UI.
        @Override
        public void onDfuAborted(final String deviceAddress) {
            sendBroadcast(NOTIFYCATION_ABORTED);
        }

        // Chooses between giving up at once and retrying the upload, based on the message text or
        // errorType.
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.e(TAG, "升级出错 deviceAddress=" + deviceAddress + "     error=" + error + "     errorType=" + errorType + "     message=" + message);
            // Ends the current watchdog loop. A retry through onUploadClicked starts a new
            // watchdog, which sets timeOutRun back to true.
            timeOutRun = false;

            // Appends the message and the current date and time to UpdateErrorLog.txt, in a
            // directory named after the current user's id.
            FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getUserId() + "/",
                    "UpdateErrorLog.txt", new String("升级失败: " + message + "  " + TimeUtils.getCurrentYear() + "-" + TimeUtils.getCurrentMonth() + "-" + TimeUtils.getCurrentDay()
                    + " " + TimeUtils.getCurrentHour() + ":" + TimeUtils.getCurrentMinute() + ":" + TimeUtils.getCurrentSecond()) + "\r\n");

            // A match on any of the three message texts, or on errorType 4097, 4098 or 4108, skips
            // retrying. The counter is reset and the error broadcast sends the user to
            // CheckFileActivity.
            if (message.contains("DFU FILE ERROR") || message.contains("DFU FILE NOT FOUND") || message.contains("DFU FILE NOT WORD ALIGNED") || (errorType == 4098)
                    || errorType == 4097 || errorType == 4108)//文件异常，提示用户重新打开升级界面
            {
                Log.e(TAG, "-----------------------> (1)升级出错 ：" + message);
                //重新检测文件
                Toast.makeText(DfuUpdateActivity.this, "升级文件出错，重新打开升级界面！！！", Toast.LENGTH_SHORT).show();
                timeOutRun = false;
                connectErrorTimes = 0;
                sendBroadcast(NOTIFYCATION_ERROR, message);
            } else {
                Log.e(TAG, "-----------------------> (2)升级出错 ：" + message);
                // showErrorMessage runs clearUI(false), which nulls mFilePath and empties the file
                // views. That is why the retry below reloads the path and the file info before it
                // calls onUploadClicked.
                showErrorMessage(message);

                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification id 283 is cancelled on every end path in this class: timeout,
                // error, completion and abort.
                manager.cancel(283);
                // onUploadClicked registers the listener again when the retry starts.
                DfuServiceListenerHelper.unregisterProgressListener(DfuUpdateActivity.this, mDfuProgressListener);
                timeOutRun = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //重新下发
                                if (connectErrorTimes < 3) {
                                    connectErrorTimes++;
                                    // mFileType is kept from prepareUpdate, so the retry uses the
                                    // same zip or bin/hex mode.
                                    File firmwareFile = new File(PickerData.getDfuFilePath());
                                    mFilePath = PickerData.getDfuFilePath();
                                    updateFileInfo(firmwareFile.getName(), firmwareFile.length(), mFileType);
                                    onUploadClicked(parameterName, parameterAddress);
                                } else {
                                    connectErrorTimes = 0;
                                    sendBroadcast(NOTIFYCATION_ERROR, message);
                                }
                            }
                        });

                    }
                }, 200);

            }
        }

    };
    /**
     * Local broadcast actions that the listener sends and dfuReceiver filters on. PROGRESS_VALUE
     * carries an int percent for progress and a String message for errors.
     */
    private final String NOTIFYCATION_PROGRESS = "notifycation_progress_value";
    private final String NOTIFYCATION_COMPLETED = "notifycation_progress_completed";
    private final String NOTIFYCATION_ABORTED = "notifycation_progress_aborted";
    private final String NOTIFYCATION_ERROR = "notifycation_progress_error";
    private final String PROGRESS_VALUE = "progress_value";

    /**
     * initViews must run before prepareUpdate, which writes file info into the views it looks up.
     * If the service is running, prepareUpdate overwrites the name and size restored from
     * preferences with those of the PickerData file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu_update);
        showHeadBack();
        showLeftText("返回");


        initViews();

        prepareUpdate(savedInstanceState);

        // Registered before startUpdate so the first progress broadcast is caught; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, makeGattUpdateIntentFilter());


        connectErrorTimes = 0;

        // The adapter is fetched here and again in startUpdate; each fetch happens only while the
        // field is still null.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        updateHandler = new Handler();

        // errorHandler is assigned before startUpdate starts the first watchdog, which sends to
        // it.
        errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Timeout path: after 200 ms it cancels the notification, deletes the firmware
                    // file, drops the listener and stored preferences, and returns to
                    // CheckFileActivity.
                    case TIME_OUT_ERROR:
                        Log.e(TAG, "升级超时！");

                        Toast.makeText(DfuUpdateActivity.this, "超时，请重试！", Toast.LENGTH_SHORT).show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancel(283);
                                FileLogger.deleteFile(PickerData.getDfuFilePath());
                                DfuServiceListenerHelper.unregisterProgressListener(DfuUpdateActivity.this, mDfuProgressListener);
                                try {
                                    // savedInstanceState is the onCreate bundle captured by this
                                    // handler. It may be null on a fresh start, and the catch
                                    // absorbs that case.
                                    savedInstanceState.clear();
                                } catch (Exception e) {

                                }
                                removeData();
                                Intent intent = new Intent(DfuUpdateActivity.this, CheckFileActivity.class);
                                // With CLEAR_TOP, if CheckFileActivity is already in the task, the
                                // activities above it are closed and it is brought forward.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 200);

                        break;
                    // Reached from dfuReceiver's error branch, which also starts CheckFileActivity
                    // itself.
                    case UPDATE_OK:
                        try {
                            if (savedInstanceState != null)
                                savedInstanceState.clear();
                            removeData();
                            Toast.makeText(DfuUpdateActivity.this, "升级失败，请重试！", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception e) {

                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // When the activity is recreated during an upload, the listener is reattached and the
        // in-progress state is shown. startUpdate then does nothing because it checks the same
        // condition.
        if (isDfuServiceRunning()) {
            DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
            updatePointTv.setText("升级中...");
            updateTv.setText("升级中...");
            updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
            updateTv.setBackgroundColor(Color.WHITE);
        }

        startUpdate();
    }

    /**
     * prepareUpdate reads these values back, then replaces the file path and stream Uri.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DATA_FILE_TYPE, mFileType);
        outState.putInt(DATA_FILE_TYPE_TMP, mFileTypeTmp);
        outState.putString(DATA_FILE_PATH, mFilePath);
        outState.putParcelable(DATA_FILE_STREAM, mFileStreamUri);
        outState.putString(DATA_INIT_FILE_PATH, mInitFilePath);
        outState.putParcelable(DATA_INIT_FILE_STREAM, mInitFileStreamUri);
        outState.putParcelable(DATA_DEVICE, mSelectedDevice);
        outState.putBoolean(DATA_STATUS, mStatusOk);
    }

    private void initViews() {
        extralTv = (TextView) findViewById(R.id.dfu_update_extral_tv);
        // The static updateExtralMaster text from UpdateActivity is shown only when it is
        // non-null.
        if (UpdateActivity.updateExtralMaster != null) {
            extralTv.setText("升级说明\r\n" + UpdateActivity.updateExtralMaster);
        }

        mFileNameView = (TextView) findViewById(R.id.file_name);
        mFileTypeView = (TextView) findViewById(R.id.file_type);
        mFileSizeView = (TextView) findViewById(R.id.file_size);
        circleProgress = (CircleProgress) findViewById(R.id.software_progress);
        // Maximum 100 matches the percent values that dfuReceiver passes to setProgress.
        circleProgress.setMax(100);
        circleProgress.setNormalReachedProgressBarHeight();
        circleProgress.setIsDrawFrame(true);
        circleProgress.setReachedBarColor(Color.WHITE);
        circleProgress.postInvalidate();
        progressNumTv = (TextView) findViewById(R.id.dfu_progress_num_tv);
        updatePointTv = (TextView) findViewById(R.id.dfu_update_point_tv);
        updateTv = (TextView) findViewById(R.id.dfu_update_tv);

        // Restore the file info saved in the preferences while the DFU service is running.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the labels saved by onUploadClicked, because a running service means an upload
        // from an earlier instance is still in progress.
        if (isDfuServiceRunning()) {
            Log.e(TAG, "--initViews()->isDfuServiceRunning()");
            mFileNameView.setText(preferences.getString(PREFS_FILE_NAME, ""));
            mFileTypeView.setText(preferences.getString(PREFS_FILE_TYPE, ""));
            mFileSizeView.setText(preferences.getString(PREFS_FILE_SIZE, ""));
            mStatusOk = true;

            updatePointTv.setText("升级服务正在运行... ");
        }

    }

    /**
     * Only a non-running service leads to a new upload. A null adapter ends with a failure text,
     * no upload and no watchdog.
     */
    private void startUpdate() {
        if (!isDfuServiceRunning()) {
            updatePointTv.setText("正在准备升级...");
            updateTv.setText("升级中...");
            updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
            updateTv.setBackgroundColor(Color.WHITE);

            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            }
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }

            if (mBluetoothAdapter != null) {
                hasSearchedDfu = false;//未搜索到dfu模式
                updatePointTv.setText("连接升级设备...");
                onUploadClicked(parameterName, parameterAddress);
            } else {
                updatePointTv.setText("升级失败没有找到蓝牙设备！");
            }

        }
    }

    private void prepareUpdate(final Bundle savedInstanceState) {
        // Storage is prepared only when the helper reports it is needed and write permission is
        // already granted; no permission is requested here.
        if (UpdateStorageHelper.shouldRequestStorage(this)
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            UpdateStorageHelper.prepareStorage(this);
        }
        mFileType = 0;

        if (savedInstanceState != null) {
            mFileType = savedInstanceState.getInt(DATA_FILE_TYPE);
            mFileTypeTmp = savedInstanceState.getInt(DATA_FILE_TYPE_TMP);
            mFilePath = savedInstanceState.getString(DATA_FILE_PATH);
            mFileStreamUri = savedInstanceState.getParcelable(DATA_FILE_STREAM);
            mInitFilePath = savedInstanceState.getString(DATA_INIT_FILE_PATH);
            mInitFileStreamUri = savedInstanceState.getParcelable(DATA_INIT_FILE_STREAM);
            mSelectedDevice = savedInstanceState.getParcelable(DATA_DEVICE);
            // The OR keeps a true value already set by initViews.
            mStatusOk = mStatusOk || savedInstanceState.getBoolean(DATA_STATUS);
        }



        mFileTypeTmp = mFileType;
        mFileType = mFileTypeTmp;
        // Whatever path the bundle restored is replaced by PickerData's path. The stream Uri stays
        // null, so onUploadClicked passes only the path.
        mFilePath = null;
        mFileStreamUri = null;

        // File.length() returns 0 for a missing file, so the size view then shows 0.
        File firmwareFile = new File(PickerData.getDfuFilePath());
        mFilePath = PickerData.getDfuFilePath();
        updateFileInfo(firmwareFile.getName(), firmwareFile.length(), mFileType);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * DfuService is not stopped here. The listener is removed, and the watchdog exits within about
     * one second, once its sleep ends and it sees timeOutRun false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        timeOutRun = false;
        connectErrorTimes = 0;
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        try {
            isStartUpdateStatus = false;
            isStartUpdate = false;

            // The try block swallows any exception from unregisterReceiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Called by PermissionRationaleFragment; the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQ.
     */
    @Override
    public void onRequestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQ);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQ:
                // Only the first result is read, because exactly one permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateStorageHelper.prepareStorage(this);
                } else {
                    Toast.makeText(this, "没有开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // args must hold a Uri under EXTRA_URI; the loader queries that Uri with no projection or
        // selection.
        final Uri uri = args.getParcelable(EXTRA_URI);
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFilePath = null;
        mFileStreamUri = null;
        mStatusOk = false;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Only the first row is used. An empty or null cursor takes the else branch and clears the
        // file state.
        if (data != null && data.moveToNext()) {
            final String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            // The size is read as an int and widened to long when passed to updateFileInfo.
            final int fileSize = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE)); // file size in bytes

            String filePath = null;
            final int titleColumnIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex returns -1 when the DATA column is absent. mFilePath then keeps its
            // previous value, as it also does when the column is empty.
            if (titleColumnIndex != -1) {
                filePath = data.getString(titleColumnIndex);
            }
            if (!TextUtils.isEmpty(filePath)) {
                mFilePath = filePath;
            }

            updateFileInfo(fileName, fileSize, mFileType);
        } else {
            mFileNameView.setText(null);
            mFileTypeView.setText(null);
            mFileSizeView.setText(null);
            mFilePath = null;
            mFileStreamUri = null;
            mStatusOk = false;
        }
    }

    /**
     * Example: fileType 4 shows entry 3 of R.array.dfu_file_type, and 0, 1 and 2 show entries 0, 1
     * and 2. Any other value leaves the type view unchanged.
     */
    private void updateFileInfo(final String fileName, final long fileSize, final int fileType) {
        mFileNameView.setText(fileName);
        switch (fileType) {
            case 1:
                mFileTypeView.setText(getResources().getStringArray(R.array.dfu_file_type)[1]);
                break;
            case 2:
                mFileTypeView.setText(getResources().getStringArray(R.array.dfu_file_type)[2]);
                break;
            case 0:
                mFileTypeView.setText(getResources().getStringArray(R.array.dfu_file_type)[0]);
                break;
            case 4:
                mFileTypeView.setText(getResources().getStringArray(R.array.dfu_file_type)[3]);
                break;
        }
        mFileSizeView.setText(getString(R.string.dfu_file_size_text, fileSize));
    }

    private void onUploadClicked(String parameterName, String parameterAddress) {
        // Ask if the service is running
        if (isDfuServiceRunning()) {
            showUploadCancelDialog();
            return;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Save current state in order to restore it if user quit the Activity
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_DEVICE_NAME, parameterName);
        editor.putString(PREFS_FILE_NAME, mFileNameView.getText().toString());
        editor.putString(PREFS_FILE_TYPE, mFileTypeView.getText().toString());
        editor.putString(PREFS_FILE_SIZE, mFileSizeView.getText().toString());
        editor.apply();

        updatePointTv.setText("升级准备完成... ");

        // Settings fall back to defaults when unset: keepBond and force-DFU are false, packet
        // receipt notifications are on below Android M, and 12 packets are used.
        final boolean keepBond = preferences.getBoolean("settings_keep_bond", false);
        final boolean assumeDfuMode = preferences.getBoolean("settings_assume_dfu_mode", false);
        final boolean packetReceiptNotifications = preferences.getBoolean("settings_packet_receipt_notification_enabled", Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        final String numbers = preferences.getString("settings_number_of_packets", String.valueOf(12));
        int numbersValue = 12;
        // A value that does not parse, such as "abc", leaves numbersValue at 12.
        try {
            numbersValue = Integer.parseInt(numbers);
        } catch (NumberFormatException e) {

        }

        final DfuServiceInitiator starter = new DfuServiceInitiator(parameterAddress)
                .setDeviceName(parameterName)
                .setKeepBond(keepBond)
                .setForceDfu(assumeDfuMode)
                .setPacketsReceiptNotificationsEnabled(packetReceiptNotifications)
                .setPacketsReceiptNotificationsValue(numbersValue);

        // Type 0 sends a zip package; other types send a bin or hex image with the optional init
        // file.
        if (mFileType == 0) {
            starter.setZip(mFileStreamUri, mFilePath);
        } else {
            starter.setBinOrHex(mFileType, mFileStreamUri, mFilePath).setInitFile(mInitFileStreamUri, mInitFilePath);
        }

        dfuServiceController = starter.start(this, DfuService.class);

        // The listener is registered after start. Retries from onError reach this line again after
        // unregistering it.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

        TimeoutWatchdog timeoutWatchdog = new TimeoutWatchdog();
        // mTimeoutWatchdog is set before start() so the new thread's loop condition holds. The
        // previous watchdog then exits at its next check.
        mTimeoutWatchdog = timeoutWatchdog;
        timeoutWatchdog.start();
    }

    private class TimeoutWatchdog extends Thread {
        @Override
        public void run() {
            startSendTime = System.currentTimeMillis();
            timeOutRun = true;
            // This loop polls once a second and ends in one of three ways. Either something sets
            // timeOutRun to false (onError, onDestroy or completion), a newer watchdog replaces
            // this one, or 180000 ms pass without progress and TIME_OUT_ERROR is posted to
            // errorHandler. Each call to onUploadClicked starts a new watchdog, and all watchdogs
            // share startSendTime and timeOutRun.
            while (timeOutRun && mTimeoutWatchdog == this) {
                if (System.currentTimeMillis() - startSendTime < TIME_OUT_LIMITE) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                } else {
                    // Only a message is sent; errorHandler does the cleanup on the main thread,
                    // and this thread then ends.
                    Message message = new Message();
                    message.what = TIME_OUT_ERROR;
                    errorHandler.sendMessage(message);
                    break;
                }
            }
        }
    }

    /**
     * Sends an action broadcast to the running DFU service. Called when the service is already running.
     */
    private void showUploadCancelDialog() {
        // No dialog is shown. The action broadcast goes through LocalBroadcastManager, so it
        // reaches only receivers in this process.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
        manager.sendBroadcast(pauseAction);
    }

    private void onTransferCompleted() {
        // Result code 1 is returned to the caller. clearUI(true) also drops mSelectedDevice.
        setResult(UPDATE_OK);
        clearUI(true);


        Toast.makeText(this, "升级成功!", Toast.LENGTH_SHORT).show();

        try {
            if (dfuServiceController != null) {
                // Exceptions from abort and stopService are swallowed, so the preferences below
                // are still cleared and the activity still finishes.
                dfuServiceController.abort();
            }

            stopService(new Intent(DfuUpdateActivity.this, DfuService.class));
        } catch (Exception e) {

        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFS_DEVICE_NAME);
        editor.remove(PREFS_FILE_NAME);
        editor.remove(PREFS_FILE_TYPE);
        editor.remove(PREFS_FILE_SIZE);
        // The four settings keys are removed too. The next upload therefore uses the defaults read
        // in onUploadClicked, for example 12 packets.
        editor.remove("settings_keep_bond");
        editor.remove("settings_assume_dfu_mode");
        editor.remove("settings_packet_receipt_notification_enabled");
        editor.remove("settings_number_of_packets");

        editor.remove(PREFS_DEVICE_NAME);
        editor.remove(PREFS_FILE_NAME);
        editor.remove(PREFS_FILE_TYPE);
        editor.remove(PREFS_FILE_SIZE);
        editor.apply();

        finish();
    }

    @Override
    public void onCancelUpload() {
        updatePointTv.setText("升级终止！");
    }

    public void onUploadCanceled() {
        // Called from dfuReceiver's abort branch. clearUI(false) keeps mSelectedDevice.
        clearUI(false);
        Toast.makeText(this, "升级终止!", Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("ConstantConditions")
    private void showErrorMessage(final String message) {

        // The file state is cleared here. onError's retry branch depends on reloading it
        // afterwards.
        clearUI(false);

        isStartUpdateStatus = false;
        Toast.makeText(this, "" + "升级失败: " + message, Toast.LENGTH_SHORT).show();
        // Unlike onError's log line, this entry carries no timestamp.
        FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).getUserInfo().getUserId() + "/",
                "UpdateErrorLog.txt", new String("升级失败: " + message));
    }

    /**
     * Clears the device name and the file selected so the user has to select them again.
     *
     * @param clearDevice true to clear the device as well, false to leave the device but clear the rest
     */
    private void clearUI(final boolean clearDevice) {
        if (clearDevice)
            mSelectedDevice = null;
        mFileNameView.setText(null);
        mFileTypeView.setText(null);
        mFileSizeView.setText(null);
        mFilePath = null;
        mFileStreamUri = null;
        mInitFilePath = null;
        mInitFileStreamUri = null;
        mStatusOk = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never calls super. The activity stays unless the user confirms in the dialog, and
        // confirming calls finish. onDestroy then unregisters the listener without stopping
        // DfuService.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitHelp.showConfirmDialog(this, "正在升级", "正在升级请不要退出页面!", "后台升级", "取消", new ExitHelp.OnExitEvent() {
                @Override
                public void onExitOk() {
                    finish();
                }

                @Override
                public void onExitCancel() {

                }
            });
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The three overloads send through LocalBroadcastManager, so only receivers in this app's
     * process get them. They shadow no Context.sendBroadcast overload, because the first parameter
     * is a String.
     */
    private void sendBroadcast(String action) {
        final Intent notificationIntent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
    }

    private void sendBroadcast(String action, int progress) {
        final Intent notificationIntent = new Intent(action);
        notificationIntent.putExtra(PROGRESS_VALUE, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
    }

    private void sendBroadcast(String action, String message) {
        final Intent notificationIntent = new Intent(action);
        notificationIntent.putExtra(PROGRESS_VALUE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
    }

    /**
     * Last percent received; it is -1 if a progress broadcast arrives without the extra.
     */
    int progress = 0;
    private BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Progress arrives here from the listener's rebroadcast and moves the ring.
            if (action.equals(NOTIFYCATION_PROGRESS)) {
                progress = intent.getIntExtra(PROGRESS_VALUE, -1);
                circleProgress.setProgress(progress);
                isStartUpdateStatus = false;

                progressNumTv.setText(getString(R.string.dfu_uploading_percentage, progress));
            } else if (action.equals(NOTIFYCATION_COMPLETED)) {
                updatePointTv.setText("升级完成");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                        FileLogger.deleteFile(PickerData.getDfuFilePath());
                        DfuServiceListenerHelper.unregisterProgressListener(DfuUpdateActivity.this, mDfuProgressListener);
                        onTransferCompleted();
                        timeOutRun = false;
                    }
                }, 200);
            } else if (action.equals(NOTIFYCATION_ABORTED)) {
                updatePointTv.setText("升级终止");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();

                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);

                DfuServiceListenerHelper.unregisterProgressListener(DfuUpdateActivity.this, mDfuProgressListener);
            } else if (action.equals(NOTIFYCATION_ERROR)) {
                showErrorMessage(intent.getStringExtra(PROGRESS_VALUE));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.cancel(283);
                                FileLogger.deleteFile(PickerData.getDfuFilePath());
                                DfuServiceListenerHelper.unregisterProgressListener(DfuUpdateActivity.this, mDfuProgressListener);
                                Message message = new Message();
                                message.what = UPDATE_OK;
                                errorHandler.sendMessage(message);
                                timeOutRun = false;

                                Intent intent = new Intent(DfuUpdateActivity.this, CheckFileActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }, 200);

            }
        }
    };

    /**
     * Lists exactly the four actions that sendBroadcast emits; any other action never reaches
     * dfuReceiver.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFYCATION_PROGRESS);
        intentFilter.addAction(NOTIFYCATION_COMPLETED);
        intentFilter.addAction(NOTIFYCATION_ABORTED);
        intentFilter.addAction(NOTIFYCATION_ERROR);
        return intentFilter;
    }

    /**
     * Removes the same keys as onTransferCompleted. The timeout and error routes call it so that
     * no stale file info or settings carry into the next upload.
     */
    private void removeData() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFS_DEVICE_NAME);
        editor.remove(PREFS_FILE_NAME);
        editor.remove(PREFS_FILE_TYPE);
        editor.remove(PREFS_FILE_SIZE);
        editor.remove("settings_keep_bond");
        editor.remove("settings_assume_dfu_mode");
        editor.remove("settings_packet_receipt_notification_enabled");
        editor.remove("settings_number_of_packets");

        editor.remove(PREFS_DEVICE_NAME);
        editor.remove(PREFS_FILE_NAME);
        editor.remove(PREFS_FILE_TYPE);
        editor.remove(PREFS_FILE_SIZE);
        editor.apply();
    }

}
