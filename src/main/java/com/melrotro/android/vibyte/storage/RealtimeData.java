/*
 * Keeps the band's latest live readings (steps, calories, distance, heart rate, active and sleep
 * time, power) in SharedPreferences, with one preferences file per value, behind a single shared
 * instance. Each setter replaces its stored value and commits it synchronously. Each getter reads
 * the value back, with a fixed default when nothing is stored. resetToday drives all the setters
 * at once to zero the day's figures and, when a device is known, appends a line to that device's
 * clear log file.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.util.TimeUtils;

/**
 * A class for recording real-time data from the band.
 * Use the singleton pattern to remain consistent.
 * Use SharedPreferences to store the data.
 * */
public class RealtimeData {
    /**
     * Process-wide instance, created lazily by getInstance and never replaced.
     */
    private static RealtimeData instance;
    /**
     * Context from the first getInstance call; every preference read and write goes through it.
     */
    Context context;

    String logTag = "RealtimeDataManager";

    /**
     * Each value lives in its own preferences file, so the clear() in a setter wipes only that one
     * value.
     */
    String stepPrefsName = "REAL_STEP";
    String stepValueKey = "REAL_STEP_VALUE";
    String caloriesPrefsName = "REAL_CALORIES";
    String caloriesValueKey = "REAL_CALORIES_VALUE";
    String distancePrefsName = "REAL_DISTANCE";
    String distanceValueKey = "REAL_DISTANCE_VALUE";

    String hrPrefsName = "REAL_HR";
    String hrValueKey = "REAL_HR_VALUE";
    /**
     * Kept in the same file as hrValueKey and written in the same commit, so a reading and its
     * time stay paired.
     */
    String hrTimestampKey = "REAL_HR_TIMESTAPS";

    String activeTimePrefsName = "REAL_ACTIVETIME";
    String activeTimeValueKey = "REAL_ACTIVETIME_VALUE";
    String sleepTimePrefsName = "REAL_SLEEPTIME";
    String sleepTimeValueKey = "REAL_SLEEPTIME_VALUE";

    String powerPrefsName = "power";
    String powerValueKey = "power_value";

    /**
     * Private constructor
     * */
    private RealtimeData(Context context) {
        this.context = context;
    }

    /**
     * Get the instance of RealtimeData
     *
     * @return RealtimeData
     * */
    public static RealtimeData getInstance(Context context) {
        // Only the first call's context is used; once the instance exists, later arguments are
        // ignored.
        if (RealtimeData.instance == null) {
            RealtimeData.instance = new RealtimeData(context);
        }

        return RealtimeData.instance;
    }

    /**
     * Steps
     */
    public int getSteps() {
        // Returns 0 until setSteps has been called, and again after resetToday.
        SharedPreferences preferences = context.getSharedPreferences(stepPrefsName, Context.MODE_PRIVATE);
        return preferences.getInt(stepValueKey, 0);
    }

    public void setSteps(int steps) {
        SharedPreferences preferences = context.getSharedPreferences(stepPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // clear() then commit() empties this file before the new value goes in. Since the file
        // holds only stepValueKey, the net effect is to replace that one value; the second
        // commit() persists the put.
        editor.clear();
        editor.commit();
        editor.putInt(stepValueKey, steps);
        editor.commit();
    }

    /**
     * Calories
     * */
    public int getCalories(){
        SharedPreferences preferences = context.getSharedPreferences(caloriesPrefsName, Context.MODE_PRIVATE);
        return preferences.getInt(caloriesValueKey, 0);
    }

    public void setCalories(int calories){
        SharedPreferences preferences = context.getSharedPreferences(caloriesPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(caloriesValueKey, calories);
        editor.commit();
    }

    /**
     * the distance.
     * */
    public String getDistance(){
        SharedPreferences preferences = context.getSharedPreferences(distancePrefsName, Context.MODE_PRIVATE);
        // Distance is kept as text; the default "0" matches what resetToday writes.
        return preferences.getString(distanceValueKey, "0");
    }

    public void setDistance(String distance){
        SharedPreferences preferences = context.getSharedPreferences(distancePrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putString(distanceValueKey, distance);
        editor.commit();
    }

    /**
     * The active time.
     * */
    public void setActiveTime(int activeTime){
        SharedPreferences preferences = context.getSharedPreferences(activeTimePrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(activeTimeValueKey, activeTime);
        editor.commit();
    }

    /**
     * The sleep time.
     * */
    public void setSleepTime(String activeTime){
        SharedPreferences preferences = context.getSharedPreferences(sleepTimePrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putString(sleepTimeValueKey, activeTime);
        editor.commit();
    }

    /**
     * The heart rate.
     * */
    public void setHeartRate(int hr, long timeStamp){
        SharedPreferences preferences = context.getSharedPreferences(hrPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Unlike the other setters there is no clear here; both keys are overwritten together in
        // one commit.
        editor.putInt(hrValueKey, hr);
        editor.putLong(hrTimestampKey, timeStamp);
        editor.commit();
    }

    /**
     * Resets today's values and writes the reset to the device's log file.
     * */
    public void resetToday(String tag){
        setSteps(0);
        setCalories(0);
        setDistance("0");
        // The heart rate is zeroed but stamped with the current time in milliseconds, so the
        // stored timestamp records when the reset happened.
        setHeartRate(0, System.currentTimeMillis());
        setActiveTime(0);
        // Sleep time is stored as a string, so it resets to "-" rather than to a number.
        setSleepTime("-");
        // The log line is written only when DevicePrefs has a saved device. Its id names the
        // folder under /sdcard, so each device gets its own clearLog.txt.
        if (DevicePrefs.getInstance(context).loadDevice() != null) {
            FileLogger.writeToFile(logTag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(context).loadDevice().getId()+"/", "clearLog.txt", "重置当天实时数据 ：" + tag +"    时间" + TimeUtils.getCurrentDateTime() + "......" +"\r\n");
        }
    }

    public void setPower(int power){
        SharedPreferences preferences = context.getSharedPreferences(powerPrefsName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putInt(powerValueKey, power);
        editor.commit();
    }

    public int getPower(){
        SharedPreferences preferences = context.getSharedPreferences(powerPrefsName, Context.MODE_PRIVATE);
        // Returns -11 when no power value has been stored.
        return preferences.getInt(powerValueKey, -11);
    }
}
