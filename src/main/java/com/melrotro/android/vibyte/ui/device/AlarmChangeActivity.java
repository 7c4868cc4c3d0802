/*
 * Lets the user edit one of three stored alarms and send all three to the connected device.
 * onCreate picks the alarm named in the launch intent. initUI fills the hour and minute wheels and
 * eight check boxes from that alarm's stored time and packed id, and setClick wires listeners that
 * keep the hour, minute, repeat-mode and day fields in step with the widgets. The save button runs
 * saveAlarm, which packs the flags into a new id and sends a three-alarm message while a
 * TimeOutThread waits up to 7 seconds. The receiver, registered from onStart to onStop, either
 * persists all three alarms and finishes or reports failure, and the volatile timeOutRun and
 * timeOutThread fields let it and saveAlarm stop the timeout.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.View.wheelview.OnItemSelectedListener;

import java.util.List;

public class AlarmChangeActivity extends BaseActvity {
    private final String TAG = "AlarmChangeActivity";

    CheckBox cbRepeat;
    CheckBox cb1;
    CheckBox cb2;
    CheckBox cb3;
    CheckBox cb4;
    CheckBox cb5;
    CheckBox cb6;
    CheckBox cb7;
    Button saveBt;
    LoopView loopHour;
    LoopView loopMinute;
    RelativeLayout freshLayout;
    /**
     * Hold the selected wheel labels as text, not numbers; saveAlarm strips every non-digit
     * character before parsing them.
     */
    String hour = null;
    String minute = null;
    /**
     * Slot of the edited alarm, 1 to 3, set in onCreate and used in saveAlarm to put the edited
     * copy into the matching alarm1..alarm3 field.
     */
    int alarmNum = 1;
    /**
     * 0 while cbRepeat is checked and 1 otherwise; saveAlarm treats 0 as a one-shot alarm and
     * picks its day itself.
     */
    byte reapeatMode = 0;
    /**
     * Each day flag is 0 or 1 and mirrors cb7..cb1 (repeatDay7 to cb7, and so on); saveAlarm packs
     * them with reapeatMode into the alarm id.
     */
    byte repeatDay7 = 0;
    byte repeatDay6 = 0;
    byte repeatDay5 = 0;
    byte repeatDay4 = 0;
    byte repeatDay3 = 0;
    byte repeatDay2 = 0;
    byte repeatDay1 = 0;
    AlarmPrefs alarmSPManager;
    /**
     * alarm1, alarm2 and alarm3 are the snapshots sent together to the device, while alarm is the
     * one being edited and is copied into its slot on save.
     */
    AlarmRecord alarm1, alarm2, alarm3, alarm;
    /**
     * Stays null if the application had no service when the screen was created, in which case
     * saveAlarm skips the send.
     */
    BleMessageManager messageManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmadd);
        showHeadBack();
        setHeadTitle("修改闹钟");
        // The launching intent must carry an "alarmName" extra equal to one of the three
        // AlarmRecord names, because alarm is assigned only in those branches below.
        String nowAlarmName = getIntent().getStringExtra("alarmName");

        alarmSPManager = AlarmPrefs.getInstance(AlarmChangeActivity.this);
        alarm1 = alarmSPManager.getAlarm1();
        alarm2 = alarmSPManager.getAlarm2();
        alarm3 = alarmSPManager.getAlarm3();
        // The message manager is built from the application's service, so it is only obtained when
        // that service already exists.
        if (((SJJLApplication) getApplication()).getService() != null) {
            messageManager = BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService());
        }
        if (nowAlarmName.equals(AlarmRecord.alarm1Name)) {
            alarm = alarmSPManager.getAlarm1();
            alarmNum = 1;
        } else if (nowAlarmName.equals(AlarmRecord.alarm2Name)) {
            alarm = alarmSPManager.getAlarm2();
            alarmNum = 2;
        } else if (nowAlarmName.equals(AlarmRecord.alarm3Name)) {
            alarm = alarmSPManager.getAlarm3();
            alarmNum = 3;
        }
        // initUI must run before setClick: it sets the check boxes while no listeners are
        // attached, so those setChecked calls do not touch the day flags.
        initUI();
        setClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the flag that TimeOutThread loops on; onStop clears it so a pending timeout stops
        // once the screen is hidden.
        timeOutRun = true;
        // The receiver is only registered while the screen is started, so a device reply arriving
        // after onStop is not handled here.
        registerReceiver(alarmStatusChangeReceiver, intentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver is wrapped so that a failure there does not break onStop; any
        // exception is ignored.
        try {
            timeOutRun = false;
            unregisterReceiver(alarmStatusChangeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        freshLayout = (RelativeLayout) findViewById(R.id.fresh_progress_rlayout);
        freshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes clicks while the progress overlay is shown
            }
        });


        // Starting hour and minute from the stored alarm means saving without touching the wheels
        // keeps the stored time.
        hour = "" + alarm.getHour();
        minute = "" + alarm.getMinute();
        final List<String> hourList = PickerData.getHourOptions();
        final List<String> minuteList = PickerData.getMinuteOptions();
        loopHour = (LoopView) findViewById(R.id.alarm_hour);
        loopMinute = (LoopView) findViewById(R.id.alarm_minute);
        // 设置原始数据
        loopHour.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
        loopMinute.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
        loopHour.setItems(hourList);
        loopMinute.setItems(minuteList);

        // Finds the first hour label whose text contains the stored hour's digits; if none
        // matches, i ends equal to the list size. For example, a stored hour of 7 selects the
        // first label containing "7".
        int i = 0;
        for (; i < hourList.size(); i++) {
            String str = hourList.get(i);
            if (str.contains("" + alarm.getHour())) {
                break;
            }
        }
        // Same search for the minute wheel, by substring match on the stored minute's digits.
        int j = 0;
        for (; j < minuteList.size(); j++) {
            String str = minuteList.get(j);
            if (str.contains("" + alarm.getMinute())) {
                break;
            }
        }
        loopHour.setInitPosition(i);
        loopMinute.setInitPosition(j);
        // The alarm id is split into eight bit strings: types[7] gives the repeat mode and
        // types[6] down to types[0] give day flags 7 down to 1, the same order packBits receives
        // them in saveAlarm.
        String[] types = AlarmRecord.toBitStrings((byte)alarm.getId());
        reapeatMode = Byte.parseByte(types[7]);
        repeatDay7 = Byte.parseByte(types[6]);
        repeatDay6 = Byte.parseByte(types[5]);
        repeatDay5 = Byte.parseByte(types[4]);
        repeatDay4 = Byte.parseByte(types[3]);
        repeatDay3 = Byte.parseByte(types[2]);
        repeatDay2 = Byte.parseByte(types[1]);
        repeatDay1 = Byte.parseByte(types[0]);

        // The repeat decision below uses this string, so the byte just parsed from it is
        // overwritten in both branches.
        String type = types[7];

        cbRepeat = (CheckBox) findViewById(R.id.alarm_check_never);
        cb1 = (CheckBox) findViewById(R.id.alarm_box_1);
        cb2 = (CheckBox) findViewById(R.id.alarm_box_2);
        cb3 = (CheckBox) findViewById(R.id.alarm_box_3);
        cb4 = (CheckBox) findViewById(R.id.alarm_box_4);
        cb5 = (CheckBox) findViewById(R.id.alarm_box_5);
        cb6 = (CheckBox) findViewById(R.id.alarm_box_6);
        cb7 = (CheckBox) findViewById(R.id.alarm_box_0);

        Log.e("types[7]","="+types[7]);
        // All day boxes start unchecked, so only the flags read from the id end up checked.
        cb1.setChecked(false);
        cb2.setChecked(false);
        cb3.setChecked(false);
        cb4.setChecked(false);
        cb5.setChecked(false);
        cb6.setChecked(false);
        cb7.setChecked(false);
        // Repeat bit 0: the cbRepeat box is checked and every day flag is zeroed, so the stored
        // day bits are ignored for a one-shot alarm.
        if (type.contains("0")) {
            reapeatMode = 0;
            cbRepeat.setChecked(true);
            cbRepeat.setEnabled(true);
            repeatDay7 = 0;
            repeatDay6 = 0;
            repeatDay5 = 0;
            repeatDay4 = 0;
            repeatDay3 = 0;
            repeatDay2 = 0;
            repeatDay1 = 0;
        } else {
            // Repeat bit 1: every day box is enabled and each one whose bit string contains "1" is
            // checked, with its matching flag set to 1.
            cbRepeat.setChecked(false);
            reapeatMode = 1;
            cb7.setEnabled(true);
            cb6.setEnabled(true);
            cb5.setEnabled(true);
            cb4.setEnabled(true);
            cb3.setEnabled(true);
            cb2.setEnabled(true);
            cb1.setEnabled(true);
            if (types[6].contains("1")) {
                cb7.setChecked(true);
                repeatDay7 = 1;
            }
            if (types[5].contains("1")) {
                cb6.setChecked(true);
                repeatDay6 = 1;
            }
            if (types[4].contains("1")) {
                cb5.setChecked(true);
                repeatDay5 = 1;
            }
            if (types[3].contains("1")) {
                cb4.setChecked(true);
                repeatDay4 = 1;
            }
            if (types[2].contains("1")) {
                cb3.setChecked(true);
                repeatDay3 = 1;
            }
            if (types[1].contains("1")) {
                cb2.setChecked(true);
                repeatDay2 = 1;
            }
            if (types[0].contains("1")) {
                cb1.setChecked(true);
                repeatDay1 = 1;
            }
        }

        saveBt = (Button) findViewById(R.id.alarm_save);
    }

    private void setClick() {
        // Checking cbRepeat switches to one-shot mode, clears and disables all seven day boxes and
        // zeroes every flag; unchecking only re-enables the boxes, so the user must then pick at
        // least one day or saveAlarm rejects the save.
        cbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    if (isChecked) {
                                                        reapeatMode = 0;
                                                        cb1.setChecked(false);
                                                        cb1.setEnabled(false);
                                                        cb2.setChecked(false);
                                                        cb2.setEnabled(false);
                                                        cb3.setChecked(false);
                                                        cb3.setEnabled(false);
                                                        cb4.setChecked(false);
                                                        cb4.setEnabled(false);
                                                        cb5.setChecked(false);
                                                        cb5.setEnabled(false);
                                                        cb6.setChecked(false);
                                                        cb6.setEnabled(false);
                                                        cb7.setChecked(false);
                                                        cb7.setEnabled(false);
                                                        repeatDay1 = repeatDay2 = repeatDay3 = repeatDay4 = repeatDay5 = repeatDay6 = repeatDay7 = 0;
                                                    } else {
                                                        reapeatMode = 1;
                                                        cb1.setEnabled(true);
                                                        cb2.setEnabled(true);
                                                        cb3.setEnabled(true);
                                                        cb4.setEnabled(true);
                                                        cb5.setEnabled(true);
                                                        cb6.setEnabled(true);
                                                        cb7.setEnabled(true);
                                                    }
                                                }

                                            }
        );

        // Each day box listener keeps its repeatDay flag equal to its checked state; cb1 drives
        // repeatDay1, and so on through cb7 and repeatDay7.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    repeatDay1 = 1;
                } else {
                    repeatDay1 = 0;
                }
            }
        });

        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay2 = 1;
                                               } else {
                                                   repeatDay2 = 0;
                                               }
                                           }

                                       }
        );

        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay3 = 1;
                                               } else {
                                                   repeatDay3 = 0;
                                               }
                                           }

                                       }
        );

        cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay4 = 1;
                                               } else {
                                                   repeatDay4 = 0;
                                               }
                                           }

                                       }
        );

        cb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay5 = 1;
                                               } else {
                                                   repeatDay5 = 0;
                                               }
                                           }

                                       }
        );

        cb6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay6 = 1;
                                               } else {
                                                   repeatDay6 = 0;
                                               }
                                           }

                                       }
        );

        cb7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                           @Override
                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                               if (isChecked) {
                                                   repeatDay7 = 1;
                                               } else {
                                                   repeatDay7 = 0;
                                               }
                                           }

                                       }
        );

        // The selected index is looked up in a fresh option list from PickerData, the same source
        // used to fill the wheel in initUI.
        loopHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                hour = PickerData.getHourOptions().get(index);
            }
        });

        loopMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stores the minute label, not its number; saveAlarm parses it later.
                minute = PickerData.getMinuteOptions().get(index);
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two checks come before any send: a connected Bluetooth service, then
                // NotificationAccessService.CAN_SEND_MESSAGE. Each failure shows its own error
                // code and leaves the overlay hidden.
                if (SJJLApplication.application.getService() == null
                        || !SJJLApplication.application.getService().hasConnectBluetooth()) {
                    ToastUtil.getInstance(AlarmChangeActivity.this).showErrorByCode(2);
                } else if (!NotificationAccessService.CAN_SEND_MESSAGE) {
                    ToastUtil.getInstance(AlarmChangeActivity.this).showErrorByCode(1);
                } else {

                    // The overlay is shown and the timeout thread started before saveAlarm runs,
                    // so the 7-second wait covers the send; if saveAlarm rejects the input, it
                    // nulls timeOutThread and the thread stops at its next check.
                    freshLayout.setVisibility(View.VISIBLE);
                    timeOutThread = new TimeOutThread();
                    timeOutThread.start();
                    saveAlarm();
                }
            }
        });
    }

    /**
     * Validates the day selection, builds the alarm's new id and time, puts it into its slot and
     * sends all three alarms. Persisting happens only later, in alarmStatusChangeReceiver, when
     * the device answers "0".
     */
    public void saveAlarm() {
        // A repeating alarm with no day chosen is rejected: the prompt is shown, the timeout
        // thread is released by nulling timeOutThread, and the overlay is hidden.
        if (reapeatMode == 1 && repeatDay1 == 0 && repeatDay2 == 0
                && repeatDay3 == 0 && repeatDay4 == 0 && repeatDay5 == 0 && repeatDay6 == 0 && repeatDay7 == 0) {
            Toast.makeText(this, "选择重复方式", Toast.LENGTH_LONG).show();
            timeOutThread = null;
            freshLayout.setVisibility(View.GONE);
        } else {
            Log.e("reapeatMode","="+reapeatMode);
            Log.e("b1","="+repeatDay1);
            Log.e("b2","="+repeatDay2);
            Log.e("b3","="+repeatDay3);
            Log.e("b4","="+repeatDay4);
            Log.e("b5","="+repeatDay5);
            Log.e("b6","="+repeatDay6);
            Log.e("b7","="+repeatDay7);
            //闹钟如果是一次性的，但时间小于当前时间，就定为明天的
            if(reapeatMode == 0 ){

                // For a one-shot alarm, the flag for today's weekday from TimeUtils (1 to 7) is
                // set first, so that by default the alarm fires today.
                int weekDay = TimeUtils.getTodayWeekday();
                switch (weekDay) {
                    case 1:
                        repeatDay1 = 1;
                        break;
                    case 2:
                        repeatDay2 = 1;
                        break;
                    case 3:
                        repeatDay3 = 1;
                        break;
                    case 4:
                        repeatDay4 = 1;
                        break;
                    case 5:
                        repeatDay5 = 1;
                        break;
                    case 6:
                        repeatDay6 = 1;
                        break;
                    case 7:
                        repeatDay7 = 1;
                        break;
                }
            }

            // Non-digit characters are removed from the labels before parsing, so only the digits
            // of the chosen wheel text make up the number.
            int hourAlr = Integer.parseInt(hour.replaceAll("\\D", ""));
            int minuteAlr = Integer.parseInt(minute.replaceAll("\\D", ""));

            if(reapeatMode == 0){

                // If the alarm hour has already passed today, today's flag is dropped and only
                // tomorrow's is set.
                if(TimeUtils.getCurrentHour() > hourAlr){
                    repeatDay7 = 0;
                    repeatDay6 = 0;
                    repeatDay5 = 0;
                    repeatDay4 = 0;
                    repeatDay3 = 0;
                    repeatDay2 = 0;
                    repeatDay1 = 0;
                    int weekDay = TimeUtils.getTodayWeekday();
                    // weekDay+1 moves to the next day, and case 8 wraps around to day 1. For
                    // example, today 7 gives 8 and sets repeatDay1, while today 3 gives 4 and sets
                    // repeatDay4.
                    switch (weekDay+1) {
                        case 2:
                            repeatDay2 = 1;
                            break;
                        case 3:
                            repeatDay3 = 1;
                            break;
                        case 4:
                            repeatDay4 = 1;
                            break;
                        case 5:
                            repeatDay5 = 1;
                            break;
                        case 6:
                            repeatDay6 = 1;
                            break;
                        case 7:
                            repeatDay7 = 1;
                            break;
                        case 8:
                            repeatDay1 = 1;
                            break;
                    }
                    //根据用户设置，生成唯一ID号
                    alarm.setId(AlarmRecord.packBits(reapeatMode, repeatDay7, repeatDay6, repeatDay5, repeatDay4, repeatDay3, repeatDay2, repeatDay1));
                    Log.e("添加闹钟","明天1");

                }else if(TimeUtils.getCurrentHour() == hourAlr ){

                    // At the same hour, a minute that is equal or already past also moves the
                    // alarm to tomorrow. For example, at 14:30 an alarm for 14:30 goes to
                    // tomorrow, while one for 14:31 stays today.
                    if(TimeUtils.getCurrentMinute() >= minuteAlr){
                        repeatDay7 = 0;
                        repeatDay6 = 0;
                        repeatDay5 = 0;
                        repeatDay4 = 0;
                        repeatDay3 = 0;
                        repeatDay2 = 0;
                        repeatDay1 = 0;
                        int weekDay = TimeUtils.getTodayWeekday();
                        switch (weekDay+1) {
                            case 2:
                                repeatDay2 = 1;
                                break;
                            case 3:
                                repeatDay3 = 1;
                                break;
                            case 4:
                                repeatDay4 = 1;
                                break;
                            case 5:
                                repeatDay5 = 1;
                                break;
                            case 6:
                                repeatDay6 = 1;
                                break;
                            case 7:
                                repeatDay7 = 1;
                                break;
                            case 8:
                                repeatDay1 = 1;
                                break;
                        }
                        //根据用户设置，生成唯一ID号
                        alarm.setId(AlarmRecord.packBits(reapeatMode, repeatDay7, repeatDay6, repeatDay5, repeatDay4, repeatDay3, repeatDay2, repeatDay1));
                        Log.e("添加闹钟","明天2");

                    }else{
                        // The minute is still ahead, so the id keeps today's flag set above.
                        alarm.setId(AlarmRecord.packBits(reapeatMode, repeatDay7, repeatDay6, repeatDay5, repeatDay4, repeatDay3, repeatDay2, repeatDay1));
                        Log.e("添加闹钟","今天1");
                    }

                }else{
                    // The alarm hour is later than now, so today's flag stands.
                    alarm.setId(AlarmRecord.packBits(reapeatMode, repeatDay7, repeatDay6, repeatDay5, repeatDay4, repeatDay3, repeatDay2, repeatDay1));
                    Log.e("添加闹钟","今天1");
                }


            }else{
                //根据用户设置，生成唯一ID号
                alarm.setId(AlarmRecord.packBits(reapeatMode, repeatDay7, repeatDay6, repeatDay5, repeatDay4, repeatDay3, repeatDay2, repeatDay1));
            }


            // The parsed hour and minute replace the stored time on the alarm object only after
            // the id is built; nothing is persisted yet.
            alarm.setHour(Integer.parseInt(hour.replaceAll("\\D", "")));
            alarm.setMinute(Integer.parseInt(minute.replaceAll("\\D", "")));
            // The day flags changed above for this attempt go back to the checked boxes.
            repeatDay1 = (byte) (cb1.isChecked() ? 1 : 0);
            repeatDay2 = (byte) (cb2.isChecked() ? 1 : 0);
            repeatDay3 = (byte) (cb3.isChecked() ? 1 : 0);
            repeatDay4 = (byte) (cb4.isChecked() ? 1 : 0);
            repeatDay5 = (byte) (cb5.isChecked() ? 1 : 0);
            repeatDay6 = (byte) (cb6.isChecked() ? 1 : 0);
            repeatDay7 = (byte) (cb7.isChecked() ? 1 : 0);
            // The edited alarm replaces the snapshot in its slot, so the message carries the
            // change while the other two keep their stored values.
            if (alarmNum == 1)
                alarm1 = alarm;
            else if (alarmNum == 2) {
                alarm2 = alarm;
            } else if (alarmNum == 3) {
                alarm3 = alarm;
            }

            // All three alarms are always sent in one call, each as open flag, id, hour and
            // minute, in slot order 1, 2, 3.
            if (messageManager != null)
                messageManager.sendAlarmClocks(alarm1.getOpen(), alarm1.getId(), alarm1.getHour(), alarm1.getMinute(),
                        alarm2.getOpen(), alarm2.getId(), alarm2.getHour(), alarm2.getMinute(),
                        alarm3.getOpen(), alarm3.getId(), alarm3.getHour(), alarm3.getMinute());

        }

    }

    /**
     * Handles the device's reply to the alarm setting, identified by the action in intentFilter;
     * the result string comes from the intent extra.
     */
    private BroadcastReceiver alarmStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            // "0" counts as success; any other string is reported as failure and nothing is
            // stored.
            if (result.equals("0")) {
                // Clearing timeOutRun first stops TimeOutThread, so no timeout error follows this
                // success.
                timeOutRun = false;
                freshLayout.setVisibility(View.GONE);
                // All three snapshots are persisted, not just the edited one, so storage matches
                // exactly what was sent.
                alarmSPManager.saveAlarm1(alarm1);
                alarmSPManager.saveAlarm2(TAG, alarm2);
                alarmSPManager.saveAlarm3(alarm3);
                ToastUtil.getInstance(AlarmChangeActivity.this).showSuccess("闹钟修改成功！");
                // RESULT_OK tells the launching screen the alarm changed before this screen
                // closes.
                AlarmChangeActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                // On failure the timeout is stopped and the overlay hidden so the user can try
                // again; alarm still holds the new id and time in memory.
                timeOutRun = false;
                timeOutThread = null;
                freshLayout.setVisibility(View.GONE);
                ToastUtil.getInstance(AlarmChangeActivity.this).showErrorByCode(5);
            }
        }
    };

    /**
     * Only the alarm setting action is registered, so this receiver handles no other broadcasts.
     */
    private static IntentFilter intentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.settingparam.alarm");
        return intentFilter;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the progress overlay is visible, the back key is swallowed without calling super,
        // so the screen cannot be left mid-save.
        if (keyCode == KeyEvent.KEYCODE_BACK && freshLayout.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Both fields are volatile because the main thread writes them and TimeOutThread reads them in
     * its loop.
     */
    private volatile boolean timeOutRun = false;
    private volatile TimeOutThread timeOutThread;
    /**
     * Runs on the thread that creates the activity; message 1 comes from TimeOutThread and hides
     * the overlay and shows error 6, with exceptions ignored.
     */
    Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == 1) {
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(AlarmChangeActivity.this).showErrorByCode(6);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Polls once per second and posts the timeout message if no reply has stopped it within 7000
     * ms.
     */
    private class TimeOutThread extends Thread {
        public long startTime = System.currentTimeMillis();

        public void run() {
            // startTime is reset at the start of run, so the 7 seconds count from when the thread
            // starts, not from when it was constructed.
            startTime = System.currentTimeMillis();
            timeOutRun = true;
            // The loop ends without a message when timeOutRun is cleared (by the receiver or
            // onStop) or when timeOutThread no longer points to this thread (a newer save or a
            // rejected one).
            while (timeOutRun && timeOutThread == this) {
                // After 7000 ms the thread posts message 1 once and exits.
                if (System.currentTimeMillis() - startTime >= 7000) {
                    Message m = new Message();
                    m.what = 1;
                    timeOutHandler.sendMessage(m);
                    return;
                } else {
                    try {
                        // With 1-second sleeps, the timeout can fire up to about a second after
                        // the 7000 ms mark, and a stop request is seen at the next wake-up.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
