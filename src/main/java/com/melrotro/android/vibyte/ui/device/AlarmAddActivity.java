/*
 * Lets the user pick an hour, a minute and repeat days for a new alarm, packs them into an
 * AlarmRecord and sends it to the connected device, then waits for the device's reply. Two wheel
 * listeners fill the hour and minute strings, and the checkbox listeners set reapeatMode and the
 * seven day flags. The save button shows a loading overlay, starts a TimeoutThread and calls
 * saveAlarm. saveAlarm puts the new record into the first slot that is not enabled and sends all
 * three slots through BleMessageManager. A broadcast, registered only between onStart and onStop,
 * reports the result: on "0" all slots are written to AlarmPrefs and the activity finishes with
 * RESULT_OK, otherwise, or after seven seconds, the overlay hides and an error shows.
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

public class AlarmAddActivity extends BaseActvity{
    private final String TAG = "AlarmAddActivity";

    RelativeLayout freshLayout;
    LoopView loopHour;
    LoopView loopMinute;
    Button saveBt;
    BleMessageManager messageManager;

    /**
     * cbRepeat checked means the alarm does not repeat; cb1 to cb7 each mirror one dayFlag field
     * of the same number.
     */
    CheckBox cbRepeat,cb1,cb2,cb3,cb4,cb5,cb6,cb7;

    /**
     * Hold the text of the last selected wheel items and keep these defaults until a wheel fires
     * its listener; saveAlarm strips every non-digit, so "10时" becomes 10.
     */
    String hour = "10时";
    String minute = "10分";
    /**
     * alarm is the record being built; alarm1 to alarm3 are the three stored slots loaded in
     * onCreate, and saveAlarm points one of them at alarm before sending.
     */
    AlarmRecord alarm,alarm1,alarm2,alarm3;
    AlarmPrefs alarmSPManager;
    /**
     * 0 means the alarm does not repeat, 1 means it repeats on the flagged days; only the cbRepeat
     * listener changes it after start.
     */
    byte reapeatMode = 0;
    /**
     * Each flag is 0 or 1. saveAlarm overwrites them for a non-repeating alarm, and
     * restoreDayFlags then resets them from the checkboxes.
     */
    byte dayFlag7 = 0, dayFlag6 = 0, dayFlag5 = 0, dayFlag4 = 0, dayFlag3 = 0, dayFlag2 = 0, dayFlag1 = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmadd);
        showHeadBack();
        setHeadTitle("添加闹钟");
        alarmSPManager = AlarmPrefs.getInstance(this);
        alarm = new AlarmRecord();
        alarm.setOpen(1);
        alarm1 = alarmSPManager.getAlarm1();
        alarm2 = alarmSPManager.getAlarm2();
        alarm3 = alarmSPManager.getAlarm3();
        // When the application has no service, messageManager stays null and saveAlarm sends
        // nothing, so only the timeout ends the wait.
        if(((SJJLApplication) getApplication()).getService()!=null)
            messageManager = BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService());

        initUI();
        setClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // timeOutRun is cleared in onStop, which ends any running TimeoutThread loop; it is set
        // true again here.
        timeOutRun = true;
        // The receiver is only registered while the activity is started, so a device reply that
        // arrives after onStop is not handled here.
        registerReceiver(alarmAddBroadcastReceiver,intentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; the catch only logs it.
        try{
            timeOutRun = false;
            Log.e(TAG,"注销广播");
            unregisterReceiver(alarmAddBroadcastReceiver);
        }catch(Exception e){
            Log.e(TAG,"注销广播失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initUI(){
        freshLayout = (RelativeLayout)findViewById(R.id.fresh_progress_rlayout);
        // The empty listener consumes taps on the loading overlay, so views under it cannot be
        // used while a save is pending.
        freshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        loopHour = (LoopView)findViewById(R.id.alarm_hour);
        loopMinute = (LoopView)findViewById(R.id.alarm_minute);

        //set text size
        loopHour.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));
        loopMinute.setTextSize(this.getResources().getDimension(R.dimen.loop_text_size));

        loopHour.setItems(PickerData.getHourOptions());
        loopMinute.setItems(PickerData.getMinuteOptions());

        // Both wheels are marked selected before their start positions are set.
        loopHour.setSelected(true);
        loopMinute.setSelected(true);

        //set initposition
        loopHour.setInitPosition(10);
        loopMinute.setInitPosition(10);

        cbRepeat = (CheckBox)findViewById(R.id.alarm_check_never);
        cb1 = (CheckBox)findViewById(R.id.alarm_box_1);
        cb2 = (CheckBox)findViewById(R.id.alarm_box_2);
        cb3 = (CheckBox)findViewById(R.id.alarm_box_3);
        cb4 = (CheckBox)findViewById(R.id.alarm_box_4);
        cb5 = (CheckBox)findViewById(R.id.alarm_box_5);
        cb6 = (CheckBox)findViewById(R.id.alarm_box_6);
        cb7 = (CheckBox)findViewById(R.id.alarm_box_0);

        saveBt = (Button)findViewById(R.id.alarm_save);
    }

    private void setClick(){
        cbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "no repeat" clears and disables every day box; unchecking only enables
                // them, so the user must then check at least one day.
                if(isChecked){//不重复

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
                }
                else{//非不重复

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
        });

        // Each day box listener copies its checked state into the flag of the same number; cb7
        // feeds dayFlag7.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag1 = 1;
                }else{
                    dayFlag1 = 0;
                }
            }
        });


        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag2 = 1;
                }else{
                    dayFlag2 = 0;
                }
            }
        });



        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag3 = 1;
                }else{
                    dayFlag3 = 0;
                }
            }
        });


        cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag4 = 1;
                }else{
                    dayFlag4 = 0;
                }
            }
        });


        cb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag5 = 1;
                }else{
                    dayFlag5 = 0;
                }
            }
        });


        cb6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag6 = 1;
                }else{
                    dayFlag6 = 0;
                }
            }
        });


        cb7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dayFlag7 = 1;
                }else{
                    dayFlag7 = 0;
                }
            }
        });

        loopHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index refers to the same list passed to setItems, so the stored text matches
                // the item shown.
                hour = PickerData.getHourOptions().get(index);
                Log.e(TAG,"loopHour = "+hour);
            }
        });
        loopMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute = PickerData.getMinuteOptions().get(index);
                Log.e(TAG,"loopMinute = "+minute);
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both the static connect flag and the service's own check must report a
                // connection; CAN_SEND_MESSAGE then chooses between sending and error code 1, and
                // no connection gives error code 2.
                if(NotificationAccessService.BLUTOOTH_CONNECT_STATUS&&SJJLApplication.application.getService().hasConnectBluetooth()){//蓝牙已连接
                    if(NotificationAccessService.CAN_SEND_MESSAGE){
                        //显示加载框
                        freshLayout.setVisibility(View.VISIBLE);
                        // The thread is stored before saveAlarm runs, because saveAlarm's early
                        // exits set timeoutThread to null, which ends the thread's loop through
                        // its timeoutThread == this check.
                        timeoutThread = new TimeoutThread();
                        timeoutThread.start();
                        saveAlarm();
                    }else{
                        ToastUtil.getInstance(AlarmAddActivity.this).showErrorByCode(1);
                    }
                }else{
                    ToastUtil.getInstance(AlarmAddActivity.this).showErrorByCode(2);
                }
            }
        });
    }


    /**
     * save the alarm and inform the hardware
     */
    private void saveAlarm(){
        //重复模式下至少选择一天
        if(reapeatMode == 1&& dayFlag1 == 0&& dayFlag2 == 0&& dayFlag3 == 0&& dayFlag4 == 0&& dayFlag5 == 0&& dayFlag6 == 0&& dayFlag7 == 0){
            // Repeat mode with no day flagged stops the wait and asks the user to choose a repeat
            // pattern; nothing is sent.
            timeoutThread = null;
            freshLayout.setVisibility(View.GONE);
            Toast.makeText(AlarmAddActivity.this,"选择重复方式",Toast.LENGTH_LONG).show();
        }else{
            Log.e("reapeatMode","="+reapeatMode);
            Log.e("b1","="+dayFlag1);
            Log.e("b2","="+dayFlag2);
            Log.e("b3","="+dayFlag3);
            Log.e("b4","="+dayFlag4);
            Log.e("b5","="+dayFlag5);
            Log.e("b6","="+dayFlag6);
            Log.e("b7","="+dayFlag7);
            if(hour == null){
                Log.e("闹钟 add error","hour == null");
            }else
            if(minute == null){
                Log.e("闹钟 add erro","minute == null");
            }else{
                Log.e("今天是星期",TimeUtils.getTodayWeekday()+"");
                // A non-repeating alarm first flags today's weekday; a value outside 1 to 7
                // matches no case and leaves the flags as they are.
                if(reapeatMode == 0){
                    switch (TimeUtils.getTodayWeekday()){
                        case 1:
                            dayFlag1 = 1;
                            break;
                        case 2:
                            dayFlag2 = 1;
                            break;
                        case 3:
                            dayFlag3 = 1;
                            break;
                        case 4:
                            dayFlag4 = 1;
                            break;
                        case 5:
                            dayFlag5 = 1;
                            break;
                        case 6:
                            dayFlag6 = 1;
                            break;
                        case 7:
                            dayFlag7 = 1;
                            break;
                    }
                }
                    // replaceAll("\\D", "") keeps only digits, so "07分" gives 7; text without
                    // digits makes parseInt throw NumberFormatException.
                    int hourInt = Integer.parseInt(hour.replaceAll("\\D", ""));
                    int minuteInt = Integer.parseInt(minute.replaceAll("\\D", ""));
                    if(reapeatMode == 0){
                        // If the current hour is already past the chosen hour, all flags are
                        // cleared and only the next weekday is flagged, with 7 wrapping to 1.
                        // Example: weekday 3 at 15:00 with 09:00 chosen leaves only dayFlag4 set.
                        if(TimeUtils.getCurrentHour()>hourInt){//明天的
                            dayFlag1 = dayFlag2 = dayFlag3 = dayFlag4 = dayFlag5 = dayFlag6 = dayFlag7 = 0;
                            switch (TimeUtils.getTodayWeekday()){
                                case 1:
                                    dayFlag2 = 1;
                                    break;
                                case 2:
                                    dayFlag3 = 1;
                                    break;
                                case 3:
                                    dayFlag4 = 1;
                                    break;
                                case 4:
                                    dayFlag5 = 1;
                                    break;
                                case 5:
                                    dayFlag6 = 1;
                                    break;
                                case 6:
                                    dayFlag7= 1;
                                    break;
                                case 7:
                                    dayFlag1 = 1;
                                    break;
                            }
                            // The arguments run from reapeatMode, then dayFlag7 down to dayFlag1;
                            // the packed value cast to int becomes the alarm id.
                            alarm.setId((int)AlarmRecord.packBits(reapeatMode,dayFlag7,dayFlag6,dayFlag5,dayFlag4,dayFlag3,dayFlag2,dayFlag1));
                            Log.e("添加闹钟","明天1  星期"+(TimeUtils.getTodayWeekday()+1));
                        }else if(TimeUtils.getCurrentHour() == hourInt && TimeUtils.getCurrentMinute()>=minuteInt){//今天的时间已过
                            dayFlag1 = dayFlag2 = dayFlag3 = dayFlag4 = dayFlag5 = dayFlag6 = dayFlag7 = 0;
                            switch (TimeUtils.getTodayWeekday()){
                                case 1:
                                    dayFlag2 = 1;
                                    break;
                                case 2:
                                    dayFlag3 = 1;
                                    break;
                                case 3:
                                    dayFlag4 = 1;
                                    break;
                                case 4:
                                    dayFlag5 = 1;
                                    break;
                                case 5:
                                    dayFlag6 = 1;
                                    break;
                                case 6:
                                    dayFlag7= 1;
                                    break;
                                case 7:
                                    dayFlag1 = 1;
                                    break;
                            }
                            alarm.setId((int)AlarmRecord.packBits(reapeatMode,dayFlag7,dayFlag6,dayFlag5,dayFlag4,dayFlag3,dayFlag2,dayFlag1));
                            Log.e("添加闹钟","明天    <?>  星期"+(TimeUtils.getTodayWeekday()+1));
                        }else{
                            // The chosen time is still ahead today, so the flag set by the first
                            // switch for today's weekday is kept.
                            alarm.setId((int)AlarmRecord.packBits(reapeatMode,dayFlag7,dayFlag6,dayFlag5,dayFlag4,dayFlag3,dayFlag2,dayFlag1));
                            Log.e("添加闹钟","今天1");
                        }
                    }else{
                        // In repeat mode the id is packed straight from the checkbox flags.
                        alarm.setId((int)AlarmRecord.packBits(reapeatMode,dayFlag7,dayFlag6,dayFlag5,dayFlag4,dayFlag3,dayFlag2,dayFlag1));
                    }
                alarm.setHour(hourInt);
                alarm.setMinute(minuteInt);
                alarm.setOpen(1);
                // The id is already packed, so the flags are reset from the checkboxes; this stops
                // a weekday chosen for a non-repeating alarm from carrying into the next save.
                restoreDayFlags();

                // The new alarm goes into the first slot whose enabled check is false; when all
                // three are enabled the wait is cancelled with a limit message and nothing is
                // sent.
                if(alarmSPManager.isAlarm1Enabled()){

                    if(alarmSPManager.isAlarm2Enabled()){

                        if(alarmSPManager.isAlarm3Enabled()){
                            timeoutThread = null;
                            freshLayout.setVisibility(View.GONE);
                            Toast.makeText(AlarmAddActivity.this,"闹钟数量已达上限",Toast.LENGTH_LONG).show();
                            return;
                        }else{
                            alarm3 = alarm;
                        }

                    }else{
                        alarm2 = alarm;
                    }
                }else{
                    alarm1 = alarm;
                }

                // All three slots go out in one call as open, id, hour and minute each; the result
                // comes back through alarmAddBroadcastReceiver.
                if(messageManager!=null)
                    messageManager.sendAlarmClocks(alarm1.getOpen(),alarm1.getId(),alarm1.getHour(),alarm1.getMinute(),
                            alarm2.getOpen(),alarm2.getId(),alarm2.getHour(),alarm2.getMinute(),
                            alarm3.getOpen(),alarm3.getId(),alarm3.getHour(),alarm3.getMinute());

            }
        }
    }

    /**
     * Sets each day flag to 1 if its checkbox is checked and 0 otherwise.
     */
    private void restoreDayFlags(){
        dayFlag1 = (byte)(cb1.isChecked()?1:0);
        dayFlag2 = (byte)(cb2.isChecked()?1:0);
        dayFlag3 = (byte)(cb3.isChecked()?1:0);
        dayFlag4 = (byte)(cb4.isChecked()?1:0);
        dayFlag5 = (byte)(cb5.isChecked()?1:0);
        dayFlag6 = (byte)(cb6.isChecked()?1:0);
        dayFlag7 = (byte)(cb7.isChecked()?1:0);
    }

    /**
     * time out process
     */
    boolean timeOutRun;
    /**
     * volatile so the background loop sees the main thread replace or null this field.
     */
    volatile TimeoutThread timeoutThread;
    /**
     * The handler is created during activity construction, so it is bound to the main looper and
     * its view changes run on the UI thread.
     */
    Handler timeOutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                // What value 1 is only sent by TimeoutThread; it hides the overlay and shows error
                // code 6.
                if(msg.what == 1){
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(AlarmAddActivity.this).showErrorByCode(6);
                }
            }catch (Exception e){
            }
        }
    };

    //time out
    private class TimeoutThread extends Thread{
        /**
         * startTime is set again in run, so the seven-second window counts from start rather than
         * from construction.
         */
        public long startTime = System.currentTimeMillis();
        public void run(){
            startTime = System.currentTimeMillis();
            timeOutRun = true;
            // Polls once a second while timeOutRun is true and this thread is still the current
            // one. Example: started at t=0, the check near t=7 s finds at least 7000 ms gone,
            // posts what 1 once and exits.
            while(timeOutRun && timeoutThread == this){
                if(System.currentTimeMillis()-startTime<7*1000){
                    try{
                        Thread.sleep(1000);
                    }catch(Exception e){
                    }
                }else{//超时
                    Message msg = new Message();
                    msg.what = 1;
                    timeOutHandler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * An extra value of "0" means the device accepted the alarms; any other value counts as
     * failure and shows error code 5.
     */
    private BroadcastReceiver alarmAddBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            if(data.equals("0")){//保存闹钟 success
                // Clearing timeOutRun stops the timeout thread. The slots are written to
                // AlarmPrefs only here, after the device confirms, so a failed or timed-out save
                // leaves the stored alarms unchanged.
                timeOutRun = false;
                freshLayout.setVisibility(View.GONE);
                alarmSPManager.saveAlarm1(alarm1);
                alarmSPManager.saveAlarm2(TAG,alarm2);
                alarmSPManager.saveAlarm3(alarm3);
                ToastUtil.getInstance(AlarmAddActivity.this).showSuccess("闹钟添加成功！");
                AlarmAddActivity.this.setResult(RESULT_OK);
                finish();
            }else//fail message
            {
                timeoutThread = null;
                freshLayout.setVisibility(View.GONE);
                ToastUtil.getInstance(AlarmAddActivity.this).showErrorByCode(5);
            }
        }
    };



    /**
     * @return the intentfilter used as parameter of function 'registerReceiver'
     */
    private static IntentFilter intentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        // Only this one action is matched, so the receiver sees only the alarm-setting replies.
        intentFilter.addAction("com.melrotro.android.vibyte.settingparam.alarm");
        return intentFilter;
    }


    //禁止手动取消等待框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible the back key returns false without calling super, so the
        // default back handling does not run and the user cannot leave during the wait.
        if (keyCode == KeyEvent.KEYCODE_BACK && (freshLayout.getVisibility() == View.VISIBLE))//显示对话框取消
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }
}
