/*
 * Keeps the signed-in user's profile, the date of the last login, and a flag for whether the
 * settings reached the band over Bluetooth, each in its own SharedPreferences file reached through
 * a single shared instance. saveUserInfo and loadUserInfo write and read the profile under the
 * column names defined by UserInfo, and loadUserInfo fills any missing field with a default.
 * needsDailyReset compares today's date with the stored login date and stores today whenever they
 * differ, so only the first call on a new day returns true.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.util.TimeUtils;

public class UserManager {

	private static UserManager instance = null;
	String logTag = "UserManager";

	Context context;

	// date of the last login
	public static String loginDayKey = "user_curr_login_day";
	public static String loginYearKey = "user_curr_login_day_year";
	public static String loginMonthKey = "user_curr_login_day_month";
	public static String loginDayOfMonthKey = "user_curr_login_day_day";
	/**
	 * Copies of today's date and the stored date, overwritten on every needsDailyReset call.
	 */
	int todayYear = 0, todayMonth = 0, todayDay = 0;
	int savedLoginYear = 0, savedLoginMonth = 0, savedLoginDay = 0;

	public static String syncFlagKey = "com_melrotro_android_vibyte_preferences_HAS_SYNC_TO_BLUETOOTH";
	public static String syncFlagValueKey = "com_melrotro_android_vibyte_preferences_HAS_SYNC_TO_BLUETOOTH_VALUE";

	private UserManager(Context context) {
		this.context = context;
	}

	public static UserManager getInstance(Context context) {
		if (UserManager.instance == null) {
			UserManager.instance = new UserManager(context);
		}
		return UserManager.instance;
	}

	public void clearUser() {
		SharedPreferences preferences = context.getSharedPreferences(
				UserInfo.currentUserKey, Context.MODE_PRIVATE);
		// Removes every key in the profile file, so a later loadUserInfo returns only defaults.
		Editor editor = preferences.edit().clear();
		editor.commit();
	}

	public void saveUserInfo(String tag, UserInfo user) {
		Log.e(logTag,
				"<" + tag + ">" + "----    " + "设置用户信息：sex = " + user.getSex()
						+ "   age = " + user.getAge() + "   height = " + user.getHeight()
						+ "     weight = " + user.getWeight());

		SharedPreferences preferences = context.getSharedPreferences(
				UserInfo.currentUserKey, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The id and head are written only when non-null and non-empty, so saving a user with an
		// empty id keeps the previously stored id. Every other field is always overwritten.
		if (user.getId() != null && (!user.getId().equals(""))) {
			editor.putString(UserInfo.idColumn, user.getId());
		}
		if (user.getHead() != null && (!user.getHead().equals(""))) {
			editor.putString(UserInfo.headColumn, user.getHead());
		}
		editor.putString(UserInfo.nickColumn, user.getNick());
		editor.putInt(UserInfo.sexColumn, user.getSex());
		editor.putInt(UserInfo.birthColumn, user.getBirth());
		editor.putInt(UserInfo.authorityColumn, user.getStatus());
		editor.putInt(UserInfo.heightColumn, user.getHeight());
		editor.putInt(UserInfo.weightColumn, user.getWeight());
		editor.commit();
	}

	public void setUserName(String userName) {
		SharedPreferences preferences = context.getSharedPreferences(
				UserInfo.currentUserKey, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (userName != null && (!userName.equals(""))) {
			// The name is stored under UserInfo.headColumn, the same key saveUserInfo fills from
			// getHead(), so whichever call runs last decides that value.
			editor.putString(UserInfo.headColumn, userName);
		}
		editor.commit();
	}

	public UserInfo loadUserInfo() {
		UserInfo mUserInfo = null;
		try {

			mUserInfo = new UserInfo();
			SharedPreferences mSharedPreferences = context
					.getSharedPreferences(UserInfo.currentUserKey,
							context.MODE_PRIVATE);

			mUserInfo.setId(mSharedPreferences.getString(UserInfo.idColumn, ""));
			mUserInfo.setHead(mSharedPreferences.getString(UserInfo.headColumn, ""));
			mUserInfo.setNick(mSharedPreferences.getString(UserInfo.nickColumn, ""));
			mUserInfo.setStatus(mSharedPreferences.getInt(UserInfo.authorityColumn, 0));
			// Missing fields fall back to sex 1, a birth year 25 before the current year, height
			// 166 and weight 50. Any exception while reading makes the method return null instead
			// of a partially filled user.
			mUserInfo.setSex(mSharedPreferences.getInt(UserInfo.sexColumn, 1));
			mUserInfo.setBirth(mSharedPreferences.getInt(UserInfo.birthColumn,
					TimeUtils.getCurrentYear() - 25));
			mUserInfo.setHeight(mSharedPreferences.getInt(UserInfo.heightColumn, 166));
			mUserInfo.setWeight(mSharedPreferences.getInt(UserInfo.weightColumn, 50));
		} catch (Exception e) {
			mUserInfo = null;
		}
		return mUserInfo;
	}

	// 当天第一次登陆 需要清理 当天数据！
	public boolean needsDailyReset() {
		boolean needsReset = false;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				loginDayKey, Context.MODE_PRIVATE);

		todayYear = TimeUtils.getCurrentYear();
		todayMonth = TimeUtils.getCurrentMonth();
		todayDay = TimeUtils.getCurrentDay();

		savedLoginYear = sharedPreferences.getInt(loginYearKey, 0);
		savedLoginMonth = sharedPreferences.getInt(loginMonthKey, 0);
		savedLoginDay = sharedPreferences.getInt(loginDayOfMonthKey, 0);

		Log.e(logTag, "是否是当天第一次登录 -> 今天是： " + todayYear + "-" + todayMonth
				+ "-" + todayDay);
		Log.e(logTag, "是否是当天第一次登录 -> 数据库中保存的日期是： " + savedLoginYear
				+ "-" + savedLoginMonth + "-" + savedLoginDay);

		// A 0 in any part means no login date has been saved yet, which counts as the first login
		// of the day.
		if (savedLoginYear == 0 || savedLoginMonth == 0 || savedLoginDay == 0) {
			Log.e(logTag, "是否是当天第一次登录 ->2 是： " + "需要清理");

			Editor editor = sharedPreferences.edit();
			editor.putInt(loginYearKey, todayYear);
			editor.putInt(loginMonthKey, todayMonth);
			editor.putInt(loginDayOfMonthKey, todayDay);
			editor.commit();
			needsReset = true;
		} else {
			// Example: a stored day of 14 and today the 15th of the same month gives true and
			// stores 15, so a second call that day finds a match and returns false.
			if (todayYear == savedLoginYear && todayMonth == savedLoginMonth
					&& todayDay == savedLoginDay) {
				Log.e(logTag, "是否是当天第一次登录 -> 不是： " + "不需要清理");
				needsReset = false;
			} else {
				Log.e(logTag, "是否是当天第一次登录 ->1 是： " + "需要清理");
				Editor editor = sharedPreferences.edit();
				editor.putInt(loginYearKey, todayYear);
				editor.putInt(loginMonthKey, todayMonth);
				editor.putInt(loginDayOfMonthKey, todayDay);
				editor.commit();
				needsReset = true;
			}
		}

		return needsReset;
	}

	// 保存设备的配置信息 是否成功 同步到了蓝牙
	public void setSyncState(String tag, boolean hasSync) {
		Log.e(logTag, "<" + tag + ">" + "---" + "设置用户信息同步状态: " + hasSync);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				syncFlagKey, Context.MODE_PRIVATE);
		Editor mEditor = sharedPreferences.edit();
		mEditor.putBoolean(syncFlagValueKey, hasSync);
		mEditor.commit();
	}

	public boolean isSyncedToBluetooth() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				syncFlagKey, Context.MODE_PRIVATE);
		// Defaults to true, so until setSyncState is first called the settings count as already
		// synced.
		return sharedPreferences.getBoolean(syncFlagValueKey, true);
	}
}
