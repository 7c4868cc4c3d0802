/*
 * Runs the watch's reminder settings screen: sedentary reminders with two time windows, two motion
 * switches, a light switch, a backlight switch with its own on-time window, and a voice switch.
 * onCreate builds the hour and minute lists, binds the views, and points four wheel pickers at
 * whichever window timeType names. onResume reloads every value from UserConfig into the fields
 * and switches. A change meant for the watch first checks the connection flags, then sends a
 * command through BleMessageManager, shows a blocking overlay and starts a TimeoutThread. The
 * broadcast receiver hides the overlay, stops the timer and, when the matching click flag is set,
 * stores the value or restores the old state. Voice is stored locally only.
 */
package com.melrotro.android.vibyte.ui.device;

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
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.View.wheelview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统提醒界面
 */

public class SystemSetAcrivity extends BaseActvity {

    final String TAG = "SystemSetAcrivity";
    /**
     * Shared between the UI thread and every TimeoutThread, hence volatile. A TimeoutThread sets
     * it to true when it is constructed. The receiver clears it when any reply arrives, and onStop
     * clears it too. Clearing it makes every running timer loop exit without posting a timeout.
     */
    private volatile boolean timeOutRun;
    /**
     * Holds the most recently constructed TimeoutThread. An older thread sees that it is no longer
     * this value and leaves its loop, so only the newest request can raise a timeout.
     */
    private volatile TimeoutThread timeOutThread;
    /**
     * Chooses which window the wheel listeners and the OK button edit. It is set only by the two
     * sedentary buttons and the backlight time button, so it keeps the last choice until one of
     * them is pressed again.
     */
    TimeType timeType;//时间设置类型

    /**
     * SADENTARY_UP is the first sedentary window (card 1), SADENTARY_DOWN is the second (card 2),
     * and LIGHT is the backlight on-time window.
     */
    private enum TimeType {
        SADENTARY_UP, SADENTARY_DOWN, LIGHT
    }

    Switch sadentarySwitch;//久坐提醒开关
    TextView sadentaryTimeUpTv;//卡片1显示区域
    TextView sadentaryTimeDownTv;//卡片2显示区域
    Button sadentaryUpBt;//设置卡片1时间按钮
    Button sadentaryDownBt;//设置卡片2时间按钮

    Switch motorUpSwitch;//总开关
    Switch motorDownSwitch;//辅开关
    Switch ledSwitch;//灯光开关
    Switch backgroundLightSwitch;//背景灯开关
    Switch voiceSwitch;//语音提醒开关

    Button timeSetBt;//设置背光时间按钮

    TextView timeTv;//时间显示文本
    RelativeLayout timeSetLayout;//时间选择布局

    LoopView startHourView;//开始时间选择器
    LoopView startMinuteView;
    LoopView endHourView;//结束时间选择器
    LoopView endMinuteView;

    /**
     * Hours are stored as "0" to "23" without padding. Minutes are stored as "00" to "59" with two
     * digits. In both lists index i holds the number i, so parsing the entry at an index gives
     * back that index.
     */
    List<String> hourValues;
    List<String> minuteValues;

    TextView selectTv;//显示所选择的时间
    Button setTimeCancleBt;//取消设置
    Button setTimeOkBt;//保存设置

    /**
     * Each flag is set when its control sends a command. The receiver acts on a reply only if the
     * matching flag is set, and then clears it. Both motion switches share isMotorSwitchClick, and
     * the backlight switch and the backlight OK button share isBackgroundLightSwitchClick.
     */
    boolean isMotorSwitchClick = false;
    boolean isSadentarySwitchClick = false;
    boolean isLedSwitchClick = false;
    boolean isBackgroundLightSwitchClick = false;
    boolean isVoiceSwitchClick = false;

    /**
     * Both are set to true whenever a command is sent. The receiver sets show back to false when
     * any handled reply arrives.
     */
    boolean showTip = false;
    boolean show = false;

    /**
     * Holds the backlight window being edited. In LIGHT mode the wheel listeners write straight
     * into these fields, so they can differ from UserConfig until a reply confirms them or they
     * are reloaded.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    /**
     * Holds the two sedentary windows, read from the nine-value array returned by
     * getSedentaryTimes. Each window has a start hour, start minute, end hour and end minute, and
     * any sedentary command always carries both windows.
     */
    int sadentaryStartHour1;
    int sadentaryEndHour1;
    int sadentaryStartMinute1;
    int sadentaryEndMinute1;
    int sadentaryStartHour2;
    int sadentaryEndHour2;
    int sadentaryStartMinute2;
    int sadentaryEndMinute2;

    /**
     * Holds the last value picked on each wheel, parsed from the list entry at the picked index.
     * These values are then copied into the fields of the window named by timeType.
     */
    int selectStartHour;
    int selectStartMinute;
    int selectEndHour;
    int selectEndMinute;

    /**
     * Mirrors the switch states. A click handler records the new state here so that a failed send
     * or a rejected reply can flip the switch back to its inverse.
     */
    boolean isOpenLed;//灯光开关
    boolean isOpenMotorUp;//上倾开关
    boolean isOpenMotorDown;//手表翻转提醒开关
    boolean isOpenBackgroundLight;//背光灯开关
    boolean isOpenSadentary;//久坐提醒开关

    /**
     * Hidden on a reply, on a timeout, in onStop, and by nothing else.
     */
    RelativeLayout freshLayout;
    /**
     * Created in onCreate on the main thread with the no-argument constructor, so it is bound to
     * the main looper. handleMessage therefore runs on the UI thread even when a TimeoutThread
     * posts to it.
     */
    Handler handle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemset);
        showHeadBack();
        setHeadTitle("系统提醒");

        // Loads the stored backlight window. The picker wheels below start from these values.
        startHour = UserConfig.getInstance(this).getLcdStartHour();
        startMinute = UserConfig.getInstance(this).getLcdStartMinute();
        endHour = UserConfig.getInstance(this).getLcdEndHour();
        endMinute = UserConfig.getInstance(this).getLcdEndMinute();

        isOpenBackgroundLight = UserConfig.getInstance(this).isBackgroundLight();

        isOpenLed = UserConfig.getInstance(this).isLedOn();
        isOpenMotorUp = UserConfig.getInstance(this).isMotorUp();
        isOpenMotorDown = UserConfig.getInstance(this).isMotorDown();

        // The array layout is used the same way everywhere in this screen. Index 0 is the on flag,
        // where 1 means on. Indexes 1 to 4 are window one's start hour, start minute, end hour and
        // end minute. Indexes 5 to 8 are the same four values for window two.
        int[] sedentaryTimes = UserConfig.getInstance(this).getSedentaryTimes();
        isOpenSadentary = sedentaryTimes[0] == 1;
        sadentaryStartHour1 = sedentaryTimes[1];
        sadentaryStartMinute1 = sedentaryTimes[2];
        sadentaryEndHour1 = sedentaryTimes[3];
        sadentaryEndMinute1 = sedentaryTimes[4];

        sadentaryStartHour2 = sedentaryTimes[5];
        sadentaryStartMinute2 = sedentaryTimes[6];
        sadentaryEndHour2 = sedentaryTimes[7];
        sadentaryEndMinute2 = sedentaryTimes[8];

        // Builds the wheel entries. For example, minute 5 becomes "05" and minute 12 stays "12",
        // while hour 5 stays "5".
        hourValues = new ArrayList<>();
        minuteValues = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourValues.add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteValues.add("0" + i);
            } else {
                minuteValues.add(i + "");
            }
        }

        //久坐提醒
        sadentarySwitch = (Switch) findViewById(R.id.device_switch_sadentary);
        sadentaryTimeUpTv = (TextView) findViewById(R.id.device_sadentary_up_tv);
        sadentaryTimeDownTv = (TextView) findViewById(R.id.device_sadentary_down_tv);
        // Display format is "H:MM - H:MM", with hours unpadded and minutes padded when they are 9
        // or less. For example, 9, 5, 17, 30 shows as "9:05 - 17:30". The same pattern recurs for
        // every window text in this screen.
        sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" +
                (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : "0" + sadentaryStartMinute1) +
                " - " + sadentaryEndHour1 + ":" +
                (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
        sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
        sadentaryUpBt = (Button) findViewById(R.id.device_sadentary_up_bt);
        sadentaryDownBt = (Button) findViewById(R.id.device_sadentary_down_bt);

        // Opens the picker for window one. It turns each stored value into a wheel index, sets
        // timeType so that the wheel listeners write into window one's fields, shows the current
        // range and makes the picker layout visible.
        sadentaryUpBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each lookup starts at the middle index (12 for hours, 30 for minutes) and keeps
                // it when no entry matches. For example, a stored hour of 25 opens the wheel at
                // 12. Integer.parseInt turns "05" into 5, so padded minute strings still match.
                int index = hourValues.size() / 2;
                for (int i = 0; i < hourValues.size(); i++) {
                    if (Integer.parseInt(hourValues.get(i)) == sadentaryStartHour1) {
                        index = i;
                        break;
                    }
                }
                startHourView.setInitPosition(index);

                index = minuteValues.size() / 2;
                for (int i = 0; i < minuteValues.size(); i++) {
                    if (Integer.parseInt(minuteValues.get(i)) == sadentaryStartMinute1) {
                        index = i;
                        break;
                    }
                }
                startMinuteView.setInitPosition(index);

                index = hourValues.size() / 2;
                for (int i = 0; i < hourValues.size(); i++) {
                    if (Integer.parseInt(hourValues.get(i)) == sadentaryEndHour1) {
                        index = i;
                        break;
                    }
                }
                endHourView.setInitPosition(index);

                index = minuteValues.size() / 2;
                for (int i = 0; i < minuteValues.size(); i++) {
                    if (Integer.parseInt(minuteValues.get(i)) == sadentaryEndMinute1) {
                        index = i;
                        break;
                    }
                }
                endMinuteView.setInitPosition(index);
                timeType = TimeType.SADENTARY_UP;
                selectTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                        " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                timeSetLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same as the window-one button, but it reads and, through timeType, edits window two.
        sadentaryDownBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = hourValues.size() / 2;
                for (int i = 0; i < hourValues.size(); i++) {
                    if (Integer.parseInt(hourValues.get(i)) == sadentaryStartHour2) {
                        index = i;
                        break;
                    }
                }
                startHourView.setInitPosition(index);

                index = minuteValues.size() / 2;
                for (int i = 0; i < minuteValues.size(); i++) {
                    if (Integer.parseInt(minuteValues.get(i)) == sadentaryStartMinute2) {
                        index = i;
                        break;
                    }
                }
                startMinuteView.setInitPosition(index);

                index = hourValues.size() / 2;
                for (int i = 0; i < hourValues.size(); i++) {
                    if (Integer.parseInt(hourValues.get(i)) == sadentaryEndHour2) {
                        index = i;
                        break;
                    }
                }
                endHourView.setInitPosition(index);

                index = minuteValues.size() / 2;
                for (int i = 0; i < minuteValues.size(); i++) {
                    if (Integer.parseInt(minuteValues.get(i)) == sadentaryEndMinute2) {
                        index = i;
                        break;
                    }
                }
                endMinuteView.setInitPosition(index);
                timeType = TimeType.SADENTARY_DOWN;
                selectTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                        " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                timeSetLayout.setVisibility(View.VISIBLE);
            }
        });


        //上倾提醒
        motorUpSwitch = (Switch) findViewById(R.id.device_switch_motor_up);
        //手表翻转提醒
        motorDownSwitch = (Switch) findViewById(R.id.device_switch_motor_down);
        //灯光设置
        ledSwitch = (Switch) findViewById(R.id.device_switch_led);
        //背景灯设置
        backgroundLightSwitch = (Switch) findViewById(R.id.device_switch_background_light);


        //语音提示
        voiceSwitch = (Switch) findViewById(R.id.device_switch_voice);

        // The pickers are looked up after the button listeners above were created. Those listeners
        // use the fields only when clicked, which happens after onCreate has assigned them.
        timeSetLayout = (RelativeLayout) findViewById(R.id.device_time_set_layout);
        startHourView = (LoopView) findViewById(R.id.device_start_hour);
        startMinuteView = (LoopView) findViewById(R.id.device_start_minute);
        endHourView = (LoopView) findViewById(R.id.device_end_hour);
        endMinuteView = (LoopView) findViewById(R.id.device_end_minute);

        // Every wheel starts at the stored backlight window, found with the same middle-index
        // fallback.
        startHourView.setItems(hourValues);
        int startHourIndex = hourValues.size() / 2;
        for (int i = 0; i < hourValues.size(); i++) {
            if (Integer.parseInt(hourValues.get(i)) == startHour) {
                startHourIndex = i;
                break;
            }
        }

        startHourView.setInitPosition(startHourIndex);//默认选择开始时刻
        Log.e(TAG, "" + hourValues.size() / 2);
        startHourView.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        // Whenever the start-hour wheel settles, its value goes into the start hour of the window
        // named by timeType, and selectTv shows the resulting range. In LIGHT mode this changes
        // startHour at once, before OK is pressed.
        startHourView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // replaceAll("\\D", "") removes any non-digit characters before parsing. Every
                // entry here is digits only, so "7" parses to 7.
                selectStartHour = Integer.parseInt(hourValues.get(index).replaceAll("\\D", ""));
                switch (timeType) {
                    case LIGHT:
                        startHour = selectStartHour;
                        selectTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                        break;
                    case SADENTARY_UP:
                        sadentaryStartHour1 = selectStartHour;
                        selectTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                        break;
                    case SADENTARY_DOWN:
                        sadentaryStartHour2 = selectStartHour;
                        selectTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                        break;
                }
            }
        });


        // The start-minute wheel follows the same routing by timeType. A picked "08" parses to 8.
        startMinuteView.setItems(minuteValues);
        int startMinuteIndex = minuteValues.size() / 2;
        for (int i = 0; i < minuteValues.size(); i++) {
            if (Integer.parseInt(minuteValues.get(i)) == startMinute) {
                startMinuteIndex = i;
                break;
            }
        }

        startMinuteView.setInitPosition(startMinuteIndex);//默认选择开始分钟
        Log.e(TAG, "" + minuteValues.size() / 2);
        startMinuteView.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        startMinuteView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectStartMinute = Integer.parseInt(minuteValues.get(index).replaceAll("\\D", ""));
                switch (timeType) {
                    case LIGHT:
                        startMinute = selectStartMinute;
                        selectTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                        break;
                    case SADENTARY_UP:
                        sadentaryStartMinute1 = selectStartMinute;
                        selectTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                        break;
                    case SADENTARY_DOWN:
                        sadentaryStartMinute2 = selectStartMinute;
                        selectTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                        break;
                }
            }
        });


        // The end-hour wheel writes the end hour of the selected window and refreshes selectTv.
        endHourView.setItems(hourValues);
        int endHourIndex = hourValues.size() / 2;
        for (int i = 0; i < hourValues.size(); i++) {
            if (Integer.parseInt(hourValues.get(i)) == endHour) {
                endHourIndex = i;
                break;
            }
        }

        endHourView.setInitPosition(endHourIndex);//默认选择结束时刻
        Log.e(TAG, "" + hourValues.size() / 2);
        endHourView.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        endHourView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectEndHour = Integer.parseInt(hourValues.get(index).replaceAll("\\D", ""));
                switch (timeType) {
                    case LIGHT:
                        endHour = selectEndHour;
                        selectTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                        break;
                    case SADENTARY_UP:
                        sadentaryEndHour1 = selectEndHour;
                        selectTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                        break;
                    case SADENTARY_DOWN:
                        sadentaryEndHour2 = selectEndHour;
                        selectTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                        break;
                }
            }
        });


        // The end-minute wheel writes the end minute of the selected window and refreshes
        // selectTv.
        endMinuteView.setItems(minuteValues);
        int endMinuteIndex = minuteValues.size() / 2;
        for (int i = 0; i < minuteValues.size(); i++) {
            if (Integer.parseInt(minuteValues.get(i)) == endMinute) {
                endMinuteIndex = i;
                break;
            }
        }
        endMinuteView.setInitPosition(endMinuteIndex);//默认选择结束分钟
        Log.e(TAG, "" + minuteValues.size() / 2);
        endMinuteView.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        endMinuteView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectEndMinute = Integer.parseInt(minuteValues.get(index).replaceAll("\\D", ""));
                switch (timeType) {
                    case LIGHT:
                        endMinute = selectEndMinute;
                        selectTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                        break;
                    case SADENTARY_UP:
                        sadentaryEndMinute1 = selectEndMinute;
                        selectTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                        break;
                    case SADENTARY_DOWN:
                        sadentaryEndMinute2 = selectEndMinute;
                        selectTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                        break;
                }
            }
        });

        // selectTv is bound here, after the wheel listeners that write to it. Those listeners run
        // only when a wheel moves, which is after onCreate.
        selectTv = (TextView) findViewById(R.id.set_show_select_tv);
        timeTv = (TextView) findViewById(R.id.device_time_tv);
        timeSetBt = (Button) findViewById(R.id.device_time_set_bt);
        // Opens the picker for the backlight window. Unlike the sedentary buttons, it does not
        // call setInitPosition, so the wheels keep whatever positions they last had.
        timeSetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeType = TimeType.LIGHT;
                selectTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                        " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                timeSetLayout.setVisibility(View.VISIBLE);
            }
        });
        setTimeCancleBt = (Button) findViewById(R.id.set_time_bt_cancle);
        // Only hides the picker. Any values the wheel listeners already wrote stay in the fields
        // until onResume, a failed save or a rejected reply reloads them from UserConfig.
        setTimeCancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSetLayout.setVisibility(View.GONE);
            }
        });


        setTimeOkBt = (Button) findViewById(R.id.set_time_bt_ok);
        // Applies the window chosen by timeType. In each case the picker closes, the card text
        // updates, and then the connection checks decide whether a command is sent or the stored
        // values are restored.
        setTimeOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timeType) {
                    case LIGHT:
                        timeSetLayout.setVisibility(View.GONE);
                        timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));

                        // Setting this flag lets the receiver's lcd branch handle the reply and
                        // store both the window and the switch state.
                        isBackgroundLightSwitchClick = true;
                        isOpenBackgroundLight = backgroundLightSwitch.isChecked();

                        // Connection is checked in three steps: the connect flag, then the
                        // service's hasConnectBluetooth, then CAN_SEND_MESSAGE. Error code 1 is
                        // shown when the watch is connected but cannot take a message, and code 2
                        // when it is not connected.
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                            if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                                if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                    //成功连接蓝牙，并且可以发送消息
                                    freshLayout.setVisibility(View.VISIBLE);
                                    // The overlay and timer start before the send, so a reply that
                                    // arrives quickly can still stop the timer. The new
                                    // TimeoutThread's initializer sets timeOutRun and makes itself
                                    // the current thread.
                                    new TimeoutThread() .start();
                                    showTip = true;
                                    show = true;
                                    // The return value is not checked here. The result arrives as
                                    // an lcd broadcast, and saving happens in the receiver.
                                    BleMessageManager.getInstance(SJJLApplication.application.getService()).sendBacklightSchedule(backgroundLightSwitch.isChecked(), startHour, startMinute, endHour, endMinute);
                                } else {
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);

                                    //本地设置不生效
                                    startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                                    startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                                    endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                                    endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                                    timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                            " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                                    backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());
                                }
                            } else {
                                ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                                //本地设置不生效
                                startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                                startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                                endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                                endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                                timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                        " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                                backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());
                            }
                        } else {
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                            //本地设置不生效
                            startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                            startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                            endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                            endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                            timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                    " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                            backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());
                        }
                        break;
                    // The sedentary command always carries both windows and the on state read from
                    // the switch. When sendSedentaryConfig returns true, the configuration is
                    // stored at once, without waiting for a reply. The receiver's sadentary branch
                    // only hides the overlay and stops the timer, because isSadentarySwitchClick
                    // is not set on this path.
                    case SADENTARY_UP:
                        timeSetLayout.setVisibility(View.GONE);
                        sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));

                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                            if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                                if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                    //成功连接蓝牙，并且可以发送消息
                                    freshLayout.setVisibility(View.VISIBLE);
                                    new TimeoutThread() .start();
                                    showTip = true;
                                    show = true;
                                    if (!BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSedentaryConfig(sadentarySwitch.isChecked(), sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2)) {
                                        //发送命令失败
                                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                                        //本地设置不生效
                                        int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                        isOpenSadentary = sedentaryTimes[0] == 1;
                                        sadentaryStartHour1 = sedentaryTimes[1];
                                        sadentaryStartMinute1 = sedentaryTimes[2];
                                        sadentaryEndHour1 = sedentaryTimes[3];
                                        sadentaryEndMinute1 = sedentaryTimes[4];

                                        sadentaryStartHour2 = sedentaryTimes[5];
                                        sadentaryStartMinute2 = sedentaryTimes[6];
                                        sadentaryEndHour2 = sedentaryTimes[7];
                                        sadentaryEndMinute2 = sedentaryTimes[8];


                                        sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                                " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                                    } else {
                                        //将设置命令保存到本地
                                        UserConfig.getInstance(SystemSetAcrivity.this).setSedentaryConfig(sadentarySwitch.isChecked(), sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2);
                                    }
                                } else {
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);

                                    //本地设置不生效
                                    int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                    isOpenSadentary = sedentaryTimes[0] == 1;
                                    sadentaryStartHour1 = sedentaryTimes[1];
                                    sadentaryStartMinute1 = sedentaryTimes[2];
                                    sadentaryEndHour1 = sedentaryTimes[3];
                                    sadentaryEndMinute1 = sedentaryTimes[4];

                                    sadentaryStartHour2 = sedentaryTimes[5];
                                    sadentaryStartMinute2 = sedentaryTimes[6];
                                    sadentaryEndHour2 = sedentaryTimes[7];
                                    sadentaryEndMinute2 = sedentaryTimes[8];


                                    sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                            " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                                }
                            } else {
                                ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                                //本地设置不生效
                                int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                isOpenSadentary = sedentaryTimes[0] == 1;
                                sadentaryStartHour1 = sedentaryTimes[1];
                                sadentaryStartMinute1 = sedentaryTimes[2];
                                sadentaryEndHour1 = sedentaryTimes[3];
                                sadentaryEndMinute1 = sedentaryTimes[4];

                                sadentaryStartHour2 = sedentaryTimes[5];
                                sadentaryStartMinute2 = sedentaryTimes[6];
                                sadentaryEndHour2 = sedentaryTimes[7];
                                sadentaryEndMinute2 = sedentaryTimes[8];


                                sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                        " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                            }
                        } else {
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                            //本地设置不生效
                            int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                            isOpenSadentary = sedentaryTimes[0] == 1;
                            sadentaryStartHour1 = sedentaryTimes[1];
                            sadentaryStartMinute1 = sedentaryTimes[2];
                            sadentaryEndHour1 = sedentaryTimes[3];
                            sadentaryEndMinute1 = sedentaryTimes[4];

                            sadentaryStartHour2 = sedentaryTimes[5];
                            sadentaryStartMinute2 = sedentaryTimes[6];
                            sadentaryEndHour2 = sedentaryTimes[7];
                            sadentaryEndMinute2 = sedentaryTimes[8];


                            sadentaryTimeUpTv.setText(sadentaryStartHour1 + ":" + (sadentaryStartMinute1 > 9 ? sadentaryStartMinute1 : ("0" + sadentaryStartMinute1)) +
                                    " - " + sadentaryEndHour1 + ":" + (sadentaryEndMinute1 > 9 ? sadentaryEndMinute1 : ("0" + sadentaryEndMinute1)));
                        }
                        break;
                    case SADENTARY_DOWN:
                        timeSetLayout.setVisibility(View.GONE);
                        sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));

                        // The on state is taken from the switch before sending, and the same value
                        // is written to UserConfig when the send succeeds.
                        isOpenSadentary = sadentarySwitch.isChecked();

                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                            if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                                if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                    //成功连接蓝牙，并且可以发送消息
                                    freshLayout.setVisibility(View.VISIBLE);
                                    new TimeoutThread() .start();
                                    showTip = true;
                                    show = true;
                                    // If the send fails, both windows and the on flag are reloaded
                                    // from storage, and only window two's card text is refreshed.
                                    if (!BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSedentaryConfig(sadentarySwitch.isChecked(), sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2)) {
                                        //发送命令失败
                                        int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                        isOpenSadentary = sedentaryTimes[0] == 1;
                                        sadentaryStartHour1 = sedentaryTimes[1];
                                        sadentaryStartMinute1 = sedentaryTimes[2];
                                        sadentaryEndHour1 = sedentaryTimes[3];
                                        sadentaryEndMinute1 = sedentaryTimes[4];

                                        sadentaryStartHour2 = sedentaryTimes[5];
                                        sadentaryStartMinute2 = sedentaryTimes[6];
                                        sadentaryEndHour2 = sedentaryTimes[7];
                                        sadentaryEndMinute2 = sedentaryTimes[8];


                                        sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                                " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                                    } else {
                                        //将设置命令保存到本地
                                        UserConfig.getInstance(SystemSetAcrivity.this).setSedentaryConfig(isOpenSadentary, sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2);
                                    }
                                } else {
                                    //本地设置不生效
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                                    // Error code 1 means connected but unable to send. The nine
                                    // stored values are restored as in the other failure paths.
                                    int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                    isOpenSadentary = sedentaryTimes[0] == 1;
                                    sadentaryStartHour1 = sedentaryTimes[1];
                                    sadentaryStartMinute1 = sedentaryTimes[2];
                                    sadentaryEndHour1 = sedentaryTimes[3];
                                    sadentaryEndMinute1 = sedentaryTimes[4];

                                    sadentaryStartHour2 = sedentaryTimes[5];
                                    sadentaryStartMinute2 = sedentaryTimes[6];
                                    sadentaryEndHour2 = sedentaryTimes[7];
                                    sadentaryEndMinute2 = sedentaryTimes[8];


                                    sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                            " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                                }
                            } else {
                                //本地设置不生效
                                ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                                int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                                isOpenSadentary = sedentaryTimes[0] == 1;
                                sadentaryStartHour1 = sedentaryTimes[1];
                                sadentaryStartMinute1 = sedentaryTimes[2];
                                sadentaryEndHour1 = sedentaryTimes[3];
                                sadentaryEndMinute1 = sedentaryTimes[4];

                                sadentaryStartHour2 = sedentaryTimes[5];
                                sadentaryStartMinute2 = sedentaryTimes[6];
                                sadentaryEndHour2 = sedentaryTimes[7];
                                sadentaryEndMinute2 = sedentaryTimes[8];


                                sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                        " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                            }
                        } else {
                            //本地设置不生效
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                            int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
                            isOpenSadentary = sedentaryTimes[0] == 1;
                            sadentaryStartHour1 = sedentaryTimes[1];
                            sadentaryStartMinute1 = sedentaryTimes[2];
                            sadentaryEndHour1 = sedentaryTimes[3];
                            sadentaryEndMinute1 = sedentaryTimes[4];

                            sadentaryStartHour2 = sedentaryTimes[5];
                            sadentaryStartMinute2 = sedentaryTimes[6];
                            sadentaryEndHour2 = sedentaryTimes[7];
                            sadentaryEndMinute2 = sedentaryTimes[8];


                            sadentaryTimeDownTv.setText(sadentaryStartHour2 + ":" + (sadentaryStartMinute2 > 9 ? sadentaryStartMinute2 : ("0" + sadentaryStartMinute2)) +
                                    " - " + sadentaryEndHour2 + ":" + (sadentaryEndMinute2 > 9 ? sadentaryEndMinute2 : ("0" + sadentaryEndMinute2)));
                        }
                        break;
                }
            }
        });

        // 等待回复时的遮罩层，拦截点击
        freshLayout = (RelativeLayout) findViewById(R.id.fresh_progress_rlayout);
        // The empty listener consumes taps on the overlay, so controls beneath it cannot be used
        // while a reply is awaited.
        freshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what = 1 is posted only by TimeoutThread. It hides the overlay and shows
                    // error code 6. Click flags stay set, so a late reply is still handled by the
                    // receiver.
                    case 1:
                        //超时刷新等待数据界面
                        freshLayout.setVisibility(View.GONE);
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(6);
                        break;
                    default:
                        break;
                }
            }
        };

        // Registered here and unregistered in onDestroy, so replies are still received while the
        // activity is stopped.
        registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

        initClick();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads every value from UserConfig. This replaces any picker edits that were never
        // confirmed, so the screen always starts from stored state.
        startHour = UserConfig.getInstance(this).getLcdStartHour();
        startMinute = UserConfig.getInstance(this).getLcdStartMinute();
        endHour = UserConfig.getInstance(this).getLcdEndHour();
        endMinute = UserConfig.getInstance(this).getLcdEndMinute();

        isOpenBackgroundLight = UserConfig.getInstance(this).isBackgroundLight();

        isOpenLed = UserConfig.getInstance(this).isLedOn();
        isOpenMotorUp = UserConfig.getInstance(this).isMotorUp();
        isOpenMotorDown = UserConfig.getInstance(this).isMotorDown();
        int[] sedentaryTimes = UserConfig.getInstance(SystemSetAcrivity.this).getSedentaryTimes();
        isOpenSadentary = sedentaryTimes[0] == 1;
        sadentaryStartHour1 = sedentaryTimes[1];
        sadentaryStartMinute1 = sedentaryTimes[2];
        sadentaryEndHour1 = sedentaryTimes[3];
        sadentaryEndMinute1 = sedentaryTimes[4];

        sadentaryStartHour2 = sedentaryTimes[5];
        sadentaryStartMinute2 = sedentaryTimes[6];
        sadentaryEndHour2 = sedentaryTimes[7];
        sadentaryEndMinute2 = sedentaryTimes[8];

        Log.e(TAG, "========> isOpenSadentary = " + isOpenSadentary);
        Log.e(TAG, "========> sadentaryStartHour1 = " + sadentaryStartHour1);
        Log.e(TAG, "========> sadentaryStartMinute1 = " + sadentaryStartMinute1);
        Log.e(TAG, "========> sadentaryEndHour1 = " + sadentaryEndHour1);
        Log.e(TAG, "========> sadentaryEndMinute1 = " + sadentaryEndMinute1);
        Log.e(TAG, "========> sadentaryStartHour2 = " + sadentaryStartHour2);
        Log.e(TAG, "========> sadentaryStartMinute2 = " + sadentaryStartMinute2);
        Log.e(TAG, "========> sadentaryEndHour2 = " + sadentaryEndHour2);
        Log.e(TAG, "========> sadentaryEndMinute2 = " + sadentaryEndMinute2);

        // setChecked changes the state without a click, so the OnClickListeners in initClick do
        // not fire and no command is sent.
        sadentarySwitch.setChecked(isOpenSadentary);
        motorUpSwitch.setChecked(isOpenMotorUp);
        motorDownSwitch.setChecked(isOpenMotorDown);
        ledSwitch.setChecked(isOpenLed);
        voiceSwitch.setChecked(UserConfig.getInstance(this).isVoiceOn());// 语音提醒按钮状态
        backgroundLightSwitch.setChecked(isOpenBackgroundLight);

        timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag ends any running TimeoutThread, so no timeout toast appears after
        // leaving the screen. A late reply is still handled by the receiver, which stays
        // registered until onDestroy. The waiting overlay is hidden so the screen is usable on
        // return.
        timeOutRun = false;
        freshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering, for example a receiver that is not registered, is
            // swallowed so that super.onDestroy still runs.
            unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void initClick() {
        // By the time onClick runs, the Switch has already toggled, so isChecked returns the new
        // state. Each failure path calls setChecked with the inverse of that state to restore the
        // old one.
        sadentarySwitch.setOnClickListener(new View.OnClickListener() {  // 操作久坐提醒开关
            @Override
            public void onClick(View v) {
                isSadentarySwitchClick = true;
                isOpenSadentary = sadentarySwitch.isChecked();//保存开关状态
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            //成功连接蓝牙，并且可以发送消息
                            freshLayout.setVisibility(View.VISIBLE);
                            new TimeoutThread() .start();
                            showTip = true;
                            show = true;
                            // The return value is not checked. Success is stored, and failure is
                            // reverted, only when the sadentary broadcast arrives with
                            // isSadentarySwitchClick set.
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSedentaryConfig(sadentarySwitch.isChecked(), sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2);
                        } else {
                            //发送命令失败
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                            sadentarySwitch.setChecked(!isOpenSadentary);//恢复开关状态
                        }
                    } else {
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                        sadentarySwitch.setChecked(!isOpenSadentary);//恢复开关状态
                    }
                } else {
                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                    sadentarySwitch.setChecked(!isOpenSadentary);//恢复开关状态
                }
            }
        });

        // Sends the motion switch command. A false return from sendSixAxisSwitch shows error code
        // 1 and flips the switch back. A true return leaves the saving to the motor reply.
        motorUpSwitch.setOnClickListener(new View.OnClickListener() {// 操作抬腕亮屏开关上倾
            @Override
            public void onClick(View v) {
                isMotorSwitchClick = true;
                isOpenMotorUp = motorUpSwitch.isChecked();//保存开关状态
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            freshLayout.setVisibility(View.VISIBLE);
                            new TimeoutThread() .start();
                            showTip = true;
                            show = true;
                            if (!BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSixAxisSwitch(motorUpSwitch.isChecked())) {
                                ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                                motorUpSwitch.setChecked(!isOpenMotorUp);//恢复开关状态
                            }
                        } else {
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                            motorUpSwitch.setChecked(!isOpenMotorUp);//恢复开关状态
                        }
                    } else {
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                        motorUpSwitch.setChecked(!isOpenMotorUp);//恢复开关状态
                    }
                } else {
                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                    motorUpSwitch.setChecked(!isOpenMotorUp);//恢复开关状态
                }
            }
        });

        // Shares isMotorSwitchClick with the other motion switch. On a "0" reply the receiver
        // stores the current states of both motion switches, and on failure it restores both from
        // UserConfig.
        motorDownSwitch.setOnClickListener(new View.OnClickListener() {//操作卷腕亮屏开关
            @Override
            public void onClick(View v) {
                isMotorSwitchClick = true;
                isOpenMotorDown = motorDownSwitch.isChecked();//保存开关状态
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            freshLayout.setVisibility(View.VISIBLE);
                            new TimeoutThread() .start();
                            showTip = true;
                            show = true;
                            if (!BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSixAxisMode(motorDownSwitch.isChecked())) {
                                ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                                motorDownSwitch.setChecked(!isOpenMotorDown);//恢复开关状态
                            }
                        } else {
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                            motorDownSwitch.setChecked(!isOpenMotorDown);//恢复开关状态
                        }
                    } else {
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                        motorDownSwitch.setChecked(!isOpenMotorDown);//恢复开关状态
                    }
                } else {
                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                    motorDownSwitch.setChecked(!isOpenMotorDown);//恢复开关状态
                }
            }
        });


        // Sends the light switch state. The receiver stores isOpenLed in UserConfig only after a
        // "0" reply.
        ledSwitch.setOnClickListener(new View.OnClickListener() {// 操作灯光开关
            @Override
            public void onClick(View v) {
                isLedSwitchClick = true;
                isOpenLed = ledSwitch.isChecked();//保存开关状态
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            //成功连接蓝牙，并且可以发送消息
                            freshLayout.setVisibility(View.VISIBLE);
                            new TimeoutThread() .start();
                            showTip = true;
                            show = true;
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendLightSwitch(ledSwitch.isChecked());

                        } else {
                            //发送命令失败
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);
                            ledSwitch.setChecked(!isOpenLed);//恢复开关状态
                        }
                    } else {
                        //本地设置不生效
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                        ledSwitch.setChecked(!isOpenLed);//恢复开关状态
                    }
                } else {
                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);
                    ledSwitch.setChecked(!isOpenLed);//恢复开关状态
                }
            }
        });

        // The backlight command carries the switch state together with the current window fields.
        // If the window was edited but not confirmed, those edited values are sent too.
        backgroundLightSwitch.setOnClickListener(new View.OnClickListener() {// 操作背光灯开关
            @Override
            public void onClick(View v) {
                isBackgroundLightSwitchClick = true;
                isOpenBackgroundLight = backgroundLightSwitch.isChecked();//保存开关状态

                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        if (NotificationAccessService.CAN_SEND_MESSAGE) {
                            //成功连接蓝牙，并且可以发送消息
                            freshLayout.setVisibility(View.VISIBLE);
                            new TimeoutThread() .start();
                            showTip = true;
                            show = true;
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendBacklightSchedule(backgroundLightSwitch.isChecked(), startHour, startMinute, endHour, endMinute);
                        } else {
                            //发送命令失败
                            ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(1);

                            //本地设置不生效
                            startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                            startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                            endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                            endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                            timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                    " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                            backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());
                        }
                    } else {
                        ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                        //本地设置不生效
                        startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                        startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                        endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                        endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                        timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                        backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());
                    }
                } else {
                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(2);

                    //本地设置不生效
                    startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                    startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                    endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                    endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                    timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                            " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                    backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());

                }

            }
        });

        // Voice needs no watch command. The new switch state is written straight to UserConfig,
        // with no overlay or timer.
        voiceSwitch.setOnClickListener(new View.OnClickListener() {// 操作语音提醒开关
            @Override
            public void onClick(View v) {
                isVoiceSwitchClick = true;
                UserConfig.getInstance(SystemSetAcrivity.this).setVoiceOn(voiceSwitch.isChecked());
            }
        });
    }

    /**
     * Holds four actions, each matched by a branch in the receiver. The receiver also has a branch
     * for a cleardata action that this filter does not include.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.sw.sadentary");
        intentFilter.addAction("com.melrotro.android.vibyte.sw.motor");
        intentFilter.addAction("com.melrotro.android.vibyte.sw.led");
        intentFilter.addAction("com.melrotro.android.vibyte.sw.lcd");

        return intentFilter;
    }

    /**
     * registerReceiver without a Handler delivers onReceive on the main thread. There
     * runOnUiThread runs the Runnable at once, so the try block also catches exceptions thrown
     * inside run.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String action = intent.getAction();
                        // Each branch hides the overlay and clears timeOutRun before checking its
                        // click flag. Any reply of a type therefore stops the wait, even if it was
                        // not triggered by this screen's click.
                        if(action.equals("com.melrotro.android.vibyte.sw.sadentary")) { // 久坐提醒设置
                            freshLayout.setVisibility(View.GONE);
                            timeOutRun = false;
                            // The reply string "0" means the watch accepted the change, and any
                            // other value means it refused.
                            String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            show = false;
                            if (isSadentarySwitchClick) {
                                isSadentarySwitchClick = false;
                                //回复正确
                                if (data.equals("0")) {
                                    // Stores the switch state together with both windows as they
                                    // currently are in the fields.
                                    UserConfig.getInstance(SystemSetAcrivity.this).setSedentaryConfig(isOpenSadentary, sadentaryStartHour1, sadentaryStartMinute1, sadentaryEndHour1, sadentaryEndMinute1, sadentaryStartHour2, sadentaryStartMinute2, sadentaryEndHour2, sadentaryEndMinute2);
                                } else {
                                    sadentarySwitch.setChecked(!isOpenSadentary);//恢复开关状态
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(5);

                                }
                            }
                        } else if(action.equals("com.melrotro.android.vibyte.sw.motor")) { // 马达设置
                            freshLayout.setVisibility(View.GONE);
                            timeOutRun = false;
                            String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            show = false;
                            if (isMotorSwitchClick) {
                                isMotorSwitchClick = false;
                                //回复正确
                                if (data.equals("0")) {
                                    // Stores both motion switches, because the shared flag does
                                    // not record which one was clicked.
                                    UserConfig.getInstance(SystemSetAcrivity.this).setMotorUp(motorUpSwitch.isChecked());
                                    UserConfig.getInstance(SystemSetAcrivity.this).setMotorDown(motorDownSwitch.isChecked());
                                } else {
                                    // Restores both motion switches from storage and shows error
                                    // code 5.
                                    motorUpSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isMotorUp());//恢复开关状态
                                    motorDownSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isMotorDown());//恢复开关状态
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(5);
                                }
                            }
                        }else if (action.equals("com.melrotro.android.vibyte.sw.led")) { //灯光设置
                            freshLayout.setVisibility(View.GONE);
                            timeOutRun = false;
                            String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            show = false;
                            if (isLedSwitchClick) {
                                isLedSwitchClick = false;
                                if (data.equals("0")) {
                                    // Stores the light state recorded at click time, not the
                                    // switch's current state.
                                    UserConfig.getInstance(SystemSetAcrivity.this).setLedOn(isOpenLed);
                                } else {
                                    ledSwitch.setChecked(!isOpenLed);//恢复开关状态
                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(5);
                                }
                            }
                        } else if (action.equals("com.melrotro.android.vibyte.sw.lcd")) {//背光灯设置
                            freshLayout.setVisibility(View.GONE);
                            timeOutRun = false;
                            String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                            show = false;
                            // This flag is set by the backlight switch and by the OK button for
                            // the backlight window.
                            if (isBackgroundLightSwitchClick) {
                                Log.e(TAG, "背景灯设置 isBackgroundLightSwitchClick =" + isBackgroundLightSwitchClick);
                                isBackgroundLightSwitchClick = false;
                                // On success, the shown window, the switch state and the window
                                // fields all become the stored values.
                                if (data.equals("0")) {
                                    Log.e(TAG, "背景灯设置成功！");
                                    timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                            " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));

                                    UserConfig.getInstance(SystemSetAcrivity.this).setBackgroundLight(isOpenBackgroundLight);
                                    UserConfig.getInstance(SystemSetAcrivity.this).setLcdConfig(startHour, startMinute, endHour, endMinute);
                                } else {
                                    Log.e(TAG, "背景灯设置失败！");
                                    //读取数据
                                    startHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartHour();
                                    startMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdStartMinute();
                                    endHour = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndHour();
                                    endMinute = UserConfig.getInstance(SystemSetAcrivity.this).getLcdEndMinute();
                                    timeTv.setText(startHour + ":" + (startMinute > 9 ? startMinute : ("0" + startMinute)) +
                                            " - " + endHour + ":" + (endMinute > 9 ? endMinute : ("0" + endMinute)));
                                    backgroundLightSwitch.setChecked(UserConfig.getInstance(SystemSetAcrivity.this).isBackgroundLight());

                                    ToastUtil.getInstance(SystemSetAcrivity.this).showErrorByCode(5);
                                }
                            } else {
                                Log.e(TAG, "背景灯设置 isBackgroundLightSwitchClick =" + isBackgroundLightSwitchClick);
                            }
                        } else if(action.equals("com.melrotro.android.vibyte.recev.cleardata")){
                            // Only stops any running timer. The overlay and click flags are left
                            // unchanged.
                            timeOutRun = false;
                        }
                    }
                });
            } catch (Exception e) {
                // Appends the exception text and the current time to a log file in a folder named
                // after the stored device id.
                FileLogger.writeToFile("DeviceFragment.java","/sdcard/_vibyte_"+ DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getId()+"/","blankErrorLog.txt","白屏错误 (DeviceFragment->UARTStatusChangeReceiver： "+ e.toString()+ TimeUtils.getCurrentDateTime() +">>>>>\r\n");
            }
        }
    };

    // 等待设备回复，超过 7 秒仍无回复则发送超时消息
    private class TimeoutThread extends Thread {
        /**
         * Reset at the start of run, so the 7000 ms limit counts from when the thread starts, not
         * from construction.
         */
        public long startTime = System.currentTimeMillis();

        // Created on the main thread, so the flag is set and this thread marked current before
        // the request is sent.
        {
            timeOutRun = true;
            timeOutThread = this;
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            // timeOutRun is one field shared by every TimeoutThread of this activity. Only the
            // most recently created thread keeps running, and one reply or onStop stops all of
            // them at once.
            // The loop ends when another thread clears timeOutRun (a reply reaches the receiver,
            // or onStop runs), when a newer thread is created, or when 7000 ms have passed. It
            // checks only once per second, so the
            // timeout fires 7 to about 8 seconds after run() starts. For example, a check at 6999
            // ms sleeps once more and fires at the check near 7999 ms.
            while (timeOutRun && timeOutThread == this) {
                if ((System.currentTimeMillis() - startTime) < 7000L) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                } else {
                    // Posts what = 1 to the main-thread Handler, which hides the overlay and shows
                    // the timeout error. The loop then ends, so each thread posts at most once.
                    Message message = new Message();
                    message.what = 1;
                    handle.sendMessage(message);
                    break;
                }
            }

        }
    }
}
