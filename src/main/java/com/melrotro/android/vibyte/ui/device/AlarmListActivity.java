/*
 * Shows the three alarm slots kept in AlarmPrefs and lets the user add, edit, delete and switch
 * them, sending every delete or switch change to the connected device as one command that covers
 * all three slots. showAlarm loads the records into alarm1, alarm2 and alarm3, which openAlarm,
 * closeAlarm and deleteAlarm then edit in place before sending, so it has to run first. Each send
 * shows the freshLayout overlay and starts a TimeOutThread. A settingparam.alarm broadcast
 * carrying "0" saves the edited records and redraws. Any other reply, or seven silent seconds,
 * redraws from storage instead.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;

/**
 * 闹钟列表页面;
 */

public class AlarmListActivity extends BaseActvity {
    /**
     * Used as the log tag and also passed to AlarmPrefs.saveAlarm2 when the device confirms a
     * change.
     */
    private final String TAG = "AlarmListActivity";

    /**
     * One row per alarm slot. A row is visible only while AlarmPrefs reports that slot enabled. A
     * short tap opens the edit screen, and a long press offers deletion.
     */
    LinearLayout alarmLayout1, alarmLayout2, alarmLayout3;
    TextView alarmText1, alarmText2, alarmText3;
    /**
     * On each redraw every switch is set from the stored active state of its slot, and a tap sends
     * open or close for that slot.
     */
    Switch alarmSwitch1, alarmSwitch2, alarmSwitch3;
    Button addBt;
    LinearLayout deleteLayout;//删除闹钟按钮布局
    /**
     * Confirmation panel shown by a long press on a row. Tapping the panel itself hides it, while
     * tapping deleteLayout deletes the slot.
     */
    RelativeLayout deleteLy;//删除闹钟布局
    TextView deleteTimeTv;//删除闹钟时间
    /**
     * Progress overlay shown while a command waits for the device's reply. onKeyDown also checks
     * its visibility to decide whether the back key works.
     */
    RelativeLayout freshLayout;//圈圈

    /**
     * Filled from getRepeatText on every redraw.
     */
    TextView repeatText1, repeatText2, repeatText3;//重复

    /**
     * Store of the three alarm records. Every redraw reads from it, but the edited records are
     * written back only after the device confirms a change.
     */
    AlarmPrefs alarmSPManager;

    /**
     * Request codes for startActivityForResult; onActivityResult redraws the list when either
     * screen returns RESULT_OK.
     */
    private final int ALARM_ADD = 11;
    private final int ALARM_CHANGE = 12;

    /**
     * Set true right after a command is sent and false when the alarm reply broadcast arrives.
     */
    boolean show = false;
    /**
     * Handles the device's reply to an alarm command and requests to redraw the list. Both run on
     * the main thread, because the receiver is registered with registerReceiver and no handler.
     */
    private BroadcastReceiver alarmListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reply payload from the device; for the alarm-setting action the string "0" marks
            // success.
            final String Data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

            if (intent.getAction().equals("com.melrotro.android.vibyte.settingparam.alarm")) {
                show = false;
                // Clearing timeOutRun lets the running TimeOutThread leave its loop at its next
                // one-second wake-up, so no timeout error follows the reply.
                timeOutRun = false;
                if (Data.equals("0")) {
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(AlarmListActivity.this).showSuccess("操作成功！");

                    // The edited working copies are persisted only here, after the device accepted
                    // them; showAlarm then reloads the list from storage.
                    alarmSPManager.saveAlarm1(alarm1);
                    alarmSPManager.saveAlarm2(TAG, alarm2);
                    alarmSPManager.saveAlarm3(alarm3);
                    showAlarm("alarmListChangeReceiver -> 操作成功");
                } else {
                    // For any reply other than "0" nothing is saved, so the redraw below reloads
                    // the stored records and the switches return to their stored state.
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(5);
                    showAlarm("alarmListChangeReceiver -> 操作失败");
                }
            } else if (intent.getAction().equals("com.melrotro.android.vibyte.fresh.alarmlist")) {//刷新闹钟界面
                // A refresh request only redraws from storage and leaves the overlay and timeout
                // untouched.
                showAlarm("alarmListChangeReceiver -> 刷新界面");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmlist);
        showHeadBack();
        setHeadTitle("闹钟");

        alarmSPManager = AlarmPrefs.getInstance(this);
        // checkAlarms runs before showAlarm first reads the slots.
        alarmSPManager.checkAlarms();

        // Asks the device for its alarm list only when all three connection flags hold. Any
        // exception from the request is swallowed so the screen still opens.
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth() && NotificationAccessService.CAN_SEND_MESSAGE) {
            try {
                BleMessageManager.getInstance(SJJLApplication.application.getService()).getAlarmClock();
            } catch (Exception e) {
            }
        }

        // initViews must come before showAlarm, which writes into the views it looks up. showAlarm
        // also fills alarm1 to alarm3, which the switch and delete handlers edit.
        initViews();
        showAlarm("onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Arms the timeout flag; each TimeOutThread also sets it when constructed.
        timeOutRun = true;
        // The receiver is only registered between onStart and onStop, so replies that arrive while
        // the screen is stopped are not handled here.
        registerReceiver(alarmListChangeReceiver, intentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Clearing the flag ends any waiting timeout thread, and hiding the overlay keeps a
            // stale spinner from showing on return. Errors from unregisterReceiver are swallowed.
            timeOutRun = false;
            freshLayout.setVisibility(View.GONE);
            unregisterReceiver(alarmListChangeReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view and wires the add button, the tap and long-press handlers of each row,
     * and the three switches. The handlers read AlarmPrefs or the cached alarm1 to alarm3 at click
     * time, not when they are wired.
     */
    private void initViews() {
        freshLayout = (RelativeLayout) findViewById(R.id.fresh_progress_rlayout);
        // The empty click listener makes the overlay consume taps, so the rows and switches under
        // it can't be used while a command is pending.
        freshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        deleteLayout = (LinearLayout) findViewById(R.id.alarm_delete_layout);

        alarmLayout1 = (LinearLayout) findViewById(R.id.alarm_layout1);
        alarmLayout2 = (LinearLayout) findViewById(R.id.alarm_layout2);
        alarmLayout3 = (LinearLayout) findViewById(R.id.alarm_layout3);
        alarmText1 = (TextView) findViewById(R.id.alarm_time1);
        alarmText2 = (TextView) findViewById(R.id.alarm_time2);
        alarmText3 = (TextView) findViewById(R.id.alarm_time3);
        alarmSwitch1 = (Switch) findViewById(R.id.alarm_switch1);
        alarmSwitch2 = (Switch) findViewById(R.id.alarm_switch2);
        alarmSwitch3 = (Switch) findViewById(R.id.alarm_switch3);
        deleteLy = (RelativeLayout) findViewById(R.id.alarm_delete);
        deleteTimeTv = (TextView) findViewById(R.id.alarm_delete_time);
        repeatText1 = (TextView) findViewById(R.id.alarm1_repeat_text);
        repeatText2 = (TextView) findViewById(R.id.alarm2_repeat_text);
        repeatText3 = (TextView) findViewById(R.id.alarm3_repeat_text);

        addBt = (Button) findViewById(R.id.activity_alarm_add_bt);
        addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused only when all three slots are already enabled.
                if (alarmSPManager.isAlarm1Enabled() && alarmSPManager.isAlarm2Enabled() && alarmSPManager.isAlarm3Enabled()) {
                    Toast.makeText(AlarmListActivity.this, "最多可以设置3个闹钟", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(AlarmListActivity.this, AlarmAddActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, ALARM_ADD);
            }
        });

        // A long press builds a zero-padded HH:MM label (hour 7 and minute 5 give "07:05") and
        // shows the confirm panel. It also rebinds deleteLayout to delete slot 1, so the panel
        // always acts on the slot pressed last.
        alarmLayout1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlarmRecord alarmRecord = alarmSPManager.getAlarm1();
                String h = "";
                if (alarmRecord.getHour() < 10) {
                    h = "0" + alarmRecord.getHour();
                } else {
                    h = alarmRecord.getHour() + "";
                }
                String m = "";
                if (alarmRecord.getMinute() < 10) {
                    m = "0" + alarmRecord.getMinute();
                } else {
                    m = alarmRecord.getMinute() + "";
                }

                deleteTimeTv.setText(h + ":" + m);
                deleteLy.setVisibility(View.VISIBLE);

                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Error code 2 is shown when the link checks fail, and code 1 when the
                        // device is linked but CAN_SEND_MESSAGE is false. In both cases nothing is
                        // sent or changed.
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                            if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                freshLayout.setVisibility(View.VISIBLE);

                                // The timer is armed along with the command, so a missing reply
                                // still clears the overlay after seven seconds.
                                TimeOutThread timeOutThread = new TimeOutThread();
                                timeOutThread.start();

                                deleteAlarm(1);
                                show = true;
                            } else {
                                ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                            }
                        } else {
                            ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                        }
                        // The confirm panel closes whatever the outcome.
                        deleteLy.setVisibility(View.GONE);
                    }
                });
                deleteLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLy.setVisibility(View.GONE);
                    }
                });

                // Returning true consumes the long press, so the short-tap edit listener does not
                // fire as well.
                return true;
            }
        });
        // A short tap opens the edit screen for slot 1, identified by AlarmRecord.alarm1Name.
        alarmLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AlarmListActivity.this, AlarmChangeActivity.class);
                i.putExtra("alarmName", AlarmRecord.alarm1Name);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, ALARM_CHANGE);
            }
        });

        // Same flow as the slot 1 long press, bound to slot 2.
        alarmLayout2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlarmRecord alarmRecord = alarmSPManager.getAlarm2();
                String h = "";
                if (alarmRecord.getHour() < 10) {
                    h = "0" + alarmRecord.getHour();
                } else {
                    h = alarmRecord.getHour() + "";
                }
                String m = "";
                if (alarmRecord.getMinute() < 10) {
                    m = "0" + alarmRecord.getMinute();
                } else {
                    m = alarmRecord.getMinute() + "";
                }

                deleteTimeTv.setText(h + ":" + m);
                deleteLy.setVisibility(View.VISIBLE);

                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                            if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                freshLayout.setVisibility(View.VISIBLE);
                                // Here the command is sent before the timer starts. Both steps run
                                // on the main thread, so the reply broadcast can't be handled
                                // between them.
                                deleteAlarm(2);
                                TimeOutThread timeOutThread = new TimeOutThread();
                                timeOutThread.start();
                                show = true;
                            } else {
                                ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                            }
                        } else {
                            ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                        }
                        deleteLy.setVisibility(View.GONE);
                    }
                });
                deleteLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLy.setVisibility(View.GONE);
                    }
                });
                return true;
            }
        });

        alarmLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AlarmListActivity.this, AlarmChangeActivity.class);
                i.putExtra("alarmName", AlarmRecord.alarm2Name);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, ALARM_CHANGE);
            }
        });

        // Same flow as the slot 1 long press, bound to slot 3.
        alarmLayout3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlarmRecord alarmRecord = alarmSPManager.getAlarm3();
                String h = "";
                if (alarmRecord.getHour() < 10) {
                    h = "0" + alarmRecord.getHour();
                } else {
                    h = alarmRecord.getHour() + "";
                }
                String m = "";
                if (alarmRecord.getMinute() < 10) {
                    m = "0" + alarmRecord.getMinute();
                } else {
                    m = alarmRecord.getMinute() + "";
                }

                deleteTimeTv.setText(h + ":" + m);
                deleteLy.setVisibility(View.VISIBLE);

                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                            if (NotificationAccessService.CAN_SEND_MESSAGE) {
                                freshLayout.setVisibility(View.VISIBLE);

                                deleteAlarm(3);

                                TimeOutThread timeOutThread = new TimeOutThread();
                                timeOutThread.start();

                                show = true;
                            } else {
                                ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                            }
                        } else {
                            ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                        }
                        deleteLy.setVisibility(View.GONE);
                    }
                });
                deleteLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLy.setVisibility(View.GONE);
                    }
                });
                return true;
            }
        });
        alarmLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AlarmListActivity.this, AlarmChangeActivity.class);
                i.putExtra("alarmName", AlarmRecord.alarm3Name);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, ALARM_CHANGE);
            }
        });

        // By the time onClick runs, the switch has already flipped, so isChecked gives the state
        // the user asked for.
        alarmSwitch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                    if (NotificationAccessService.CAN_SEND_MESSAGE) {
                        freshLayout.setVisibility(View.VISIBLE);
                        TimeOutThread timeOutThread = new TimeOutThread();
                        timeOutThread.start();

                        show = true;
                        if (alarmSwitch1.isChecked()) {
                            openAlarm(1);
                        } else {
                            closeAlarm(1);
                        }
                    } else {
                        // Flipping back undoes the user's toggle when the command can't be sent,
                        // so the switch keeps showing the stored state.
                        alarmSwitch1.setChecked(!alarmSwitch1.isChecked());
                        ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                    }
                } else {
                    alarmSwitch1.setChecked(!alarmSwitch1.isChecked());
                    ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                }
            }
        });
        // Same handling as switch 1, for slot 2.
        alarmSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                    if (NotificationAccessService.CAN_SEND_MESSAGE) {
                        freshLayout.setVisibility(View.VISIBLE);
                        TimeOutThread timeOutThread = new TimeOutThread();
                        timeOutThread.start();

                        show = true;
                        if (alarmSwitch2.isChecked()) {
                            openAlarm(2);
                        } else {
                            closeAlarm(2);
                        }
                    } else {
                        alarmSwitch2.setChecked(!alarmSwitch2.isChecked());
                        ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                    }
                } else {
                    alarmSwitch2.setChecked(!alarmSwitch2.isChecked());
                    ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                }
            }
        });
        // Same handling as switch 1, for slot 3.
        alarmSwitch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
                    if (NotificationAccessService.CAN_SEND_MESSAGE) {
                        freshLayout.setVisibility(View.VISIBLE);
                        TimeOutThread timeOutThread = new TimeOutThread();
                        timeOutThread.start();

                        show = true;
                        if (alarmSwitch3.isChecked()) {
                            openAlarm(3);
                        } else {
                            closeAlarm(3);
                        }
                    } else {
                        alarmSwitch3.setChecked(!alarmSwitch3.isChecked());
                        ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(1);
                    }
                } else {
                    alarmSwitch3.setChecked(!alarmSwitch3.isChecked());
                    ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(2);
                }
            }
        });

    }

    /**
     * Working copies of the three slots, loaded by showAlarm. openAlarm, closeAlarm and
     * deleteAlarm edit them and send all three, and the success broadcast saves them. They are
     * null until showAlarm first runs.
     */
    AlarmRecord alarm1, alarm2, alarm3;

    /**
     * Reloads the three records. For each enabled slot it shows the row with its stored active
     * state, zero-padded time and repeat text; disabled slots are hidden.
     */
    private void showAlarm(String from) {
        Log.e(TAG, "------------------------> showAlarm() : from => " + from);

        alarm1 = alarmSPManager.getAlarm1();
        alarm2 = alarmSPManager.getAlarm2();
        alarm3 = alarmSPManager.getAlarm3();

        if (alarmSPManager.isAlarm1Enabled()) {
            alarmLayout1.setVisibility(View.VISIBLE);
            boolean isAlarm1Active = alarmSPManager.isAlarm1Active();
            Log.e(TAG, "显示闹钟1开关： " + isAlarm1Active);
            alarmSwitch1.setChecked(isAlarm1Active);

            // Pads single digits, so hour 9 and minute 0 display as "09:00".
            String alarm1Hour = "" + alarmSPManager.getAlarm1().getHour();
            if (alarmSPManager.getAlarm1().getHour() < 10) {
                alarm1Hour = "0" + alarmSPManager.getAlarm1().getHour();
            }
            String alarm1Minute = "" + alarmSPManager.getAlarm1().getMinute();
            if (alarmSPManager.getAlarm1().getMinute() < 10) {
                alarm1Minute = "0" + alarmSPManager.getAlarm1().getMinute();
            }
            alarmText1.setText(alarm1Hour + ":" + alarm1Minute);

            String repeatString = getRepeatText(alarmSPManager.getAlarm1());
            repeatText1.setText(repeatString);
        } else {
            alarmLayout1.setVisibility(View.GONE);
            Log.e("闹钟1", "null");
        }

        if (alarmSPManager.isAlarm2Enabled()) {
            alarmLayout2.setVisibility(View.VISIBLE);
            boolean isAlarm2Active = alarmSPManager.isAlarm2Active();
            Log.e(TAG, "显示闹钟2开关： " + isAlarm2Active);
            alarmSwitch2.setChecked(isAlarm2Active);

            String alarm2Hour = "" + alarmSPManager.getAlarm2().getHour();
            if (alarmSPManager.getAlarm2().getHour() < 10) {
                alarm2Hour = "0" + alarmSPManager.getAlarm2().getHour();
            }
            String alarm2Minute = "" + alarmSPManager.getAlarm2().getMinute();
            if (alarmSPManager.getAlarm2().getMinute() < 10) {
                alarm2Minute = "0" + alarmSPManager.getAlarm2().getMinute();
            }
            alarmText2.setText(alarm2Hour + ":" + alarm2Minute);

            String repeatString = getRepeatText(alarmSPManager.getAlarm2());
            repeatText2.setText(repeatString);
        } else {
            alarmLayout2.setVisibility(View.GONE);
            Log.e("闹钟2", "null");
        }

        if (alarmSPManager.isAlarm3Enabled()) {
            alarmLayout3.setVisibility(View.VISIBLE);
            alarmSwitch3.setChecked(alarmSPManager.isAlarm3Active());

            String alarm3Hour = "" + alarmSPManager.getAlarm3().getHour();
            if (alarmSPManager.getAlarm3().getHour() < 10) {
                alarm3Hour = "0" + alarmSPManager.getAlarm3().getHour();
            }
            String alarm3Minute = "" + alarmSPManager.getAlarm3().getMinute();
            if (alarmSPManager.getAlarm3().getMinute() < 10) {
                alarm3Minute = "0" + alarmSPManager.getAlarm3().getMinute();
            }
            alarmText3.setText(alarm3Hour + ":" + alarm3Minute);

            String repeatString = getRepeatText(alarmSPManager.getAlarm3());
            repeatText3.setText(repeatString);
        } else {
            alarmLayout3.setVisibility(View.GONE);
            Log.e("闹钟3", "null");
        }
    }

    /**
     * Turns the day bits of a record into the label under its time: one day or "today" for a
     * one-shot alarm, and a comma-joined day list for a repeating one.
     */
    private String getRepeatText(AlarmRecord alarmRecord) {
        String result = "";

        // The id field carries the day bits. toBitStrings yields eight "0"/"1" strings, which this
        // code reads with index 7 as the repeat flag and indices 0 to 6 as Monday through Sunday.
        String[] bitRepeat = AlarmRecord.toBitStrings((byte) alarmRecord.getId());

        Log.e(TAG, "getRepeatText -> " + bitRepeat[0] + " " + bitRepeat[1] + " " + bitRepeat[2] + " " + bitRepeat[3] + " " + bitRepeat[4] + " " + bitRepeat[5] + " " + bitRepeat[6] + " " + bitRepeat[7]);

        // A flag of "0" is a one-shot alarm. Each later set day overwrites result, so only the
        // last set day from Monday to Sunday is named, numbered 1 to 7.
        if (bitRepeat[7].equals("0")) {
            int whichOneChecked = 0;
            if (bitRepeat[0].equals("1")) {
                result = "周一";
                whichOneChecked = 1;
            }
            if (bitRepeat[1].equals("1")) {
                result = "周二";
                whichOneChecked = 2;
            }
            if (bitRepeat[2].equals("1")) {
                result = "周三";
                whichOneChecked = 3;
            }
            if (bitRepeat[3].equals("1")) {
                result = "周四";
                whichOneChecked = 4;
            }
            if (bitRepeat[4].equals("1")) {
                result = "周五";
                whichOneChecked = 5;
            }
            if (bitRepeat[5].equals("1")) {
                result = "周六";
                whichOneChecked = 6;
            }
            if (bitRepeat[6].equals("1")) {
                result = "周天";
                whichOneChecked = 7;
            }

            // If that number equals TimeUtils.getTodayWeekday(), the label becomes "today"
            // instead. With no day bit set, whichOneChecked stays 0.
            if (whichOneChecked == TimeUtils.getTodayWeekday()) {
                result = "今天";
            }
        } else {
            // A repeating alarm lists every set day, Monday first, joined by commas. For example,
            // indices 0, 2 and 4 give "周一,周三,周五". isFirstOne keeps a comma off the front.
            boolean isFirstOne = true;
            if (bitRepeat[0].equals("1")) {
                result = "" + "周一";
                isFirstOne = false;
            }
            if (bitRepeat[1].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周二";
                } else {
                    result = result + "周二";
                }
                isFirstOne = false;
            }
            if (bitRepeat[2].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周三";
                } else {
                    result = result + "周三";
                }
                isFirstOne = false;
            }
            if (bitRepeat[3].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周四";
                } else {
                    result = result + "周四";
                }
                isFirstOne = false;
            }
            if (bitRepeat[4].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周五";
                } else {
                    result = result + "周五";
                }
                isFirstOne = false;
            }
            if (bitRepeat[5].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周六";
                } else {
                    result = result + "周六";
                }
                isFirstOne = false;
            }
            if (bitRepeat[6].equals("1")) {
                if (!isFirstOne) {
                    result = result + "," + "周天";
                } else {
                    result = result + "周天";
                }
            }
        }

        Log.e(TAG, "getRepeatText -> " + result);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Redraws only when the add or edit screen returns RESULT_OK; any other result leaves the
        // list as it was.
        if (requestCode == ALARM_ADD) {
            if (resultCode == RESULT_OK) {
                showAlarm("onActivityResult - 闹钟添加 - 成功");
                Log.e("闹钟添加", "成功");
            }
        }
        if (requestCode == ALARM_CHANGE) {
            if (resultCode == RESULT_OK) {
                showAlarm("onActivityResult - 闹钟修改 - 成功");
                Log.e("闹钟修改", "成功");
            }
        }
    }

    /**
     * Zeroes the id, time and open flag of the chosen slot in the working copy, then sends all
     * three slots. Storage changes only when the success broadcast arrives. A value outside 1 to 3
     * resends the slots unchanged.
     */
    private void deleteAlarm(int alarm) {
        Log.e(TAG, "openAlarm" + alarm);

        if (alarm == 1) {
            alarm1.setId(0);
            alarm1.setHour(0);
            alarm1.setMinute(0);
            alarm1.setOpen(0);
        } else if (alarm == 2) {
            alarm2.setId(0);
            alarm2.setHour(0);
            alarm2.setMinute(0);
            alarm2.setOpen(0);
        } else if (alarm == 3) {
            alarm3.setId(0);
            alarm3.setHour(0);
            alarm3.setMinute(0);
            alarm3.setOpen(0);
        }

        // Every command carries the open flag, id, hour and minute of all three slots, in slot
        // order.
        BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService()).sendAlarmClocks(alarm1.getOpen(),
                alarm1.getId(),
                alarm1.getHour(),
                alarm1.getMinute(),

                alarm2.getOpen(),
                alarm2.getId(),
                alarm2.getHour(),
                alarm2.getMinute(),

                alarm3.getOpen(),
                alarm3.getId(),
                alarm3.getHour(),
                alarm3.getMinute());
    }

    /**
     * Marks the chosen slot open before sending all three slots. A one-shot alarm whose time has
     * already passed today is moved to tomorrow's day bit first.
     */
    private void openAlarm(int alarm) {
        byte sunday, monday, tuesday, wednesday, thursday, friday, saturday, reserved;
        // All day bits start cleared, so a rescheduled one-shot alarm ends up with exactly one day
        // set.
        reserved = 0;
        sunday = 0;
        monday = 0;
        tuesday = 0;
        wednesday = 0;
        thursday = 0;
        friday = 0;
        saturday = 0;

        Log.e(TAG, "openAlarm" + alarm);

        if (alarm == 1) {
            alarm1.setOpen(1);

            String[] bitRepeat = AlarmRecord.toBitStrings((byte) alarm1.getId());

            // todayOrNot is true for a repeating alarm (index 7 not "0") and false for a one-shot
            // alarm.
            boolean todayOrNot = !bitRepeat[7].equals("0");
            boolean isAfter;
            // isAfter is false when the alarm time is at or before now. With now at 08:30, both
            // 08:30 and 08:15 count as passed.
            if (alarm1.getHour() < TimeUtils.getCurrentHour())
                isAfter = false;
            else if (alarm1.getHour() == TimeUtils.getCurrentHour() && alarm1.getMinute() <= TimeUtils.getCurrentMinute())
                isAfter = false;
            else
                isAfter = true;

            // 单次闹钟的时间已过，改为明天
            if (todayOrNot == false && isAfter == false) {
                // Adding 1 to getTodayWeekday() picks tomorrow in the Monday=1 to Sunday=7
                // numbering these cases use, with 8 wrapping to Monday. For example, today 3 gives
                // case 4 and sets only thursday.
                switch (TimeUtils.getTodayWeekday() + 1) {
                    case 2:
                        tuesday = 1;
                        break;
                    case 3:
                        wednesday = 1;
                        break;
                    case 4:
                        thursday = 1;
                        break;
                    case 5:
                        friday = 1;
                        break;
                    case 6:
                        saturday = 1;
                        break;
                    case 7:
                        sunday = 1;
                        break;
                    case 8:
                        monday = 1;
                        break;
                }

                // The packed value replaces the old day bits, with reserved packed as 0.
                int id = (int) AlarmRecord.packBits(reserved, sunday, saturday, friday, thursday, wednesday, tuesday, monday);
                alarm1.setId(id);
                Log.e("打开闹钟", "明天" + alarm);
            }
        } else if (alarm == 2) {
            alarm2.setOpen(1);

            // Same rescheduling as slot 1.
            String[] bitRepeat = AlarmRecord.toBitStrings((byte) alarm2.getId());

            boolean todayOrNot = !bitRepeat[7].equals("0");
            boolean isAfter;
            if (alarm2.getHour() < TimeUtils.getCurrentHour())
                isAfter = false;
            else if (alarm2.getHour() == TimeUtils.getCurrentHour() && alarm2.getMinute() <= TimeUtils.getCurrentMinute())
                isAfter = false;
            else
                isAfter = true;

            if (todayOrNot == false && isAfter == false) {
                switch (TimeUtils.getTodayWeekday() + 1) {
                    case 2:
                        tuesday = 1;
                        break;
                    case 3:
                        wednesday = 1;
                        break;
                    case 4:
                        thursday = 1;
                        break;
                    case 5:
                        friday = 1;
                        break;
                    case 6:
                        saturday = 1;
                        break;
                    case 7:
                        sunday = 1;
                        break;
                    case 8:
                        monday = 1;
                        break;
                }

                int id = (int) AlarmRecord.packBits(reserved, sunday, saturday, friday, thursday, wednesday, tuesday, monday);
                alarm2.setId(id);
                Log.e("打开闹钟", "明天" + alarm);
            }
        } else if (alarm == 3) {
            alarm3.setOpen(1);

            // Same rescheduling as slot 1.
            String[] bitRepeat = AlarmRecord.toBitStrings((byte) alarm3.getId());

            boolean todayOrNot = !bitRepeat[7].equals("0");
            boolean isAfter;
            if (alarm3.getHour() < TimeUtils.getCurrentHour())
                isAfter = false;
            else if (alarm3.getHour() == TimeUtils.getCurrentHour() && alarm3.getMinute() <= TimeUtils.getCurrentMinute())
                isAfter = false;
            else
                isAfter = true;

            if (todayOrNot == false && isAfter == false) {
                switch (TimeUtils.getTodayWeekday() + 1) {
                    case 2:
                        tuesday = 1;
                        break;
                    case 3:
                        wednesday = 1;
                        break;
                    case 4:
                        thursday = 1;
                        break;
                    case 5:
                        friday = 1;
                        break;
                    case 6:
                        saturday = 1;
                        break;
                    case 7:
                        sunday = 1;
                        break;
                    case 8:
                        monday = 1;
                        break;
                }

                int id = (int) AlarmRecord.packBits(reserved, sunday, saturday, friday, thursday, wednesday, tuesday, monday);
                alarm3.setId(id);
                Log.e("打开闹钟", "明天" + alarm);
            }
        }

        BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService()).sendAlarmClocks(alarm1.getOpen(),
                alarm1.getId(),
                alarm1.getHour(),
                alarm1.getMinute(),

                alarm2.getOpen(),
                alarm2.getId(),
                alarm2.getHour(),
                alarm2.getMinute(),

                alarm3.getOpen(),
                alarm3.getId(),
                alarm3.getHour(),
                alarm3.getMinute());
    }

    /**
     * Clears only the chosen slot's open flag and keeps its days and time, so switching it back on
     * sends the same schedule.
     */
    private void closeAlarm(int alarm) {
        if (alarm == 1) {
            alarm1.setOpen(0);
        }
        if (alarm == 2) {
            alarm2.setOpen(0);
        }
        if (alarm == 3) {
            alarm3.setOpen(0);
        }
        BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService()).sendAlarmClocks(alarm1.getOpen(),
                alarm1.getId(),
                alarm1.getHour(),
                alarm1.getMinute(),

                alarm2.getOpen(),
                alarm2.getId(),
                alarm2.getHour(),
                alarm2.getMinute(),

                alarm3.getOpen(),
                alarm3.getId(),
                alarm3.getHour(),
                alarm3.getMinute());
    }

    /**
     * Matches the two actions that alarmListChangeReceiver handles.
     */
    private static IntentFilter intentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.settingparam.alarm");
        intentFilter.addAction("com.melrotro.android.vibyte.fresh.alarmlist");

        return intentFilter;
    }

    /**
     * Shared between the main thread and TimeOutThread. True keeps a waiting thread alive, while
     * false (set by a reply or onStop) lets it quit without reporting a timeout.
     */
    private boolean timeOutRun = false;

    /**
     * Waits for a device reply and posts a timeout message to timeOutHandler if none clears
     * timeOutRun within seven seconds.
     */
    private class TimeOutThread extends Thread {
        public long startTime;

        public TimeOutThread() {
            startTime = System.currentTimeMillis();
            // Setting the flag here re-arms it even after an earlier reply cleared it.
            timeOutRun = true;
        }

        @Override
        public void run() {
            // The clock restarts when the thread actually begins running.
            startTime = System.currentTimeMillis();
            while (timeOutRun) {
                long nowTime = System.currentTimeMillis();
                // Sleeps in one-second steps, so a cleared flag is noticed within about a second,
                // and the timeout fires once seven seconds have passed.
                if (nowTime - startTime < 7 * 1000) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                } else {
                    Message message = new Message();
                    message.what = 1;
                    // View work is handed to timeOutHandler, because this background thread can't
                    // touch views.
                    timeOutHandler.sendMessage(message);
                    break;
                }
            }
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and can update views.
     */
    Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    // On a timeout it hides the overlay, shows error code 6 and reloads from
                    // storage, which also reverts a toggled switch.
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(AlarmListActivity.this).showErrorByCode(6);
                    showAlarm("timeOutHandler -> 超时");
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a command is pending, the back key returns false without calling super, so the
            // default back handling is skipped until the reply or the timeout.
            if (freshLayout.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
