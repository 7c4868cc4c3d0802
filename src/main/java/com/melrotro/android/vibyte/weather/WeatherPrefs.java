/*
 * Wraps a private SharedPreferences file for weather data behind one instance, built on the first
 * getInstance call with that call's context. It defines key names for current conditions, three
 * forecast days and sync dates, but only the sync flag and the address are read or written here.
 * Each write opens an editor, puts one value and commits synchronously.
 */
package com.melrotro.android.vibyte.weather;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPrefs {
	private static WeatherPrefs instance;
	
	public static WeatherPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherPrefs(context);
		}
		return instance;
	}
	
	SharedPreferences prefs;
	Context context;
	
	/**
	 * Name of the preference file, opened in MODE_PRIVATE, that holds every value this class
	 * writes.
	 */
	final String prefsName = "name_weather";
	
	final String type0Key = "weather_0_type";
	final String temperature0Key = "weather_0_temperature";
	final String humidity0Key = "weather_0_humidity";
	final String pm25Key = "weather_0_pm25";
	
	final String type1Key = "weather_1_type";
	final String highestTemp1Key = "weather_1_highest_temperature";
	final String lowestTemp1Key = "weather_1_lowest_temperature";

	final String type2Key = "weather_2_type";
	final String highestTemp2Key = "weather_2_highest_temperature";
	final String lowestTemp2Key = "weather_2_lowest_temperature";

	final String type3Key = "weather_3_type";
	final String highestTemp3Key = "weather_3_highest_temperature";
	final String lowestTemp3Key = "weather_3_lowest_temperature";
	
	final String syncYearKey = "weather_sync_year";
	final String syncMonthKey = "weather_sync_month";
	final String syncDayKey = "weather_sync_day";
	
	final String airSyncYearKey = "air_sync_year";
	final String airSyncMonthKey = "air_sync_month";
	final String airSyncDayKey = "air_sync_day";
	
	final String isSyncKey = "weather_is_sync";
	
	final String addressKey = "weather_address";
	
	private WeatherPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Sets the sync flag to true; nothing in this class sets it back to false or reads it.
	 */
	public void markSynced() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isSyncKey, true); // weather sync
		editor.commit();
	}
	
	public String getAddress() {
		// Returns null when no address has been stored yet.
		return prefs.getString(addressKey, null);
	}
	
	public void setAddress(String address) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(addressKey, address);
		// commit writes to storage before returning, so a getAddress call right after sees the new
		// value.
		editor.commit();
	}
}
