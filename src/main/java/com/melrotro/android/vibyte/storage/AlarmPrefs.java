/*
 * Persists three smart-alarm slots, each in its own SharedPreferences file, plus a snapshot of the
 * alarm set last sent (a MeasureRecord) in a fourth file. Each slot holds a day/repeat bit pattern
 * stored as the id, an hour, a minute and an on/off flag. The constructor seeds any slot that
 * lacks an on/off key with zeros. checkAlarms reads the slots back and, for each one-shot alarm
 * whose day or time has gone by, sets the on/off flag to 0 and saves the slot again. Every save
 * wipes its file before writing, so a file holds only the keys of its last save.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.MeasureRecord;
import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.Calendar;

/**
 * SharedPreferences manager for Smart Alarm
 */
public class AlarmPrefs {

    /**
     * Set by getInstance. checkAlarms works through this shared field rather than through this;
     * they are the same object, because the private constructor leaves getInstance as the only way
     * to create one.
     */
    private static AlarmPrefs instance = null;
    Context context;
    final String tag = "AlarmSPManager";
    /**
     * Name of the preferences file for the last-sent snapshot; the ten keys below are entries
     * inside that file.
     */
    final String currAlarmKey = "alarmspmanager_curr_send_alarm";
    final String currAlarmIsSendKey = "alarmspmanager_curr_send_alarm_is_send";
    final String currAlarmType1Key = "alarmspmanager_curr_send_alarm_type1";
    final String currAlarmHour1Key = "alarmspmanager_curr_send_alarm_hour1";
    final String currAlarmMinute1Key = "alarmspmanager_curr_send_alarm_minute1";
    final String currAlarmType2Key = "alarmspmanager_curr_send_alarm_type2";
    final String currAlarmHour2Key = "alarmspmanager_curr_send_alarm_hour2";
    final String currAlarmMinute2Key = "alarmspmanager_curr_send_alarm_minute2";
    final String currAlarmType3Key = "alarmspmanager_curr_send_alarm_type3";
    final String currAlarmHour3Key = "alarmspmanager_curr_send_alarm_hour3";
    final String currAlarmMinute3Key = "alarmspmanager_curr_send_alarm_minute3";

    /**
     * initDefaults runs here, once, on the first getInstance call in the process.
     */
    private AlarmPrefs(Context context) {
        this.context = context;
        initDefaults();
    }

    /**
     * Not synchronized. The first Context passed is kept, and later arguments are ignored.
     */
    public static AlarmPrefs getInstance(Context context) {
        if(instance==null)
            instance = new AlarmPrefs(context);
        return instance;
    }

    /**
     * Empties all three slot files but leaves the last-sent snapshot untouched. Afterwards the
     * getAlarmN methods return all zeros from their getInt defaults, and initDefaults does not
     * refill the files, because it only runs when the instance is first built.
     */
    public void clearAllAlarms() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Builds a new AlarmRecord from slot 1. A missing key reads as 0, so an empty file gives id 0
     * at 00:00, switched off.
     */
    public  AlarmRecord getAlarm1() {
        AlarmRecord alarm = new AlarmRecord();
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        alarm.setId(sharedPreferences.getInt(AlarmRecord.type1Column,0));
        alarm.setHour(sharedPreferences.getInt(AlarmRecord.hour1Column,0));
        alarm.setMinute(sharedPreferences.getInt(AlarmRecord.minute1Column,0));
        // The on/off value is stored as an int: 0 is off, and any other value counts as on for
        // isAlarm1Active.
        alarm.setOpen(sharedPreferences.getInt(AlarmRecord.isOpen1Column,0));
        return alarm;
    }

    public AlarmRecord getAlarm2() {
        AlarmRecord alarm = new AlarmRecord();
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        alarm.setId(sharedPreferences.getInt(AlarmRecord.type2Column,0));
        alarm.setHour(sharedPreferences.getInt(AlarmRecord.hour2Column,0));
        alarm.setMinute(sharedPreferences.getInt(AlarmRecord.minute2Column,0));
        alarm.setOpen(sharedPreferences.getInt(AlarmRecord.isOpen2Column,0));
        return alarm;
    }

    public  AlarmRecord getAlarm3() {
        AlarmRecord alarm = new AlarmRecord();
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        alarm.setId(sharedPreferences.getInt(AlarmRecord.type3Column,0));
        alarm.setHour(sharedPreferences.getInt(AlarmRecord.hour3Column,0));
        alarm.setMinute(sharedPreferences.getInt(AlarmRecord.minute3Column,0));
        alarm.setOpen(sharedPreferences.getInt(AlarmRecord.isOpen3Column,0));
        return alarm;
    }

    /**
     * The first commit wipes the file and the second writes the four keys, so keys from older
     * saves never linger. The same Editor is reused for both; the first commit applies its pending
     * clear.
     */
    public void saveAlarm1(AlarmRecord alarm) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(AlarmRecord.type1Column, alarm.getId());
        editor.putInt(AlarmRecord.hour1Column, alarm.getHour());
        editor.putInt(AlarmRecord.minute1Column, alarm.getMinute());
        editor.putInt(AlarmRecord.isOpen1Column, alarm.getOpen());
        editor.commit();
    }

    /**
     * msg appears only in the log line; otherwise this saves slot 2 exactly as saveAlarm1 saves
     * slot 1.
     */
    public  void saveAlarm2(String msg,AlarmRecord alarm) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(AlarmRecord.type2Column, alarm.getId());
        editor.putInt(AlarmRecord.hour2Column, alarm.getHour());
        editor.putInt(AlarmRecord.minute2Column, alarm.getMinute());
        Log.e(tag,"保存闹钟2 的开关： " + alarm.getOpen() + "     from = " + msg);
        editor.putInt(AlarmRecord.isOpen2Column, alarm.getOpen());
        editor.commit();
    }

    public  void saveAlarm3(AlarmRecord alarm) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(AlarmRecord.type3Column, alarm.getId());
        editor.putInt(AlarmRecord.hour3Column, alarm.getHour());
        editor.putInt(AlarmRecord.minute3Column, alarm.getMinute());
        editor.putInt(AlarmRecord.isOpen3Column, alarm.getOpen());
        editor.commit();
    }

    /**
     * Enabled means the stored id is nonzero, so at least one day or repeat bit is set. It does
     * not look at the on/off flag.
     */
    public  boolean isAlarm1Enabled() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AlarmRecord.type1Column,0) == 0 ? false : true;
    }

    public  boolean isAlarm2Enabled() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AlarmRecord.type2Column,0) == 0 ? false : true;
    }

    public  boolean isAlarm3Enabled() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AlarmRecord.type3Column,0) == 0 ? false : true;
    }

    /**
     * Active reads the separate on/off flag, which checkAlarms sets to 0. checkAlarms only looks
     * at a slot that is both enabled and active.
     */
    public  boolean isAlarm1Active() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AlarmRecord.isOpen1Column,0) == 0 ? false : true;
    }

    public  boolean isAlarm2Active() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        Log.e(tag,"sharedPreferences.getInt(Alarm.ISOPEN2,0) = " + sharedPreferences.getInt(AlarmRecord.isOpen2Column,0));
        return sharedPreferences.getInt(AlarmRecord.isOpen2Column,0) == 0 ? false : true;
    }

    public  boolean isAlarm3Active() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AlarmRecord.isOpen3Column,0) == 0 ? false : true;
    }

    /**
     * A slot counts as present when its on/off key exists. If that key is missing, the file is
     * wiped and all four keys are written as 0, which also resets a file that holds other keys but
     * no on/off key.
     */
    private void initDefaults() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm1Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!sharedPreferences.contains(AlarmRecord.isOpen1Column)) {
            editor.clear();
            editor.commit();
            editor.putInt(AlarmRecord.type1Column, 0);
            editor.putInt(AlarmRecord.hour1Column, 0);
            editor.putInt(AlarmRecord.minute1Column, 0);
            editor.putInt(AlarmRecord.isOpen1Column, 0);
            editor.commit();
        }

        sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm2Name, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(AlarmRecord.isOpen2Column)) {
            editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            editor.putInt(AlarmRecord.type2Column, 0);
            editor.putInt(AlarmRecord.hour2Column, 0);
            editor.putInt(AlarmRecord.minute2Column, 0);
            editor.putInt(AlarmRecord.isOpen2Column, 0);
            editor.commit();
        }

        sharedPreferences = context.getSharedPreferences(AlarmRecord.alarm3Name, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(AlarmRecord.isOpen3Column)) {
            editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            editor.putInt(AlarmRecord.type3Column, 0);
            editor.putInt(AlarmRecord.hour3Column, 0);
            editor.putInt(AlarmRecord.minute3Column, 0);
            editor.putInt(AlarmRecord.isOpen3Column, 0);
            editor.commit();
        }
    }

    /**
     * Switches off one-shot alarms whose time has already passed. A one-shot alarm holds today's
     * or tomorrow's weekday, so on a Sunday (7) Monday's (1) is tomorrow's.
     */
    public  void checkAlarms() {
        // The hour, minute and weekday are each read once, so all three slots are judged against
        // the same moment.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int today = TimeUtils.getTodayWeekday();

        AlarmRecord alarm = null;
        int hourAlarm, minuteAlarm;
        int tempWeek;
        String bitStrings[];
        boolean alarmIsDateCycle;
        // Slots are handled in order 1, 2, 3, and each saves only its own file. Only slots that
        // are both enabled and switched on are examined.
        if (instance.isAlarm1Enabled() && instance.isAlarm1Active()) {
            alarm = instance.getAlarm1();
            hourAlarm = alarm.getHour();
            minuteAlarm = alarm.getMinute();
            // The id is narrowed to a byte and split into bit strings. The code treats index 7 as
            // the repeat flag and indexes 0 to 6 as Monday to Sunday.
            bitStrings = AlarmRecord.toBitStrings((byte)alarm.getId());

            // Repeating alarms are never switched off here; only one-shot alarms go through the
            // day and time tests.
            alarmIsDateCycle = Integer.parseInt(bitStrings[7]) == 0 ? false : true;
            if (!alarmIsDateCycle) {
                // The lowest set day wins. An id with bits 0 and 3 set gives tempWeek 1, and an id
                // with no day bit gives 0.
                if (Integer.parseInt(bitStrings[0]) != 0) {
                    Log.e("----------星期","1");
                    tempWeek = 1;
                } else if(Integer.parseInt(bitStrings[1]) != 0){
                    Log.e("----------星期","2");
                    tempWeek = 2;
                } else if(Integer.parseInt(bitStrings[2]) != 0){
                    Log.e("----------星期","3");
                    tempWeek = 3;
                } else if(Integer.parseInt(bitStrings[3]) != 0){
                    Log.e("----------星期","4");
                    tempWeek = 4;
                } else if(Integer.parseInt(bitStrings[4]) != 0){
                    Log.e("----------星期","5");
                    tempWeek = 5;
                } else if(Integer.parseInt(bitStrings[5]) != 0){
                    Log.e("----------星期","6");
                    tempWeek = 6;
                } else if(Integer.parseInt(bitStrings[6]) != 0){
                    tempWeek = 7;
                    Log.e("----------星期","7");
                } else {
                    // 提示 必须至少选择一天
                    tempWeek = 0;
                }
                // Keeps the alarm when its day is today or later this week, or when it is Monday
                // seen from a Sunday; Sunday seen from a Monday counts as past. Example: today 3
                // and tempWeek 5 keep it; today 5 and tempWeek 3 switch it off; tempWeek 0 fails
                // for any today from 1 to 7.
                if ((today <= tempWeek || today == 7 && tempWeek == 1) && !(today == 1 && tempWeek == 7)) {
                    // On the alarm's own day the clock decides. A day still ahead (today below
                    // tempWeek, or the Sunday-to-Monday case) leaves the alarm untouched.
                    if (today == tempWeek) {
                        // 比较时间
                        if (hour > hourAlarm) {
                            // Any hour past the alarm hour switches it off, whatever the minutes
                            // are.
                            alarm.setOpen(0);
                            instance.saveAlarm1(alarm);
                            Log.e(tag,"1 - 关闭闹钟1");
                        } else if (hour == hourAlarm) {
                            // Within the alarm hour only a strictly later minute switches it off.
                            // At 07:30 with an alarm at 07:15 it is switched off; at 07:15 exactly
                            // it stays on.
                            if (minute > minuteAlarm) {
                                // 开关 为 0
                                alarm.setOpen(0);
                                instance.saveAlarm1(alarm);
                                Log.e(tag,"2 - 关闭闹钟1");
                            }
                        }
                    }
                } else {
                    // 周数已经过了哈
                    // 开关 为 0
                    alarm.setOpen(0);
                    // The saved slot keeps its day bits and time; only its on/off flag is now 0,
                    // so isAlarm1Active reports false from here on.
                    instance.saveAlarm1(alarm);
                }
            }

        }

        // Slot 2 repeats the slot 1 steps one for one. Only the save call differs: it passes a
        // label that saveAlarm2 writes to the log.
        if (instance.isAlarm2Enabled() && instance.isAlarm2Active()) {
            alarm = instance.getAlarm2();
            hourAlarm = alarm.getHour();
            minuteAlarm = alarm.getMinute();
            bitStrings = AlarmRecord.toBitStrings((byte)alarm.getId());

            alarmIsDateCycle = Integer.parseInt(bitStrings[7]) == 0 ? false : true;
            if (!alarmIsDateCycle) {
                if (Integer.parseInt(bitStrings[0]) != 0) {// 星期一
                    tempWeek = 1;
                } else if(Integer.parseInt(bitStrings[1]) != 0){// 星期二
                    tempWeek = 2;
                } else if(Integer.parseInt(bitStrings[2]) != 0){// 星期三
                    tempWeek = 3;
                } else if(Integer.parseInt(bitStrings[3]) != 0){// 星期四
                    tempWeek = 4;
                } else if(Integer.parseInt(bitStrings[4]) != 0){// 星期五
                    tempWeek = 5;
                } else if(Integer.parseInt(bitStrings[5]) != 0){// 星期六
                    tempWeek = 6;
                } else if(Integer.parseInt(bitStrings[6]) != 0){// 星期日
                    tempWeek = 7;
                } else {
                    // 提示 必须至少选择一天
                    tempWeek = 0;
                }

                if ((today <= tempWeek || today == 7 && tempWeek == 1) && !(today == 1 && tempWeek == 7)) {
                    if (today == tempWeek) {
                        // 比较时间
                        if (hour > hourAlarm) {// 大于闹钟时间
                            alarm.setOpen(0);
                            instance.saveAlarm2("AlarmSPManager--> <1>---- 关闭闹钟2  :", alarm);
                            Log.e(tag,"<1>---- 关闭闹钟2");
                        } else if (hour == hourAlarm) {
                            if (minute > minuteAlarm) {
                                // 开关 为 0
                                alarm.setOpen(0);
                                instance.saveAlarm2("AlarmSPManager--> <2>---- 关闭闹钟2  :", alarm);
                                // isAlarm2Active here rereads the file just committed, so the log
                                // shows the flag as stored.
                                Log.e(tag,"<2>---- 关闭闹钟2  : alarm2Isopen() = " + instance.isAlarm2Active());
                            }
                        }
                    }
                } else {
                    // 周数已经过了哈
                    alarm.setOpen(0);
                    instance.saveAlarm2("AlarmSPManager--> <0>---- 关闭闹钟2  :", alarm);
                }
            }

        }

        // Slot 3 follows the same steps as slots 1 and 2, saving through saveAlarm3.
        if (instance.isAlarm3Enabled() && instance.isAlarm3Active()) {
            alarm = instance.getAlarm3();
            hourAlarm = alarm.getHour();
            minuteAlarm = alarm.getMinute();
            bitStrings = AlarmRecord.toBitStrings((byte)alarm.getId());

            alarmIsDateCycle = Integer.parseInt(bitStrings[7]) == 0 ? false : true;
            if (!alarmIsDateCycle) {
                if (Integer.parseInt(bitStrings[0]) != 0) {
                    tempWeek = 1;
                } else if(Integer.parseInt(bitStrings[1]) != 0){
                    tempWeek = 2;
                } else if(Integer.parseInt(bitStrings[2]) != 0){
                    tempWeek = 3;
                } else if(Integer.parseInt(bitStrings[3]) != 0){
                    tempWeek = 4;
                } else if(Integer.parseInt(bitStrings[4]) != 0){
                    tempWeek = 5;
                } else if(Integer.parseInt(bitStrings[5]) != 0){
                    tempWeek = 6;
                } else if(Integer.parseInt(bitStrings[6]) != 0){
                    tempWeek = 7;
                } else {
                    // 提示 必须至少选择一天
                    tempWeek = 0;
                }
                if ((today <= tempWeek || today == 7 && tempWeek == 1) && !(today == 1 && tempWeek == 7)) {
                    if (today == tempWeek) {
                        // 比较时间
                        if (hour > hourAlarm) {
                            alarm.setOpen(0);
                            instance.saveAlarm3(alarm);
                            Log.e("1"," 关闭闹钟3");
                        } else if (hour == hourAlarm) {
                            if (minute > minuteAlarm) {
                                // 开关 为 0
                                alarm.setOpen(0);
                                instance.saveAlarm3(alarm);
                                Log.e("2"," 关闭闹钟3");
                            }
                        }
                    }
                } else {
                    // 周数已经过了哈
                    alarm.setOpen(0);
                    instance.saveAlarm3(alarm);
                }
                // Logged for every one-shot slot 3 alarm checked, whether or not it was switched
                // off; the weekday is fetched again here rather than reused.
                Log.e("tempWeek=" + tempWeek +"<=>" + TimeUtils.getTodayWeekday()," " + hourAlarm + ":" + minuteAlarm);
            }

        }
    }

    /**
     * Stores the snapshot of all three alarms as last sent. The file is wiped first, so only these
     * ten keys remain. currSendAlarm must not be null, since its getters are called directly.
     */
    public void saveCurrentSendAlarm(MeasureRecord currSendAlarm) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(currAlarmKey,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        editor.putBoolean(currAlarmIsSendKey, currSendAlarm.isSent());
        editor.putInt(currAlarmType1Key, currSendAlarm.getType1());
        editor.putInt(currAlarmHour1Key, currSendAlarm.getHour1());
        editor.putInt(currAlarmMinute1Key, currSendAlarm.getMinute1());
        editor.putInt(currAlarmType2Key, currSendAlarm.getType2());
        editor.putInt(currAlarmHour2Key, currSendAlarm.getHour2());
        editor.putInt(currAlarmMinute2Key, currSendAlarm.getMinute2());
        editor.putInt(currAlarmType3Key, currSendAlarm.getType3());
        editor.putInt(currAlarmHour3Key, currSendAlarm.getHour3());
        editor.putInt(currAlarmMinute3Key, currSendAlarm.getMinute3());
        editor.commit();
    }

    /**
     * With nothing stored, the sent flag reads true and every type, hour and minute reads 0, so an
     * empty file looks like an already-sent set of blank alarms.
     */
    public MeasureRecord getCurrentSendAlarm() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(currAlarmKey,Context.MODE_PRIVATE);
        MeasureRecord alarm = new MeasureRecord();
        alarm.setSent(sharedPreferences.getBoolean(currAlarmIsSendKey, true));
        alarm.setType1(sharedPreferences.getInt(currAlarmType1Key,0));
        alarm.setHour1(sharedPreferences.getInt(currAlarmHour1Key,0));
        alarm.setMinute1(sharedPreferences.getInt(currAlarmMinute1Key,0));
        alarm.setType2(sharedPreferences.getInt(currAlarmType2Key,0));
        alarm.setHour2(sharedPreferences.getInt(currAlarmHour2Key,0));
        alarm.setMinute2(sharedPreferences.getInt(currAlarmMinute2Key,0));
        alarm.setType3(sharedPreferences.getInt(currAlarmType3Key,0));
        alarm.setHour3(sharedPreferences.getInt(currAlarmHour3Key,0));
        alarm.setMinute3(sharedPreferences.getInt(currAlarmMinute3Key,0));
        return  alarm;
    }
}
