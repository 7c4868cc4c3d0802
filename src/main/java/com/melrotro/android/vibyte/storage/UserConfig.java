/*
 * Persists the user's band settings in several SharedPreferences files, each opened fresh on every
 * call through the context held by a single shared instance. One file holds run mode, the two
 * sedentary reminder windows, and the LED, motor, background light and voice switches. Separate
 * files hold the step length, the daily step target, the heart-rate range with its random-measure
 * switch, the turn-wrist and record-active flags, and the screen-on time window. Getters return a
 * fixed default for a key that was never written, and setters commit synchronously. The
 * sport-target and screen-on setters clear their whole file before writing.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class UserConfig {

	/**
	 * Tag for the Log.e calls in the screen-on methods.
	 */
	final String logTag = "UserConfigManager";
	Context context;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static UserConfig instance = null;

	// sport target
	// default sport target 5000 steps
	private int defaultSportTarget = 5000;

	// key for sharedpreferences
	private final static String sportTargetPrefsName = "sporttarget";
	private final static String sportTargetKey = "sporttarget_value";

	/**
	 * The user's settings, stored in and read from SharedPreferences.
	 */

	private final static String settingsPrefsName = "seting_name";

	// 久坐
	private final static String sedentaryKey = "seting_sadentary";
	/**
	 * These keys live in settingsPrefsName, the file shared by all the switch settings; none of
	 * its setters clear it, so each write touches only its own keys. The eight keys describe two
	 * reminder windows, each as start hour, start minute, end hour and end minute, which is the
	 * order getSedentaryTimes returns them in.
	 */
	private final static String sedentaryStartHour1Key = "seting_sadentary_start_hour_1";
	private final static String sedentaryStartMinute1Key = "seting_sadentary_start_minute_1";
	private final static String sedentaryEndHour1Key = "seting_sadentary_end_hour_1";
	private final static String sedentaryEndMinute1Key = "seting_sadentary_end_minute_1";
	private final static String sedentaryStartHour2Key = "seting_sadentary_start_hour_2";
	private final static String sedentaryStartMinute2Key = "seting_sadentary_start_minute_2";
	private final static String sedentaryEndHour2Key = "seting_sadentary_end_hour_2";
	private final static String sedentaryEndMinute2Key = "seting_sadentary_end_minute_2";
	// 运动模式
	private final static String runModeKey = "seting_runmode";
	// 蜂鸣器模式——高级模式上
	private final static String motorUpKey = "seting_motor_up";
	// 蜂鸣器模式——高级模式下
	private final static String motorDownKey = "seting_motor_down";
	// 手环灯模式
	private final static String ledKey = "seting_led";

	// 屏幕常亮模式
	private final static String lcdPrefsName = "manager_seting_lcd_config_name_171011";
	/**
	 * These four keys have their own file, so the clear() in setLcdConfig erases only them and not
	 * the settings above.
	 */
	private final static String lcdStartHourKey = "vibyte_user_config_manager_seting_lcd_start_hour";
	private final static String lcdStartMinuteKey = "vibyte_user_config_manager_seting_lcd_start_minute";
	private final static String lcdEndHourKey = "vibyte_user_config_manager_seting_lcd_end_hour";
	private final static String lcdEndMinuteKey = "vibyte_user_config_manager_seting_lcd_end_minute";
	// 背景灯开关
	private final static String backgroundLightKey = "vibyte_user_config_manager_seting_backgroundLight";

	// 语音播放
	private final static String voiceKey = "seting_voice";

	// 心率区间
	String hrAreaPrefsName = "hr_area_name";
	/**
	 * The heart-rate range bounds and the random-measure switch share the hrAreaPrefsName file.
	 */
	String hrMinKey = "value_min";
	String hrMaxKey = "value_max";
	String measureEnabledKey = "isopen_measure";

	// 翻腕和活跃
	String userConfigPrefsName = "user_config_name";
	/**
	 * Both flags are stored as ints in userConfigPrefsName and read back as true only when the
	 * stored value is exactly 1.
	 */
	String turnWristKey = "user_value_turn_wrist";
	String recordActiveKey = "user_value_record_active";

	// 步长
	private final static String stepLengthPrefsName = "seting_step_name";
	/**
	 * Step length is a float in its own file; getStepLength returns 0 when it was never set.
	 */
	private final static String stepLengthKey = "vibyte_user_config_manager_seting_steplength";

	private UserConfig(Context context) {
		this.context = context;
	}

	public static UserConfig getInstance(Context context) {
		// Only the first call's context is kept; later calls return the same instance whatever
		// context they pass.
		if (UserConfig.instance == null) {
			UserConfig.instance = new UserConfig(context);
		}
		return UserConfig.instance;
	}

	public boolean isRunMode() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(runModeKey, false);
	}

	public void setRunMode(boolean isRunMode) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(runModeKey, isRunMode);
		mEditor.commit();
	}

	// 步长
	public float getStepLength() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				stepLengthPrefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(stepLengthKey, 0);
	}

	public void setStepLength(float stepLegnth) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				stepLengthPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putFloat(stepLengthKey, stepLegnth);
		mEditor.commit();

	}

	// get sportTarget
	public int getSportTarget() {
		SharedPreferences sp = context.getSharedPreferences(
				sportTargetPrefsName, Context.MODE_PRIVATE);
		// If nothing is stored, for instance before the first setSportTarget, this returns
		// defaultSportTarget.
		return sp.getInt(sportTargetKey, defaultSportTarget);
	}

	// set sportTarget
	public void setSportTarget(int target) {
		SharedPreferences sp = context.getSharedPreferences(
				sportTargetPrefsName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Empties the sporttarget file and commits before writing, so after this call the file
		// contains only the new target.
		editor.clear();
		editor.commit();
		editor.putInt(sportTargetKey, target);
		editor.commit();
	}

	public void setHrMin(int min) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				hrAreaPrefsName, context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(hrMinKey, min);
		mEditor.commit();
	}

	public int getHrMin() {
		SharedPreferences sp = context.getSharedPreferences(hrAreaPrefsName,
				Context.MODE_PRIVATE);
		// The lower bound defaults to 120 and the upper bound in getHrMax to 160, giving a 120 to
		// 160 range before the user sets one.
		return sp.getInt(hrMinKey, 120);
	}

	public void setHrMax(int max) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				hrAreaPrefsName, context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(hrMaxKey, max);
		mEditor.commit();
		Log.e("HrAreaManager", "保存心率区间最大值 :" + max);
	}

	public int getHrMax() {
		SharedPreferences sp = context.getSharedPreferences(hrAreaPrefsName,
				Context.MODE_PRIVATE);
		return sp.getInt(hrMaxKey, 160);
	}

	// 随即测量心率开关
	public void setMeasureEnabled(boolean isChecked) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				hrAreaPrefsName, context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(measureEnabledKey, isChecked);
		mEditor.commit();
	}

	public boolean isMeasureEnabled() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				hrAreaPrefsName, context.MODE_PRIVATE);
		// Random measurement defaults to off.
		boolean isOpenMeasure = mSharedPreferences.getBoolean(
				measureEnabledKey, false);
		return isOpenMeasure;
	}

	public int[] getSedentaryTimes() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		// Index 0 is the on/off flag as 1 or 0; indexes 1 to 4 are the first window's start hour,
		// start minute, end hour and end minute, and 5 to 8 the second window's. Every slot is
		// overwritten below with a stored value or the same default, so unsaved settings give:
		// enabled, 8:00 to 12:00 and 14:00 to 18:00.
		int[] sadentaryArray = { 1, 8, 0, 12, 0, 14, 0, 18, 0 };

		// The reminder counts as on when it was never configured, because the default here is
		// true.
		sadentaryArray[0] = sharedPreferences.getBoolean(sedentaryKey, true) ? 1
				: 0;
		sadentaryArray[1] = sharedPreferences
				.getInt(sedentaryStartHour1Key, 8);
		sadentaryArray[2] = sharedPreferences.getInt(sedentaryStartMinute1Key,
				0);
		sadentaryArray[3] = sharedPreferences.getInt(sedentaryEndHour1Key, 12);
		sadentaryArray[4] = sharedPreferences
				.getInt(sedentaryEndMinute1Key, 0);
		sadentaryArray[5] = sharedPreferences
				.getInt(sedentaryStartHour2Key, 14);
		sadentaryArray[6] = sharedPreferences.getInt(sedentaryStartMinute2Key,
				0);
		sadentaryArray[7] = sharedPreferences.getInt(sedentaryEndHour2Key, 18);
		sadentaryArray[8] = sharedPreferences
				.getInt(sedentaryEndMinute2Key, 0);

		return sadentaryArray;
	}

	// 首选项 for 久坐时间
	public void setSedentaryConfig(boolean isSedentaryOpen, int startHour1,
			int startMinute1, int endHour1, int endMinute1, int startHour2,
			int startMinute2, int endHour2, int endMinute2) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		// All nine values are put on one editor and committed in a single call, in the same order
		// getSedentaryTimes reads them.
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(sedentaryKey, isSedentaryOpen);
		mEditor.putInt(sedentaryStartHour1Key, startHour1);
		mEditor.putInt(sedentaryStartMinute1Key, startMinute1);
		mEditor.putInt(sedentaryEndHour1Key, endHour1);
		mEditor.putInt(sedentaryEndMinute1Key, endMinute1);
		mEditor.putInt(sedentaryStartHour2Key, startHour2);
		mEditor.putInt(sedentaryStartMinute2Key, startMinute2);
		mEditor.putInt(sedentaryEndHour2Key, endHour2);
		mEditor.putInt(sedentaryEndMinute2Key, endMinute2);
		mEditor.commit();
	}

	public boolean isLedOn() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		// The LED defaults to on, while the motor, background light, voice and run-mode switches
		// default to off.
		return sharedPreferences.getBoolean(ledKey, true);
	}

	public void setLedOn(boolean isOn) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(ledKey, isOn);
		mEditor.commit();
	}

	public boolean isMotorUp() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(motorUpKey, false);
	}

	public boolean isMotorDown() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(motorDownKey, false);
	}

	public void setMotorUp(boolean isOn) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(motorUpKey, isOn);
		mEditor.commit();
	}

	public void setMotorDown(boolean isOn) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(motorDownKey, isOn);
		mEditor.commit();
	}

	// 背景灯开关
	public boolean isBackgroundLight() {
		// Stored in settingsPrefsName like the other switches, not in the screen-on file, so
		// setLcdConfig's clear() leaves it untouched.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(backgroundLightKey, false);
	}

	public void setBackgroundLight(boolean isOn) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(backgroundLightKey, isOn);
		mEditor.commit();
	}

	// 首选项 for 屏幕常亮
	public void setLcdConfig(int startHour, int startMinute, int endHour,
			int endMinute) {
		Log.e(logTag, "保存背景灯开关: " + startHour + ":" + startMinute + " -> "
				+ endHour + ":" + endMinute);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				lcdPrefsName, Context.MODE_PRIVATE);
		// 先清除，再保存
		Editor mEditor = sharedPreferences.edit();
		// Empties lcdPrefsName before the four new values are put, so the file ends up holding
		// exactly these keys.
		mEditor.clear();
		mEditor.commit();
		// 清除完毕

		mEditor.putInt(lcdStartHourKey, startHour);
		mEditor.putInt(lcdStartMinuteKey, startMinute);
		mEditor.putInt(lcdEndHourKey, endHour);
		mEditor.putInt(lcdEndMinuteKey, endMinute);
		mEditor.commit();

		// These reads go through the same SharedPreferences object after the commit, so they log
		// what was just stored; the defaults passed match those in the getters.
		Log.e(logTag,
				"获取背景灯开关: startHour = "
						+ sharedPreferences.getInt(lcdStartHourKey, 16));
		Log.e(logTag,
				"获取背景灯开关: startMinute = "
						+ sharedPreferences.getInt(lcdStartMinuteKey, 0));
		Log.e(logTag,
				"获取背景灯开关: endHour = "
						+ sharedPreferences.getInt(lcdEndHourKey, 6));
		Log.e(logTag,
				"获取背景灯开关: endMinute = "
						+ sharedPreferences.getInt(lcdEndMinuteKey, 0));

	}

	public int getLcdStartHour() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				lcdPrefsName, Context.MODE_PRIVATE);
		// Reads the key twice, once for the log line and once for the return value; with nothing
		// saved, the start hour is 16.
		Log.e(logTag, "获取背景灯开关: getLcdStartHour = "
				+ sharedPreferences.getInt(lcdStartHourKey, 16));
		return sharedPreferences.getInt(lcdStartHourKey, 16);
	}

	public int getLcdStartMinute() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				lcdPrefsName, Context.MODE_PRIVATE);
		Log.e(logTag, "获取背景灯开关: getLcdStartMinute = "
				+ sharedPreferences.getInt(lcdStartMinuteKey, 0));
		return sharedPreferences.getInt(lcdStartMinuteKey, 0);
	}

	public int getLcdEndHour() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				lcdPrefsName, Context.MODE_PRIVATE);
		// The end hour defaults to 6, so with nothing saved the window runs from 16:00 to 6:00 and
		// crosses midnight.
		Log.e(logTag, "获取背景灯开关: getLcdEndHour = "
				+ sharedPreferences.getInt(lcdEndHourKey, 6));
		return sharedPreferences.getInt(lcdEndHourKey, 6);
	}

	public int getLcdEndMinute() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				lcdPrefsName, Context.MODE_PRIVATE);
		Log.e(logTag, "获取背景灯开关: getLcdEndMinute = "
				+ sharedPreferences.getInt(lcdEndMinuteKey, 0));
		return sharedPreferences.getInt(lcdEndMinuteKey, 0);
	}

	// 语音播放开关
	public boolean isVoiceOn() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		// Voice playback defaults to off.
		return sharedPreferences.getBoolean(voiceKey, false);
	}

	public void setVoiceOn(boolean isOn) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				settingsPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(voiceKey, isOn);
		mEditor.commit();
	}

	public void setRecordActive(int isRecordActive) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				userConfigPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(recordActiveKey, isRecordActive);
		mEditor.commit();
	}

	public boolean isRecordActive() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				userConfigPrefsName, Context.MODE_PRIVATE);
		// Only a stored 1 means on; 0, the default, or any other number such as 2 returns false.
		int isRecordActive = mSharedPreferences.getInt(recordActiveKey, 0);
		final int activeOpen = 1;
		if (isRecordActive == activeOpen)
			return true;
		else
			return false;
	}

	public void setTurnWrist(int value) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				userConfigPrefsName, Context.MODE_PRIVATE);
		Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(turnWristKey, value);
		mEditor.commit();
	}

	public boolean isTurnWrist() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				userConfigPrefsName, Context.MODE_PRIVATE);
		// Follows the same rule as isRecordActive: true only for a stored 1.
		int isTurnWrist = mSharedPreferences.getInt(turnWristKey, 0);
		final int activeOpen = 1;
		if (isTurnWrist == activeOpen)
			return true;
		else
			return false;
	}

}
