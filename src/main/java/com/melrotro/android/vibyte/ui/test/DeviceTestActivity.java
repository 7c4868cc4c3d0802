/*
 * Runs a manual and remote test screen for a band. Each button sends one command through
 * BleTestCommandManager or BleMessageManager, mostly with random arguments. Start opens a TCP
 * connection to the entered host, and incoming frames trigger the same commands with values taken
 * from the frame. A reader thread started by startAutoTest passes each socket read to parseResult,
 * which checks a two-byte 0x55 0xAA header and dispatches on a category byte to parseSet,
 * parseTouch or parsePage. The socket and isTest fields are shared between the reader thread and
 * the thread stopAutoTest starts, and onDestroy clears the static test flags and stops the reader.
 */
package com.melrotro.android.vibyte.ui.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleTestCommandManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationMessageManager;
import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.Random;

/**
 * One listener serves every view registered in initEvents, and onClick tells them apart by view
 * id.
 */
public class DeviceTestActivity extends BaseActvity implements View.OnClickListener {

    /**
     * Public and static so other code can read it. The only write in this class is the reset to
     * false in onDestroy.
     */
    public static boolean isLookStep = false;
    final String TAG = "DeviceTestActivity";
    EditText addressEt;
    Button addressBt;
    BleTestCommandManager manager;
    /**
     * Seeded from the clock. Every random argument on this screen comes from nextInt(), which can
     * be negative, and Java's remainder keeps the sign of the dividend, so "% n" yields -(n-1) to
     * n-1 before any offset is added.
     */
    Random random = new Random(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_device);
        setHeadTitle("手环测试");
        showHeadBack();
        // Keeps the soft keyboard hidden when the screen opens, even though the address field is
        // editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Static switch on the command manager. It stays on for the life of this screen until
        // onDestroy turns it off.
        BleTestCommandManager.testEnabled = true;
        // Fetched once from the application's service and reused by every button and frame handler
        // below.
        manager = BleTestCommandManager.getInstance(SJJLApplication.application.getService());
        initViews();
        initEvents();
    }

    Button setStepBt;
    Button setDistanceBt;
    Button set_caloriesBt;
    Button setHrBt;
    Button setActivetimeBt;

    Button setMessageBt;
    Button setAlarmBt;
    Button setSynctimeBt;
    Button setWeatherBt;
    Button setPowerBt;

    Button touchMoveUpBt;
    Button touchMoveDownBt;
    Button touchClickBt;

    Button homeClickBt;
    Button homeLongPressBt;
    Button homeDoubleClickBt;

    Button pageConfirmBt;
    Button pageTargetBt;
    Button pageSportBt;
    Button pageMessageBt;
    Button pageCallBt;
    Button pageAlarmBt;
    Button pagePowerBt;
    Button pageChargeBt;
    Button pageDataUpdateBt;
    Button pageExitBt;

    /**
     * Binds each button field from the layout. It must run before initEvents, which dereferences
     * every one of them.
     */
    private void initViews() {


        addressEt = (EditText) findViewById(R.id.test_device_address_et);
        addressBt = (Button) findViewById(R.id.test_device_address_bt);

        setStepBt = (Button) findViewById(R.id.test_device_set_step);
        setDistanceBt = (Button) findViewById(R.id.test_device_set_distance);
        set_caloriesBt = (Button) findViewById(R.id.test_device_set_calories);
        setHrBt = (Button) findViewById(R.id.test_device_set_hr);
        setActivetimeBt = (Button) findViewById(R.id.test_device_set_activetime);

        setMessageBt = (Button) findViewById(R.id.test_device_set_message);
        setAlarmBt = (Button) findViewById(R.id.test_device_set_alarm);
        setSynctimeBt = (Button) findViewById(R.id.test_device_set_synctime);
        setWeatherBt = (Button) findViewById(R.id.test_device_set_weather);
        setPowerBt = (Button) findViewById(R.id.test_device_set_power);

        touchMoveUpBt = (Button) findViewById(R.id.test_device_touch_move_up);
        touchMoveDownBt = (Button) findViewById(R.id.test_device_touch_move_down);
        touchClickBt = (Button) findViewById(R.id.test_device_touch_click);

        homeClickBt = (Button) findViewById(R.id.test_device_home_click);
        homeLongPressBt = (Button) findViewById(R.id.test_device_home_long_press);
        homeDoubleClickBt = (Button) findViewById(R.id.test_device_home_double_click);

        pageConfirmBt = (Button) findViewById(R.id.test_device_page_confirm);
        pageTargetBt = (Button) findViewById(R.id.test_device_page_target);
        pageSportBt = (Button) findViewById(R.id.test_device_page_sport);
        pageMessageBt = (Button) findViewById(R.id.test_device_page_message);
        pageCallBt = (Button) findViewById(R.id.test_device_page_call);
        pageAlarmBt = (Button) findViewById(R.id.test_device_page_alarm);
        pagePowerBt = (Button) findViewById(R.id.test_device_page_power);
        pageChargeBt = (Button) findViewById(R.id.test_device_page_charge);
        pageDataUpdateBt = (Button) findViewById(R.id.test_device_page_data_update);
        pageExitBt = (Button) findViewById(R.id.test_device_page_exit);
    }

    /**
     * Start and stop are not kept in fields because onClick matches them only by id.
     */
    private void initEvents() {

        addressBt.setOnClickListener(this);

        setStepBt.setOnClickListener(this);
        setDistanceBt.setOnClickListener(this);
        set_caloriesBt.setOnClickListener(this);
        setHrBt.setOnClickListener(this);
        setActivetimeBt.setOnClickListener(this);

        setMessageBt.setOnClickListener(this);
        setAlarmBt.setOnClickListener(this);
        setSynctimeBt.setOnClickListener(this);
        setWeatherBt.setOnClickListener(this);
        setPowerBt.setOnClickListener(this);

        touchMoveUpBt.setOnClickListener(this);
        touchMoveDownBt.setOnClickListener(this);
        touchClickBt.setOnClickListener(this);

        homeClickBt.setOnClickListener(this);
        homeLongPressBt.setOnClickListener(this);
        homeDoubleClickBt.setOnClickListener(this);

        pageConfirmBt.setOnClickListener(this);
        pageTargetBt.setOnClickListener(this);
        pageSportBt.setOnClickListener(this);
        pageMessageBt.setOnClickListener(this);
        pageCallBt.setOnClickListener(this);

        pageAlarmBt.setOnClickListener(this);
        pagePowerBt.setOnClickListener(this);
        pageChargeBt.setOnClickListener(this);
        pageDataUpdateBt.setOnClickListener(this);
        pageExitBt.setOnClickListener(this);
        findViewById(R.id.test_device_start).setOnClickListener(this);
        findViewById(R.id.test_device_stop).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case sends at most one command. Ids not listed here pass through the switch with no
        // effect.
        switch (v.getId()) {

            case R.id.test_device_start:
                // Only a length check is made. Text shorter than five characters shows an error
                // toast, and anything longer is trimmed and used as the host with no further
                // validation.
                String address = addressEt.getText().toString();
                if (address == null || address.length() < 5) {
                    ToastUtil.getInstance(this).showError("地址错误");
                } else {
                    startAutoTest(address.trim());
                }
                break;
            case R.id.test_device_stop:
                stopAutoTest();
                break;


            // Example: nextInt() returning -1234 gives -34, so the value sent ranges from -99 to
            // 99. These five buttons send without the connection check used by the message, alarm
            // and page buttons.
            case R.id.test_device_set_step:
                manager.sendMotionTargetParam1(random.nextInt() % 100);
                break;
            case R.id.test_device_set_distance:
                manager.sendMotionTargetParam2(random.nextInt() % 100);
                break;
            case R.id.test_device_set_calories:
                manager.sendMotionTargetParam3(random.nextInt() % 100);
                break;
            case R.id.test_device_set_hr:
                manager.sendMotionTargetParam4(random.nextInt() % 100);
                break;
            case R.id.test_device_set_activetime:
                manager.sendMotionTargetParam5(random.nextInt() % 100);
                break;

            // Sends only when both NotificationAccessService flags are set and the service reports
            // Bluetooth connected, and the outcome is only logged. A random int appended to the
            // body makes successive test messages differ.
            case R.id.test_device_set_message:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    NotificationMessageManager.getInstance(SJJLApplication.application).sendMessage("测试", "特朗普懵了，刚刚又一国高调发射导弹怼美国！" + random.nextInt());
                    Log.e(TAG, "1消息 - 发送成功");
                } else {
                    Log.e(TAG, "1消息 - 发送失败");
                }
                break;

            case R.id.test_device_set_alarm:
                // After the remainder, hour is -23 to 23, minute -59 to 59, week -6 to 6 and
                // repeat -1 to 1. A negative week makes getType set no day. The alarm goes out
                // with 1 as the first argument and the trailing eight arguments zero.
                int hour = random.nextInt() % 24;
                int minute = random.nextInt() % 60;
                int week = random.nextInt() % 7;
                byte repeat = (byte) (random.nextInt() % 2);
                Log.e(TAG, "1闹钟 : " + hour + ":" + minute + "    星期" + week + "    重复：" + repeat);

                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    BleMessageManager.getInstance(SJJLApplication.application.getService())
                            .sendAlarmClocks(1, getType(week, repeat), hour, minute, 0, 0, 0, 0, 0, 0, 0, 0);
                    Log.e(TAG, "1闹钟 - 发送成功");
                } else {
                    Log.e(TAG, "1闹钟 - 发送失败");
                }
                break;

            // Sends with no connection check and passes no arguments, so what is sent is decided
            // inside sendTimeSync2.
            case R.id.test_device_set_synctime:

                BleMessageManager.getInstance(SJJLApplication.application.getService())
                        .sendTimeSync2();
                break;

            case R.id.test_device_set_weather:

                // Sends thirteen bytes, each random.nextInt() % 3 + 1, so each lies in -1 to 3;
                // for example, a remainder of -2 gives -1. No connection check is made first.
                BleMessageManager.getInstance(SJJLApplication.application.getService())
                        .sendWeatherForecast(
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1),
                                (byte) (random.nextInt() % 3 + 1));
                break;

            // Has the same -99 to 99 range as the target buttons. It calls
            // sendMotionTargetParam10, which frame type 0x0A in parseSet also reaches.
            case R.id.test_device_set_power:
                manager.sendMotionTargetParam10(random.nextInt() % 100);
                break;


            // The touch and home buttons send without a connection check. parseTouch reaches the
            // same six calls from frames.
            case R.id.test_device_touch_move_up:
                manager.sendMotionStateOne();
                break;
            case R.id.test_device_touch_move_down:
                manager.sendMotionStateTwo();
                break;
            case R.id.test_device_touch_click:
                // x and y lie in -99 to 99, and the third argument lies in -4 to 6 because
                // nextInt() % 6 ranges from -5 to 5 before the +1.
                manager.sendMotionStateThreeWithValues(random.nextInt() % 100, random.nextInt() % 100, random.nextInt() % 6 + 1);
                break;


            case R.id.test_device_home_click:
                manager.sendMotionStateFour();
                break;
            case R.id.test_device_home_long_press:
                manager.sendMotionStateFive();
                break;
            case R.id.test_device_home_double_click:
                manager.sendMotionStateSix();
                break;


            // Each page button checks the same three conditions, sends one query and shows a
            // toast. The success toast only means the check passed and the call returned without
            // throwing. parsePage maps page ids 0 to 8 to the same queries in the same order.
            case R.id.test_device_page_confirm:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery0();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_target:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery1();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_sport:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery2();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_message:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery3();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_call:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery4();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;


            case R.id.test_device_page_alarm:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery5();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_power:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery6();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_charge:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery7();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            case R.id.test_device_page_data_update:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery8();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;
            // The exit button sends query 20, which matches page id 0x14 in parsePage rather than
            // the number after 8.
            case R.id.test_device_page_exit:
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                        NotificationAccessService.CAN_SEND_MESSAGE &&
                        SJJLApplication.application.getService().hasConnectBluetooth()) {
                    manager.sendMotionQuery20();
                    ToastUtil.getInstance(this).showSuccess("发送成功");
                } else {
                    ToastUtil.getInstance(this).showError("发送失败");
                }
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears both statics so later screens do not keep test mode on, and ends a running
            // auto test by closing its socket.
            BleTestCommandManager.testEnabled = false;
            isLookStep = false;
            stopAutoTest();
        } catch (Exception e) {
        }
    }

    /**
     * The remote peer is reached on this fixed TCP port. Only the host comes from the text field.
     */
    private static final int PORT = 12345;
    /**
     * Written by the reader thread and read by the stop thread; volatile so each sees the latest
     * value.
     */
    private volatile Socket socket = null;
    /**
     * Set by startAutoTest and cleared by stopAutoTest. The reader loop tests it before each read,
     * so clearing it alone cannot wake a read that is already blocked.
     */
    volatile boolean isTest = false;

    /**
     * Each call starts a new reader thread. If another connection is already open, the new socket
     * replaces it in the field and the old one is closed, so only the latest connection keeps
     * reading.
     */
    private void startAutoTest(final String address) {
        // Written on the calling thread before the reader exists, so the loop condition is already
        // true when the reader first reaches it.
        isTest = true;
        new Thread() {

            @Override
            public void run() {

                Socket s = null;
                try {
                    Log.e(TAG, "socket  : " + "HOST = " + address + "       PORT = " + PORT);
                    // Resolving and connecting block this background thread. An unknown host or a
                    // refused connection throws, is logged in the catch, and ends the thread with
                    // isTest still true.
                    s = new Socket(address, PORT);
                    Socket old;
                    // Reading the old value and storing the new one under the activity's lock make
                    // one step. When two starts race, each replaced socket is handed to just one
                    // of them to close.
                    synchronized (DeviceTestActivity.this) {
                        old = socket;
                        socket = s;
                    }
                    // Closing the replaced socket makes the blocked read in that socket's own
                    // reader thread throw, which ends that thread.
                    if (old != null) {
                        old.close();
                    }

                    Log.e(TAG, "socket  : " + "----------------  1");
                    // One read takes at most 100 bytes, so a longer frame is split across reads.
                    byte[] buffer = new byte[100];
                    int rc;
                    Log.e(TAG, "socket  : " + "----------------  2");
                    // read blocks until at least one byte arrives and returns -1 at end of stream,
                    // which ends the loop. isTest is tested first, so once it is cleared no new
                    // read is started.
                    while (isTest && ((rc = s.getInputStream().read(buffer, 0, 100)) > 0)) {
                        // Checked after a read has already returned data. If the socket was closed
                        // or its input shut down meanwhile, a fresh startAutoTest on the same
                        // address begins, setting isTest true again, and this loop is left without
                        // parsing the bytes just read.
                        if (s.isClosed() || s.isInputShutdown()) {
                            startAutoTest(address);
                            break;
                        }
                        Log.e(TAG, "socket  : " + "----------------  rc = " + rc);

                        // Copies exactly rc bytes, so the array passed on is as long as this read.
                        // Each read is parsed as one whole frame, and the parsers size the payload
                        // from this length.
                        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                        swapStream.write(buffer, 0, rc);

                        byte[] values = swapStream.toByteArray();
                        // Parsing, and every send it triggers, runs on this reader thread rather
                        // than the UI thread.
                        parseResult(values);

                        swapStream.reset();
                        swapStream.close();
                    }
                    Log.e(TAG, "socket  : " + "----------------  4");
                } catch (Exception e) {
                    Log.e(TAG, "socket  : " + "error = " + e.toString());
                } finally {
                    // Closes this thread's own socket on every exit path. The field may still
                    // refer to it; a later close from stopAutoTest then has no effect, as
                    // Closeable specifies for an already closed resource.
                    if (s != null) {
                        try {
                            s.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Closing the socket makes a blocked read in the reader thread throw, which ends that thread
     * through its catch. If no connection is made yet, clearing the flag ends the test once the
     * connection is made.
     */
    private void stopAutoTest() {
        new Thread() {
            @Override
            public void run() {
                try {
                    isTest = false;
                    // Reads the volatile field once, so the null check and the close act on the
                    // same socket.
                    Socket current = socket;
                    if (current != null) {
                        current.close();
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }


    /**
     * Frame layout as read here: bytes 0 and 1 are the header, byte 2 is the category (1 set, 2
     * touch, 3 page), byte 3 is the set type, bytes 4 and 5 are only logged, and the payload
     * starts at byte 6. A frame shorter than six bytes throws on these logging lines, which ends
     * the reader through its catch.
     */
    private void parseResult(byte[] values) {
        Log.e(TAG, "       values[0] = " + values[0] + "       values[1] = " + values[1] + "         0x55=85       0xAA=-86");
        Log.e(TAG, "       values[2] = " + values[2]);
        Log.e(TAG, "       values[3] = " + values[3]);
        Log.e(TAG, "       values[4] = " + values[4]);
        Log.e(TAG, "       values[5] = " + values[5]);
        // Bytes are signed, so the casts are needed. 0xAA as an int is 170 while the stored byte
        // is -86, and comparing without the cast would never match. Frames with any other header
        // are dropped silently.
        if (values[0] == (byte) 0x55 && values[1] == (byte) 0xAA) {
            // Category values other than 1, 2 and 3 are ignored.
            switch (values[2]) {
                case 0x01://设置
                    parseSet(values[3], values);
                    break;
                case 0x02://触摸
                    parseTouch(values);
                    break;
                case 0x03://界面
                    parsePage(values);
                    break;
            }
        }
    }

    /**
     * type is values[3] widened from a byte, so type bytes of 0x80 and above arrive negative and
     * match no case. Every case checks the same three connection conditions before sending and
     * logs the outcome.
     */
    private void parseSet(int type, byte[] values) {
        byte[] tmp = null;
        // Never negative here because parseResult already read index 5, so size is the payload
        // length. A case that reads more bytes than the payload holds throws, and that ends the
        // reader.
        int size = values.length - 6;
        if (size >= 0) {
            tmp = new byte[size];
            System.arraycopy(values, 6, tmp, 0, size);
            int one = 0;
            switch (type) {
                case 0x01:
                    one = tmp[0];
                    // Decodes a big-endian 32-bit int, and the masks drop each byte's sign
                    // extension. For bytes 00 00 01 F4, tmp[3] is -12 and -12 & 0xff is 244,
                    // tmp[2] << 8 is 256, and the result is 500. FF FF FF FF gives -1 because the
                    // top byte sets the sign bit. Types 2 to 5 and 0x0A decode the same way.
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置步数 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam1(one);
                        Log.e(TAG, "设置步数 - 发送成功");
                    } else {
                        Log.e(TAG, "设置步数 - 发送失败");
                    }
                    break;
                case 0x02:
                    one = tmp[0];
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置里程 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam2(one);
                        Log.e(TAG, "设置里程 - 发送成功");
                    } else {
                        Log.e(TAG, "设置里程 - 发送失败");
                    }
                    break;
                case 0x03:
                    one = tmp[0];
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置卡路里 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam3(one);
                        Log.e(TAG, "设置卡路里 - 发送成功");
                    } else {
                        Log.e(TAG, "设置卡路里 - 发送失败");
                    }
                    break;
                case 0x04:
                    one = tmp[0];
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置心率 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam4(one);
                        Log.e(TAG, "设置心率 - 发送成功");
                    } else {
                        Log.e(TAG, "设置心率 - 发送失败");
                    }
                    break;
                case 0x05:
                    one = tmp[0];
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置活跃时间 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam5(one);
                        Log.e(TAG, "设置活跃时间 - 发送成功");
                    } else {
                        Log.e(TAG, "设置活跃时间 - 发送失败");
                    }
                    break;
                case 0x06:
                    // new String(byte[]) decodes with the platform default charset, which on
                    // Android is UTF-8.
                    String content = new String(tmp);
                    String appName = "", text = "";
                    if (content.contains("|")) {
                        // The payload is split as appName|text. Limit -1 keeps empty fields, so
                        // "App|" gives an empty text, and anything after a second "|" is dropped.
                        // Without any "|" both stay empty and are still sent if the checks pass.
                        appName = content.split("\\|", -1)[0];
                        text = content.split("\\|", -1)[1];
                        Log.e(TAG, "消息 appName : " + appName);
                        Log.e(TAG, "消息 content : " + text);
                    }

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        NotificationMessageManager.getInstance(SJJLApplication.application).sendMessage(appName, text);
                        Log.e(TAG, "消息 - 发送成功");
                    } else {
                        Log.e(TAG, "消息 - 发送失败");
                    }

                    break;

                case 0x07: {
                    // Reads four payload bytes: hour, minute, a weekday number for getType (0
                    // Sunday to 6 Saturday) and the flag getType passes first. They stay signed
                    // bytes and are not range-checked.
                    byte hour = tmp[0], minute = tmp[1];
                    byte how = tmp[2], enable = tmp[3];
                    Log.e(TAG, "闹钟 : " + hour + ":" + minute + "    星期" + how + "    重复：" + enable);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        BleMessageManager.getInstance(SJJLApplication.application.getService())
                                .sendAlarmClocks(1, getType(how, enable), hour, minute, 0, 0, 0, 0, 0, 0, 0, 0);
                        Log.e(TAG, "闹钟 - 发送成功");
                    } else {
                        Log.e(TAG, "闹钟 - 发送失败");
                    }

                    break;
                }

                case 0x08: {
                    // the year takes two bytes, high byte first
                    int year = tmp[0], yearLow = tmp[1];
                    byte month = tmp[2], day = tmp[3], hour = tmp[4], minute = tmp[5];
                    byte second = tmp[6], week = tmp[7];
                    // Example: bytes 01 9C give 1 << 8 = 256 and -100 & 0xff = 156, so year is
                    // 412. The other six fields are passed as signed bytes in payload order, from
                    // index 2 to 7.
                    year = year << 8 & 0x0000ff00 | yearLow & 0x000000ff;
                    Log.e(TAG, "时间同步 : " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "     星期" + week);

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        BleMessageManager.getInstance(SJJLApplication.application.getService())
                                .sendDateTime(year, month, day, hour, minute, second, week);
                        Log.e(TAG, "时间同步 - 发送..........");
                    } else {
                        Log.e(TAG, "时间同步 - 发送失败");
                    }
                    break;
                }

                // Logs thirteen payload bytes and forwards them unchanged, in the same order. The
                // labels read as current weather type, temperature, humidity and PM2.5, followed
                // by three groups of type, high and low.
                case 0x09:
                    Log.e(TAG, "天气 天气类型: " + tmp[0]);
                    Log.e(TAG, "天气 温度: " + tmp[1]);
                    Log.e(TAG, "天气 湿度: " + tmp[2]);
                    Log.e(TAG, "天气 PM2.5: " + tmp[3]);
                    Log.e(TAG, "天气 天气类型: " + tmp[4]);
                    Log.e(TAG, "天气 最高温度: " + tmp[5]);
                    Log.e(TAG, "天气 最低温度: " + tmp[6]);
                    Log.e(TAG, "天气 天气类型: " + tmp[7]);
                    Log.e(TAG, "天气 最高温度: " + tmp[8]);
                    Log.e(TAG, "天气 最低温度: " + tmp[9]);
                    Log.e(TAG, "天气 天气类型: " + tmp[10]);
                    Log.e(TAG, "天气 最高温度: " + tmp[11]);
                    Log.e(TAG, "天气 最低温度: " + tmp[12]);

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        BleMessageManager.getInstance(SJJLApplication.application.getService())
                                .sendWeatherForecast(
                                        tmp[0],
                                        tmp[1],
                                        tmp[2],
                                        tmp[3],
                                        tmp[4],
                                        tmp[5],
                                        tmp[6],
                                        tmp[7],
                                        tmp[8],
                                        tmp[9],
                                        tmp[10],
                                        tmp[11],
                                        tmp[12]);
                        Log.e(TAG, "天气 - 发送成功");
                    } else {
                        Log.e(TAG, "天气 - 发送失败");
                    }

                    break;
                // Uses the same decode as types 1 to 5 and forwards the result to
                // sendMotionTargetParam10, which the power button also calls.
                case 0x0A:
                    one = tmp[0];
                    one = one << 24 & 0xff000000 |
                            tmp[1] << 16 & 0x00ff0000 |
                            tmp[2] << 8 & 0x0000ff00 |
                            tmp[3] & 0x000000ff;
                    Log.e(TAG, "设置步数 : " + one + "        长度 : " + size);
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionTargetParam10(one);
                        Log.e(TAG, "设置步数 - 发送成功");
                    } else {
                        Log.e(TAG, "设置步数 - 发送失败");
                    }
                    break;


            }
        }
    }

    /**
     * The payload starts at byte 6, and the command id is the fourth byte from its end. A payload
     * shorter than four bytes gives a negative index and throws, which ends the reader.
     */
    private void parseTouch(byte[] values) {
        int size = values.length - 6;
        Log.e(TAG, "解析触摸 size = " + size);
        if (size >= 0) {
            byte[] tmp = new byte[size];
            System.arraycopy(values, 6, tmp, 0, size);
            // With the four-byte payload the click case reads, id is tmp[0], and tmp[1] to tmp[3]
            // hold x, y and type.
            byte id = tmp[size - 4];
            Log.e(TAG, "解析触摸 id = " + id);
            Log.e(TAG, "解析触摸 1 = " + tmp[size - 4]);
            Log.e(TAG, "解析触摸 2 = " + tmp[size - 3]);
            Log.e(TAG, "解析触摸 3 = " + tmp[size - 2]);
            Log.e(TAG, "解析触摸 4 = " + tmp[size - 1]);

            // Adding one shifts ids 0 to 5 onto cases 1 to 6. Per the log labels these are swipe
            // up, swipe down, click, home click, home long press and home double click, matching
            // the touch and home buttons. Other ids do nothing.
            switch (id + 1) {
                case 0x01:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionStateOne();
                        Log.e(TAG, "上滑动 - 发送成功");
                    } else {
                        Log.e(TAG, "上滑动 - 发送失败");
                    }
                    Log.e(TAG, "上滑动      size = " + size);
                    break;
                case 0x02:
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionStateTwo();
                        Log.e(TAG, "下滑动 - 发送成功");
                    } else {
                        Log.e(TAG, "下滑动 - 发送失败");
                    }
                    Log.e(TAG, "下滑动      size = " + size);
                    break;
                case 0x03:
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        // Click arguments come from fixed indexes 1 to 3, counted from the start.
                        // The signed bytes are widened to int, so 0xFF arrives as -1.
                        manager.sendMotionStateThreeWithValues(tmp[1], tmp[2], tmp[3]);
                        Log.e(TAG, "点击 - 发送成功");
                    } else {
                        Log.e(TAG, "点击 - 发送失败");
                    }
                    Log.e(TAG, "点击      x = " + tmp[1]);
                    Log.e(TAG, "点击      y = " + tmp[2]);
                    Log.e(TAG, "点击      type = " + tmp[3]);
                    break;
                case 0x04:
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionStateFour();
                        Log.e(TAG, "Home键点击 - 发送成功");
                    } else {
                        Log.e(TAG, "Home键点击 - 发送失败");
                    }
                    Log.e(TAG, "Home键点击      size = " + size);
                    break;
                case 0x05:
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionStateFive();
                        Log.e(TAG, "Home键长按 - 发送成功");
                    } else {
                        Log.e(TAG, "Home键长按 - 发送失败");
                    }
                    Log.e(TAG, "Home键长按      size = " + size);
                    break;
                case 0x06:
                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionStateSix();
                        Log.e(TAG, "Home键双击 - 发送成功");
                    } else {
                        Log.e(TAG, "Home键双击 - 发送失败");
                    }
                    Log.e(TAG, "Home键双击      size = " + size);
                    break;
            }
        }
    }

    /**
     * The first four payload bytes, from byte 6 of the frame, form a big-endian page id. Fewer
     * than four payload bytes throw, which ends the reader.
     */
    private void parsePage(byte[] values) {
        byte[] tmp = null;
        int size = values.length - 6;
        if (size >= 0) {
            tmp = new byte[size];
            System.arraycopy(values, 6, tmp, 0, size);
            int pageid = 0;
            // The terms are ORed low byte first, but the result equals the parseSet decode.
            // Example: 00 00 00 14 gives 20, which selects the exit query. Ids other than 0 to 8
            // and 20 are ignored.
            pageid = tmp[3] & 0x000000ff |
                    tmp[2] << 8 & 0x0000ff00 |
                    tmp[1] << 16 & 0x00ff0000 |
                    tmp[0] << 24 & 0xff000000;
            Log.e(TAG, "界面 : id = " + pageid);
            switch (pageid) {
                case 0x00:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery0();
                        Log.e(TAG, "确认界面 - 发送成功");
                    } else {
                        Log.e(TAG, "确认界面 - 发送失败");
                    }
                    Log.e(TAG, "确认界面");
                    break;
                case 0x01:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery1();
                        Log.e(TAG, "目标完成提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "目标完成提醒 - 发送失败");
                    }
                    Log.e(TAG, "目标完成提醒");
                    break;
                case 0x02:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery2();
                        Log.e(TAG, "运动提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "运动提醒 - 发送失败");
                    }
                    Log.e(TAG, "运动提醒");
                    break;
                case 0x03:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery3();
                        Log.e(TAG, "消息提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "消息提醒 - 发送失败");
                    }
                    Log.e(TAG, "消息提醒");
                    break;
                case 0x04:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery4();
                        Log.e(TAG, "来电提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "来电提醒 - 发送失败");
                    }
                    Log.e(TAG, "来电提醒");
                    break;
                case 0x05:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery5();
                        Log.e(TAG, "闹钟提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "闹钟提醒 - 发送失败");
                    }
                    Log.e(TAG, "闹钟提醒");
                    break;
                case 0x06:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery6();
                        Log.e(TAG, "低电量提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "低电量提醒 - 发送失败");
                    }
                    Log.e(TAG, "低电量提醒");
                    break;
                case 0x07:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery7();
                        Log.e(TAG, "充电提示 - 发送成功");
                    } else {
                        Log.e(TAG, "充电提示 - 发送失败");
                    }
                    Log.e(TAG, "充电提示");
                    break;
                case 0x08:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery8();
                        Log.e(TAG, "数据更新提醒 - 发送成功");
                    } else {
                        Log.e(TAG, "数据更新提醒 - 发送失败");
                    }
                    Log.e(TAG, "数据更新提醒");
                    break;

                // Page id 20 maps to query 20, the same query the exit button sends.
                case 0x14:

                    if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS &&
                            NotificationAccessService.CAN_SEND_MESSAGE &&
                            SJJLApplication.application.getService().hasConnectBluetooth()) {
                        manager.sendMotionQuery20();
                        Log.e(TAG, "弹出界面退出 - 发送成功");
                    } else {
                        Log.e(TAG, "弹出界面退出 - 发送失败");
                    }
                    Log.e(TAG, "弹出界面退出");
                    break;
            }
        }
    }

    /**
     * Scratch flags, one per weekday, written only by getType. They keep the last call's result
     * until the next call resets them.
     */
    byte monday = 0x00;
    byte tuesday = 0x00;
    byte wednesday = 0x00;
    byte thursday = 0x00;
    byte friday = 0x00;
    byte saturday = 0x00;
    byte sunday = 0x00;

    /**
     * Turns a weekday number into flags: 0 is Sunday, 1 is Monday and so on up to 6 for Saturday.
     * Any other value, such as a negative one from the alarm button's random draw, leaves all
     * seven flags zero. It is called by the alarm button on the UI thread and by frame type 0x07
     * on the reader thread.
     */
    private int getType(int day, byte once) {
        // Resets all seven flags first, so a day set by an earlier call does not carry into this
        // result.
        monday = 0x00;
        tuesday = 0x00;
        wednesday = 0x00;
        thursday = 0x00;
        friday = 0x00;
        saturday = 0x00;
        sunday = 0x00;
        switch (day) {
            case 0:
                sunday = 0x01;
                break;
            case 1:
                monday = 0x01;
                break;
            case 2:
                tuesday = 0x01;
                break;
            case 3:
                wednesday = 0x01;
                break;
            case 4:
                thursday = 0x01;
                break;
            case 5:
                friday = 0x01;
                break;
            case 6:
                saturday = 0x01;
                break;
        }
        // The flag goes first, then Sunday and Saturday down to Monday. For day 3 the call is
        // packBits(once, 0, 0, 0, 0, 1, 0, 0). The returned int is what sendAlarmClocks receives
        // as its second argument.
        return AlarmRecord.packBits(once, sunday, saturday, friday, thursday, wednesday, tuesday, monday);
    }
}
