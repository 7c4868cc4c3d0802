/*
 * Drives the device screen for a paired band: it shows the band's name, link state, battery level
 * and step length, and opens the sub-screens for phone, message, alarm and other settings. It also
 * runs device actions: unbind through a server call, run mode, restart and factory reset.
 * onCreateView builds or reuses the view, wires the click handlers and registers a receiver whose
 * broadcasts update link colour, battery, update hint and the clear-data overlay. Results from
 * background work reach the UI through one Handler: the unbind server callback posts
 * DELETE_DEVICE, and TimeoutThread posts 0 or 1. Link and send state are shared through static
 * flags on NotificationAccessService and on this class, and device identity is read from
 * DevicePrefs.
 */
package com.melrotro.android.vibyte.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.ModeRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.bluetooth.manager.notification.PhoneCallManager;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.theme.ThemeActivity;
import com.melrotro.android.vibyte.ui.BaseFragment;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.guide.ManualActivity;
import com.melrotro.android.vibyte.ui.test.TestActivity;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PhoneNumberChecker;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设备主界面
 */
public class DeviceFragment extends BaseFragment {
    private final static String TAG="DeviceFragment";
    /**
     * Request code for DeviceListActivity; onActivityResult reads the chosen address only when
     * this code comes back with RESULT_OK and non-null data.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    TextView deviceSearch,deviceName;
    TextView stepLengthTv;
    BleMessageManagerBase messageManager;
    LinearLayout lyPhone,lyMessage,lyAlarm,lySystemnotify,lySet,lyStepCheck,lyUpdate,lyHelp,lyShouhuan,lyClear,lyTest;
    LinearLayout lyNoviceTutorial;//新手教程，使用说明书
    Switch runmodeSwitch,listenNotifySwitch;
    /**
     * Sentinel meaning no battery reading yet; onResume and setPower compare currPower against it
     * to decide whether a level can be shown.
     */
    private static final int POWER_BLANK = -100;
    /**
     * Static, so the last battery level outlives view and fragment recreation; it is written only
     * by the battery broadcast in the receiver.
     */
    public static int currPower = POWER_BLANK;
    public static boolean hasSendClearData = false;
    /**
     * Set to true on the first battery broadcast and never reset to false in this class.
     */
    public static boolean isGettedPower =false;
    ImageView powerImage,vibyteIv;
    TextView powerText,tipUpdateTv;
    LinearLayout powerLayout;
    View contentView;
    /**
     * Text colours for the device name: black while the band is linked, light grey (200,200,200)
     * when it is not.
     */
    int connectColor = Color.BLACK,notConnectColor = Color.rgb(200, 200,200);
    RelativeLayout freshLayout;
    private static long lastGetPowerTime =0;
    /**
     * Created in onCreateView; the network callback and TimeoutThread post to it from other
     * threads, so it must exist before either can run.
     */
    Handler handle;
    boolean powerThreadIsRun = true;
    /**
     * Loop guard for the run-mode worker thread; onStop clears it so the thread stops at its next
     * loop check.
     */
    boolean isAlive = false;
    /**
     * Loop guard for TimeoutThread; cleared by onStop and by the clear-data broadcast, which ends
     * the wait without posting any message.
     */
    private boolean timeOutRun = false;
    /**
     * Handler message code for a confirmed server unbind; it is kept apart from 0 and 1, which
     * TimeoutThread uses.
     */
    private static final int DELETE_DEVICE=511;
    PhoneCallManager phoneManager;
    /**
     * Both band images are decoded once in onCreate, and onResume picks one from the stored
     * version level.
     */
    Bitmap deviceOneBmp, deviceTowBmp;

    public static boolean hasSendHrClose = false; //标记是否已发送过关闭静态心率
    public static boolean hasSendAlarmClose = false; //标记是否已发送过关闭闹钟
    public static boolean hasSendSadentaryClose = false; //标记是否已发送过关闭久坐提醒
    /**
     * Formats the step length with two decimals and at least one integer digit, so 0.7 shows as
     * 0.70 and 1.234 as 1.23.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneManager = PhoneCallManager.getInstance(getActivity().getApplication());
        // Clears a static flag on the notification service each time this fragment is created.
        NotificationAccessService.IS_UPDATE_MESSAGE = false;
        // Decoding here rather than in onResume avoids repeating bitmap decoding on every resume.
        deviceOneBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.image_vibyte_1);
        deviceTowBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.image_vibyte_2);
    }
    /**
     * Builds the view on the first call and reuses it on later calls, then binds every widget,
     * sets the notify switch from the system setting, wires the clicks, fills in device info,
     * registers the receiver and creates the Handler; any exception is reported and the view is
     * still returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(contentView == null){
            contentView = inflater.inflate(R.layout.fragment_device, null);
        }
        try {
            // A reused view may still be attached to the old container, and Android throws if a
            // view with a parent is added again, so it is detached first.
            ViewGroup p = (ViewGroup) contentView.getParent();
            if (p != null) {
                p.removeView(contentView);
            }
            setHeadText(contentView,"设备");
            freshLayout = (RelativeLayout) contentView.findViewById(R.id.fresh_progress_rlayout);
            // The empty listener makes the progress overlay consume taps so the controls beneath
            // it can't be pressed while it is showing.
            freshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            stepLengthTv = (TextView) contentView.findViewById(R.id.device_steplength);
            lyPhone = (LinearLayout) contentView.findViewById(R.id.device_phone);
            lyMessage = (LinearLayout) contentView.findViewById(R.id.device_message);
            lyAlarm = (LinearLayout) contentView.findViewById(R.id.device_alarm);
            lySystemnotify = (LinearLayout) contentView.findViewById(R.id.device_systemnotify);
            lySet = (LinearLayout) contentView.findViewById(R.id.device_set);
            lyStepCheck= (LinearLayout) contentView.findViewById(R.id.device_step_check);
            lyUpdate = (LinearLayout) contentView.findViewById(R.id.device_update);
            lyNoviceTutorial = (LinearLayout) contentView.findViewById(R.id.device_novice_tutorial);
            lyHelp = (LinearLayout) contentView.findViewById(R.id.device_help);
            runmodeSwitch = (Switch) contentView.findViewById(R.id.device_switch_runmode);
            lyShouhuan = (LinearLayout) contentView.findViewById(R.id.device_reset);
            lyTheme = (LinearLayout) contentView.findViewById(R.id.device_theme_set);
            lyClear = (LinearLayout) contentView.findViewById(R.id.device_clear);
            lyTest = (LinearLayout) contentView.findViewById(R.id.device_test);
            if(PhoneNumberChecker.isSpecialNumber(AccountPrefs.getInstance(getActivity()).getPhone())){//如果是测试号码,则显示蓝牙测试菜单
                lyTest.setVisibility(View.VISIBLE);
            }else {
                lyTest.setVisibility(View.GONE);
            }
            listenNotifySwitch = (Switch) contentView.findViewById(R.id.device_switch_listennotify);
            powerImage = (ImageView) contentView.findViewById(R.id.power_iamge);
            vibyteIv = (ImageView) contentView.findViewById(R.id.image_vibyte_iv);
            powerText = (TextView) contentView.findViewById(R.id.power_text);
            deviceSearch = (TextView) contentView.findViewById(R.id.device_search);
            deviceName = (TextView) contentView.findViewById(R.id.device_name);
            powerLayout = (LinearLayout) contentView.findViewById(R.id.power_layout);
            tipUpdateTv = (TextView) contentView.findViewById(R.id.device_tip_update_tv);

            // The switch mirrors the system notification-listener permission; the app does not
            // store it.
            if (!isEnabled(getActivity())){
                listenNotifySwitch.setChecked(false);
            }else {
                listenNotifySwitch.setChecked(true);
            }
            // Tapping the switch never changes a setting directly; it offers to open the system
            // notification-listener screen, and the switch is read again in onResume on return.
            listenNotifySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("管理通知监视器")
                            .setTitle("通知栏权限")
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();

                }
            });
            setClick();
            // Captures the message manager bound to the application's current service; the connect
            // broadcast replaces it later.
            messageManager = BleMessageManager.getInstance(((SJJLApplication) getActivity().getApplication()).getService());
            checkHasAddDevice();
            // Registered here and unregistered in onDestroy; the filter lists the five actions the
            // receiver handles.
            getActivity().registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
            handle = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        // Code 0 comes from TimeoutThread when the factory reset is reported
                        // finished within its time window.
                        case 0:
                            freshLayout.setVisibility(View.GONE);
                            break;
                        // Code 1 comes from TimeoutThread when the 7-second window runs out; the
                        // overlay is hidden and error code 6 is shown.
                        case 1:
                            freshLayout.setVisibility(View.GONE);
                            ToastUtil.getInstance(getActivity()).showErrorByCode(6);
                            break;
                        case DELETE_DEVICE://接收到设备解绑成功的回复
                            freshLayout.setVisibility(View.GONE);
                            // 解绑命令直接发出：排队发送时，下面断开连接后队列不再发送，命令会留给下一个连接的手环
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendUnbind();
                            ((SJJLApplication) getActivity().getApplication()).disconnectService();
                            // Stored power and the on-screen level are both reset: -11 is the
                            // value setPower shows as an unknown level.
                            RealtimeData.getInstance(getActivity()).setPower(0);
                            setPower(-11);
                            deviceName.setText(getResources().getString(R.string.device_not_connect));
                            deviceSearch.setText(getResources().getString(R.string.device_connect));
                            break;
                    }
                }
            };
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","onCreateView()",e.toString());
        }
        return contentView;
    }
    /**
     * 判断用户是否开启了通知栏权限
     */
    private boolean isEnabled(Context context){
        // Returns true when this app's package appears in the system's enabled notification
        // listeners. The secure setting holds flattened component names separated by colons, for
        // example a:b/.S:c/.T; each entry is parsed and only its package is compared, so any
        // listener class from this package counts. An empty or missing setting and entries that
        // fail to parse give false.
        String pkgName =context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if(!TextUtils.isEmpty(flat)){
            final String[] names = flat.split(":");
            for (String name :names){
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if(cn !=null){
                    if(TextUtils.equals(pkgName,cn.getPackageName())){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    public void onResume() {
        // Refreshes the update hint, device state, step length, notify switch and theme options
        // each time the screen is shown; any exception is reported, not thrown.
        try {
            super.onResume();
            // Two static flags on the application drive the hint: an app update or a band firmware
            // update, the second also set by the version broadcast below.
            if (SJJLApplication.isTipUpdate || SJJLApplication.isTipDfuUpdate) {//如果有可用更新,则显示提示
                tipUpdateTv.setVisibility(View.VISIBLE);
            } else {
                tipUpdateTv.setVisibility(View.GONE);
            }
            // Posted to the UI thread so these view changes run after the current message, even
            // when onResume is already on that thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no device bound, the search text reads connect; with one bound it reads
                    // disconnect, which the search click handler uses as its state.
                    if (!DevicePrefs.getInstance(getActivity()).isDeviceAdded()) {
                        deviceSearch.setText(getResources().getString(R.string.device_connect));
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) { //如果蓝牙已连接
                            deviceName.setTextColor(connectColor);
                        } else {
                            deviceName.setTextColor(notConnectColor);
                        }
                    } else {
                        deviceSearch.setText(getResources().getString(R.string.device_disconnect));
                        // Restores the last battery reading after the view is rebuilt, since
                        // currPower is static.
                        if (currPower != POWER_BLANK) { //如果currPower非初始值,则可知已获取到电量,需显示到界面
                            setPower(currPower);
                        }
                    }
                    // A stored step length of exactly 0 means no value set, so it is derived from
                    // the user's height; for example a stored 0.7 is shown as 0.70m.
                    float stepLength = UserConfig.getInstance(getActivity()).getStepLength();
                    if (stepLength == 0) {
                        stepLength = PickerData.calcFactorByHeight(UserManager.getInstance(getActivity()).loadUserInfo().getHeight());
                    }
                    stepLengthTv.setText(decimalFormat.format(stepLength) + "m");
                }
            });
            if (!isEnabled(getActivity())) {
                listenNotifySwitch.setChecked(false);
            } else {
                listenNotifySwitch.setChecked(true);
            }
            // Version level 1 hides the theme entry and shows the first band image; any other
            // level shows the theme entry and the second image. The key is the stored device name.
            if (DevicePrefs.getInstance(getActivity()).getVersionLevel(DevicePrefs.getInstance(getActivity()).loadDevice().getFirst()) == 1) {
                lyTheme.setVisibility(View.GONE);
                vibyteIv.setImageBitmap(deviceOneBmp);
            } else {
                lyTheme.setVisibility(View.VISIBLE);
                vibyteIv.setImageBitmap(deviceTowBmp);
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","onResume()",e.toString());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        powerThreadIsRun = false;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // The returned value is not used here.
            RealtimeData.getInstance(getActivity()).getPower();
            ((MenuActivity) getActivity()).setCurrFragment(this);
            Log.e(TAG, "onStart()");
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","onStart()",e.toString());
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stopping also ends both worker loops, the run-mode sender and the clear-data timeout, at
        // their next check.
        isAlive = false;
        timeOutRun = false;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws if the receiver is not registered; that is caught and reported
            // so super.onDestroy still runs.
            getActivity().unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), "DeviceFragment", "onDestroy()", e.toString());
        }
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    /**
     * Attaches every click listener once per onCreateView call; each sub-screen is opened with
     * FLAG_ACTIVITY_CLEAR_TOP, so an existing copy on the back stack is reused and the screens
     * above it are closed.
     */
    private void setClick(){
        try {
            // lyTheme is declared further down the class but is bound in onCreateView before
            // setClick runs.
            lyTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ThemeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // The button's own text is its state: disconnect text means a device is bound and a
            // tap starts deletion; any other text starts pairing.
            deviceSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both paths need the network, because deletion calls the server and pairing
                    // is checked the same way; with no connection only a toast is shown.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "操作失败,清检查网络连接！", Toast.LENGTH_SHORT).show();
                    } else if (deviceSearch.getText().toString().equals(getResources().getString(R.string.device_disconnect))) {
                        ExitHelp.showConfirmDialog(getActivity(), "提示", "删除设备会清除手环所有数据,确定删除设备?", "删除", "取消", new ExitHelp.OnExitEvent() {
                            @Override
                            public void onExitOk() {
                                // Today's realtime data is cleared once the user confirms, before
                                // the server has answered, so it stays cleared even if the request
                                // fails.
                                RealtimeData.getInstance(getActivity()).resetToday("DeviceFragment->删除设备，重置实时数据！");
                                // Posts an unBind form with the stored device name (first of the
                                // saved pair) and the user id.
                                FinalHttp fh = new FinalHttp();
                                AjaxParams ajaxParams = new AjaxParams();
                                ajaxParams.put("request_type", "unBind");
                                ajaxParams.put("deviceName", DevicePrefs.getInstance(getActivity()).loadDevice().getFirst());
                                ajaxParams.put("userId", UserManager.getInstance(getActivity()).loadUserInfo().getUserId());
                                fh.post("http://www.vendor.example/vibyte_app/app/controllor/device/deviceManager.php", ajaxParams, new AjaxCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object t) {
                                        super.onSuccess(t);
                                        // Success is decided only by whether the response text
                                        // contains "true"; the result goes through the Handler so
                                        // the view changes run on the UI thread.
                                        if (t.toString().contains("true")) {
                                            Message msg = new Message();
                                            msg.what = DELETE_DEVICE;
                                            handle.sendMessage(msg);

                                        } else {
                                            // Any other reply, or a transport failure below, shows
                                            // a short failure toast and leaves the device bound.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        super.onFailure(t, strMsg);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });


                            }

                            @Override
                            public void onExitCancel() {

                            }
                        });
                    } else {
                        // The text is switched to disconnect before the picker returns, so a later
                        // tap on this button follows the delete path.
                        deviceSearch.setText(getResources().getString(R.string.device_disconnect));
                        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REQUEST_SELECT_DEVICE);
                    }
                }
            });
            // Step check and settings need a bound device; otherwise an error toast is shown and
            // nothing opens.
            lyStepCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevicePrefs.getInstance(getActivity()).isDeviceAdded()) {
                        Intent intent = new Intent(getActivity(), StepCheckModeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        ToastUtil.getInstance(getActivity()).showError("没有添加设备!");
                    }
                }
            });
            lySet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DevicePrefs.getInstance(getActivity()).isDeviceAdded()) {
                        Intent intent = new Intent(getActivity(), SetActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        ToastUtil.getInstance(getActivity()).showError("没有添加设备!");
                    }
                }
            });
            lyPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PhoneManageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lyMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AppControlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lyAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlarmListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lySystemnotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SystemSetAcrivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // The switch starts from the saved run-mode flag.
            runmodeSwitch.setChecked(UserConfig.getInstance(getActivity()).isRunMode());
            runmodeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked is read after the click has already toggled the switch, so checked
                    // means the user is turning run mode on.
                    if (runmodeSwitch.isChecked()) {
                        ExitHelp.showConfirmDialog(getActivity(), "确定打开纯跑模式？", "打开纯跑模式后屏蔽除实时运动以外数据，包括睡眠、高活动量、静态心率，关闭来电提醒、消息推送、闹钟、久坐提醒。", "打开", "取消", new ExitHelp.OnExitEvent() {
                            @Override
                            public void onExitOk() {
                                // Three guards in order: bound device (else error 7), live link
                                // (else error 2), then permission to send (else error 1); each
                                // failure puts the switch back to off.
                                if (DevicePrefs.getInstance(getActivity()).isDeviceAdded()) {
                                    // Both the static link flag and the service's own check must
                                    // report a connection.
                                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                            // The flag is saved at once, before any of the band
                                            // commands below have been sent.
                                            UserConfig.getInstance(getActivity()).setRunMode(true);
                                            // Worker thread that switches off three band features
                                            // in order: static heart rate, then alarms, then the
                                            // sedentary reminder. Each stage resends its command
                                            // every 500 ms while the link is usable and rechecks
                                            // every 2 s while it is not. It moves to the next
                                            // stage only when the matching static flag becomes
                                            // true; once all three are true it clears the app list
                                            // and exits. Clearing isAlive, as onStop does, ends it
                                            // early.
                                            new Thread() {
                                                public void run() {
                                                    try {
                                                        isAlive = true;
                                                        // All three stage flags are reset here, so every run
                                                        // starts from the first stage.
                                                        hasSendHrClose = false;
                                                        hasSendAlarmClose = false;
                                                        hasSendSadentaryClose = false;
                                                        while (isAlive) {
                                                            if (!hasSendHrClose) {
                                                                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth() && NotificationAccessService.CAN_SEND_MESSAGE) {
                                                                    Log.e(TAG, "-------------------------- 下发关闭手环静态心率命令");
                                                                    // Heart-rate switch 0 is sent, and the stored
                                                                    // measurement setting is turned off to match.
                                                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).sendHeartRateTestSwitch(0);
                                                                    UserConfig.getInstance(getActivity()).setMeasureEnabled(false);
                                                                    Thread.sleep(500);
                                                                } else {
                                                                    Thread.sleep(2000);
                                                                }
                                                            } else if (!hasSendAlarmClose) {
                                                                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth() && NotificationAccessService.CAN_SEND_MESSAGE) {
                                                                    Log.e(TAG, "-------------------------- 关闭所有闹钟");
                                                                    // All alarm fields are sent as zero and the saved
                                                                    // alarms are cleared.
                                                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).sendAlarmClocks(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);//关闭闹钟
                                                                    AlarmPrefs.getInstance(getActivity()).clearAllAlarms();
                                                                    Thread.sleep(500);
                                                                } else {
                                                                    Thread.sleep(2000);
                                                                }
                                                            } else if (!hasSendSadentaryClose) {
                                                                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth() && NotificationAccessService.CAN_SEND_MESSAGE) {
                                                                    Log.e(TAG, "-------------------------- 关闭久坐提醒");
                                                                    // The saved sedentary settings are read from index 1
                                                                    // onward and sent back unchanged except for the
                                                                    // first argument, which is false; index 0 is not
                                                                    // read. The same values are saved locally so the app
                                                                    // and band stay in step.
                                                                    int[] sedentaryTimes = UserConfig.getInstance(getActivity()).getSedentaryTimes();
                                                                    int startHour = sedentaryTimes[1];
                                                                    int startMinute = sedentaryTimes[2];
                                                                    int endHour = sedentaryTimes[3];
                                                                    int endMinute = sedentaryTimes[4];
                                                                    int interval = sedentaryTimes[5];
                                                                    int step = sedentaryTimes[6];
                                                                    int backlight = sedentaryTimes[7];
                                                                    int vibration = sedentaryTimes[8];
                                                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSedentaryConfig(false, startHour, startMinute, endHour, endMinute, interval, step, backlight, vibration);
                                                                    UserConfig.getInstance(getActivity()).setSedentaryConfig(false, startHour, startMinute, endHour, endMinute, interval, step, backlight, vibration);
                                                                    Thread.sleep(500);
                                                                } else {
                                                                    Thread.sleep(2000);
                                                                }
                                                            } else {
                                                                // Runs only after all three flags are true, then
                                                                // clears isAlive and returns so the loop ends.
                                                                AppManager.getInstance(getActivity()).clearApps();
                                                                isAlive = false;
                                                                return;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        ErrorReporter.report(getActivity(), "DeviceFragment", "runMode()", e.toString());
                                                    }
                                                }
                                            }.start();
                                        } else {
                                            ToastUtil.getInstance(getActivity()).showErrorByCode(1);
                                            runmodeSwitch.setChecked(false);
                                        }
                                    } else {
                                        ToastUtil.getInstance(getActivity()).showErrorByCode(2);
                                        runmodeSwitch.setChecked(false);
                                    }
                                } else {
                                    ToastUtil.getInstance(getActivity()).showErrorByCode(7);
                                    runmodeSwitch.setChecked(false);
                                }
                            }

                            @Override
                            public void onExitCancel() {
                                // Cancelling flips the switch back, which undoes the toggle made
                                // by the tap.
                                runmodeSwitch.setChecked(!runmodeSwitch.isChecked());
                            }
                        });
                    } else {
                        // Turning run mode off only saves the flag; no command is sent to the band
                        // to restore the features.
                        UserConfig.getInstance(getActivity()).setRunMode(false);
                    }
                }
            });
            lyUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UpdateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lyHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lyShouhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("DeviceFragment", "--------重启手环............");
                    ExitHelp.showConfirmDialog(getActivity(), "提示", "确定重启手环？", "重启", "取消", new ExitHelp.OnExitEvent() {
                        @Override
                        public void onExitOk() {
                            // The restart command is built as a mode record with channel 11, code
                            // 1, version 3 and the current time, then queued on the shared
                            // SendHandler.
                            BaseRecord baseRecord=new ModeRecord();
                            baseRecord.setChannel(11);
                            baseRecord.setCode(1);
                            baseRecord.setVersion(3);
                            baseRecord.setTimestamp(System.currentTimeMillis());
                            SendHandler.getInstance().enqueueController(baseRecord);
                        }

                        @Override
                        public void onExitCancel() {

                        }
                    });
                }
            });
            lyClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitHelp.showConfirmDialog(getActivity(), "是否恢复出厂设置?", "恢复出厂设置会删除设备所有设置和数据。", "确定", "取消", new ExitHelp.OnExitEvent() {
                        @Override
                        public void onExitOk() {
                            // The overlay is shown first so the screen is blocked while the band
                            // clears its data.
                            freshLayout.setVisibility(View.VISIBLE);
                            // The finished flag is reset before the timeout thread starts, so the
                            // thread can't see a true value left from an earlier reset.
                            AppState.clearDataFinished = false;
                            // The watch starts just before the command is sent, so its 7-second
                            // window also covers the send.
                            new DeviceFragment.TimeoutThread().start();
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).clearData();
                        }

                        @Override
                        public void onExitCancel() {

                        }
                    });
                }
            });
            lyTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            lyNoviceTutorial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ManualActivity.class); //跳转到使用说明页面
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The extra tells the manual screen it was opened from here.
                    intent.putExtra("fromClass","DeviceFragment");
					startActivity(intent);
				}
			});
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","setClick()",e.toString());
        }
    }
    /**
     * Bound in onCreateView and used in setClick and onResume.
     */
    LinearLayout lyTheme;
    /***************根据已添加的设备更新界面*******************/
    private void checkHasAddDevice(){
        // Fills in the device name, sets the disconnect label and colours the name by link state,
        // but only when a device is saved; with no device the layout defaults stay. The work is
        // posted to the UI thread, and exceptions are reported.
        try {
            if(DevicePrefs.getInstance(getActivity()).isDeviceAdded()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The name is set only when a saved pair exists, while the label and
                        // colour are set either way.
                        if(DevicePrefs.getInstance(getActivity()).loadDevice()!=null){
                            deviceName.setText(DevicePrefs.getInstance(getActivity()).loadDevice().getFirst());
                        }
                        deviceSearch.setText(getResources().getString(R.string.device_disconnect));
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                            deviceName.setTextColor(connectColor);
                        }else{
                            deviceName.setTextColor(notConnectColor);
                        }
                    }
                });

            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","checkHasAddDevice()",e.toString());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the device picker result by connecting to, saving and showing the chosen band;
        // the enable-Bluetooth result is only logged. Exceptions, including an invalid address,
        // are reported.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case REQUEST_SELECT_DEVICE:
                    //When the DeviceListActivity return, with the selected device address
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The picker returns the address as a string extra under the EXTRA_DEVICE
                        // key.
                        String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                        // getRemoteDevice throws for a malformed address; the outer catch reports
                        // it, and then nothing is saved.
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                        (SJJLApplication.application).connectService(deviceAddress);
                        if (device != null) {
                            Log.e(TAG, "BluetoothDevice!=null A  " + device.getAddress());
                            Log.e(TAG, "BluetoothDevice!=null N  " + device.getName());
                        }
                        // The pair is stored with the name as first and the address as second;
                        // other screens read first as the name and second as the address.
                        StringPair sp = new StringPair();
                        sp.setSecond(device.getAddress());
                        sp.setFirst(device.getName());
                        DevicePrefs.getInstance(getActivity()).saveDevice(sp);
                        // On the UI thread the stored address is connected again, the name is
                        // shown and the device is marked new; it then connects a third time only
                        // if either the service or the static flag shows no link.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DevicePrefs.getInstance(getActivity()).loadDevice() != null) {
                                    if (DevicePrefs.getInstance(getActivity()).loadDevice().getSecond() != null) {
                                        (SJJLApplication.application).connectService(DevicePrefs.getInstance(getActivity()).loadDevice().getSecond());
                                    }
                                    deviceName.setText(DevicePrefs.getInstance(getActivity()).loadDevice().getFirst());
                                    DevicePrefs.getInstance(getActivity()).setNewDevice(true);
                                    Log.e(TAG, "系统广播:时间变化=>检查蓝牙是否连接");
                                    if(DevicePrefs.getInstance(getActivity()).isDeviceAdded()){
                                        try {
                                            if(DevicePrefs.getInstance(getActivity()).loadDevice()!=null){
                                                if(SJJLApplication.application.getService()!=null){
                                                    // A connect is requested when either check reports
                                                    // no link, even if the other reports one.
                                                    if(!SJJLApplication.application.getService().hasConnectBluetooth()||!NotificationAccessService.BLUTOOTH_CONNECT_STATUS){
                                                        SJJLApplication.application.connectService(DevicePrefs.getInstance(getActivity()).loadDevice().getSecond());
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                deviceSearch.setText(getResources().getString(R.string.device_disconnect));
                            }
                        });
                    }
                    break;
                // Only logs whether Bluetooth was turned on.
                case REQUEST_ENABLE_BT:
                    // When the request to enable Bluetooth returns
                    if (resultCode == Activity.RESULT_OK) {
                        Log.e(TAG, "Bluetooth has turned on");
                    } else {
                        // User did not enable Bluetooth or an error occurred
                        Log.d(TAG, "BT not enabled");
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), "DeviceFragment", "onActivityResult()", e.toString());
        }
    }
    // 获取intent的过滤内容
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Five actions: GATT connected and disconnected, battery level, band firmware version and
        // clear-data done.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.melrotro.android.vibyte.bettery");
        intentFilter.addAction("com.melrotro.android.vibyte.get_master_version");
        intentFilter.addAction("com.melrotro.android.vibyte.recev.cleardata");
        return intentFilter;
    }
    /**
     * Shows a battery level on the UI thread. -11 shows an unknown level, 125 shows charging,
     * above 8 shows the percentage, and anything else shows a low warning one above the value, so
     * 5 reads below 6%. When it is shown, the value is also stored in RealtimeData.
     */
    private void setPower(int power){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // && binds tighter than ||, so this reads as (device bound and linked) or a
                    // reading already known; when both are false the whole battery row is hidden.
                    if(DevicePrefs.getInstance(getActivity()).isDeviceAdded()&&NotificationAccessService.BLUTOOTH_CONNECT_STATUS||currPower!= POWER_BLANK){//已添加设备,并且蓝牙已连接或者已获取到电量,则显示电量
                        RealtimeData.getInstance(getActivity()).setPower(power);
                        powerLayout.setVisibility(View.VISIBLE);
                        Log.e(TAG, "电量 :" + power);
                        if (DevicePrefs.getInstance(getActivity()).isDeviceAdded()) {
                            // -11 is the value the unbind path passes to mark an unknown level.
                            if (power == -11) {//电量未知
                                powerImage.setVisibility(View.GONE);
                                powerText.setText("电量: -");
                            } else if (power == 125) {//0x7D，充电中
                                powerImage.setVisibility(View.GONE);
                                powerText.setText("充电中");
                            } else if (power > 8) {//电量高于8%
                                powerImage.setVisibility(View.GONE);
                                powerText.setText("电量: " + power + "%");
                            } else {
                                powerImage.setVisibility(View.VISIBLE);
                                powerText.setText("电量低于" + (power + 1) + "%");
                            }
                        }else{//未添加绑定设备，不显示电量
                            powerImage.setVisibility(View.GONE);
                            powerText.setText("电量: -");
                        }
                    } else {
                        powerLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.report(getActivity(),"DeviceFragment","setPower()",e.toString());
        }
    }
    /**
     * Handles the five filtered actions on the UI thread. Connect and disconnect set the static
     * link flag and the name colour, and connect also refreshes messageManager. A battery
     * broadcast parses and shows the level, clear-data done hides the overlay and stops the
     * timeout, and a version broadcast turns on the update hint.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The intent is captured by the runnable, and getActivity must still return the host
            // when the broadcast arrives.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String action = intent.getAction();
                        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "已连接");
                                    NotificationAccessService.BLUTOOTH_CONNECT_STATUS = true;
                                    deviceName.setTextColor(connectColor);
                                    messageManager = BleMessageManager.getInstance(((SJJLApplication) getActivity().getApplication()).getService());
                                }
                            });
                        }
                        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "断开");
                                    NotificationAccessService.BLUTOOTH_CONNECT_STATUS = false;
                                    deviceName.setTextColor(notConnectColor);
                                }
                            });
                        }
                        if (action.equals("com.melrotro.android.vibyte.bettery")) {
                            // The battery level comes as a string extra; a null or non-numeric
                            // value makes parseInt throw, and the catch below reports it without
                            // changing currPower.
                            String betteryStr = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            isGettedPower=true;
                            currPower = Integer.parseInt(betteryStr);
                            setPower(currPower);
							// setPower only stores the value when it displays it, so the level is
							// also written here directly.
							RealtimeData.getInstance(getActivity()).setPower(currPower);
                        }
                        if (action.equals("com.melrotro.android.vibyte.recev.cleardata")) {
                            // Clearing the flag ends TimeoutThread without a message, so the
                            // overlay is hidden here.
                            timeOutRun = false;
                            freshLayout.setVisibility(View.GONE);
                        }
                        //收到手环最新版本
                        if (action.equals("com.melrotro.android.vibyte.get_master_version")) {
                            // The static flag keeps the hint visible when onResume runs again.
                            SJJLApplication.isTipDfuUpdate = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tipUpdateTv.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(getActivity(), "DeviceFragment", "UARTStatusChangeReceiver()", e.toString());
                    }
                }
            });
        }
    };
    /**
     * The back key asks for confirmation, then finishes the activity and kills the app's own
     * process.
     */
    @Override
    public void onKeyBack() {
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
     * Waits up to 7 seconds for AppState.clearDataFinished, polling once per second. If it becomes
     * true in time, code 0 is posted and the overlay is hidden; if the window runs out, code 1 is
     * posted and an error is shown. When timeOutRun is cleared, by onStop or the clear-data
     * broadcast, the loop ends with no message.
     */
    private class TimeoutThread extends Thread {
		public long startTime = System.currentTimeMillis();

		@Override
		public void run() {
			// The start time is taken again when run begins, so the window starts when the thread
			// runs, not when it was created.
			startTime = System.currentTimeMillis();
			timeOutRun = true;
			while (timeOutRun) {
                // The flag is checked about once a second, so success is noticed up to one second
                // late.
                if (System.currentTimeMillis() - startTime < 7 * 1000) {
					try {
						// Exceptions here, including an interrupt during sleep, are swallowed and
						// the loop keeps polling.
						if (AppState.clearDataFinished) {
							Message msg = new Message();
							msg.what = 0;
							handle.sendMessage(msg);
							return;
						} else {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					handle.sendMessage(msg);
                    return;
				}
			}
		}
	}
}
