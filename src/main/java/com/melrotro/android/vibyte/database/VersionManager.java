/*
 * Keeps version strings and three downloaded-package descriptions in one SharedPreferences file
 * opened in mode 0, through a single shared instance. Each setter opens that file, writes its keys
 * and commits at once on the calling thread, and each getter reads the same keys back. The
 * ProfileInfo getters rebuild an object only when version, file name and up time are all stored,
 * and otherwise return null, so callers must check for null.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrotro.android.vibyte.model.ProfileInfo;

/**
 * 管理SharedPreferences
 *
 */
public class VersionManager {
	/**
	 * Created by the first getInstance call and reused afterwards, so the Context from that first
	 * call serves every later read and write.
	 */
	private static VersionManager instance = null;
	Context context;

	// 保存硬件版本号
	private final String deviceInfoPrefsName = "com.melrotro.android.vibyte.database.VersionManager.deviceinfo";
	/**
	 * Plain string keys; their getters return null until the matching setter has stored a value.
	 */
	private final String manufacturerNameKey = "boolutooth_manufacturerName";
	private final String softwareVersionKey = "boolutooth_software_version";
	private final String firewareVersionKey = "boolutooth_fireware_version";
	private final String touchVersionKey = "boolutooth_touch_version";

	/**
	 * The net software group; its four keys are written together by setNetSoftwareInfo and read
	 * back by getNetSoftwareInfo.
	 */
	private final String netSoftwareVersionKey = "net_software_version";
	private final String netSoftwareFilenameKey = "net_software_filename";
	private final String netSoftwareUptimeKey = "net_software_uptime";
	private final String netSoftwareExtralKey = "net_software_extral";

	/**
	 * The net touch group, handled the same way as the net software group by setNetTouchInfo and
	 * getNetTouchInfo.
	 */
	private final String netTouchVersionKey = "net_touch_version";
	private final String netTouchFilenameKey = "net_touch_filename";
	private final String netTouchUptimeKey = "net_touch_uptime";
	private final String netTouchExtralKey = "net_touch_extral";

	/**
	 * The app group swaps the extral key for a minimum master version key, which
	 * setAppNetMinMasterVersion can also write on its own.
	 */
	private final String appNetSoftwareVersionKey = "app_net_software_version";
	private final String appNetSoftwareFilenameKey = "app_net_software_filename";
	private final String appNetSoftwareUptimeKey = "app_net_software_uptime";
	private final String appNetMinMasterVersionKey = "app_net_min_master_version";


	private VersionManager(Context context) {
		this.context = context;
	}

	/**
	 * Whatever Context is passed after the first call is ignored, since the instance already holds
	 * one.
	 */
	public static VersionManager getInstance(Context context) {
		if (instance == null) {
			instance = new VersionManager(context);
		}
		return instance;
	}

	public void setManufacturerName(String name) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(manufacturerNameKey, name);
		// commit writes to disk before returning; its boolean result is not checked, so a failed
		// write goes unreported.
		editor.commit();
	}

	public String getManufacturerName() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		return settings.getString(manufacturerNameKey, null);
	}

	public void setSoftwareVersion(String name) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(softwareVersionKey, name);
		editor.commit();
	}

	public String getSoftwareVersion() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		return settings.getString(softwareVersionKey, null);
	}

	public void setFirewareVersion(String name) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(firewareVersionKey, name);
		editor.commit();
	}

	public String getFirewareVersion() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		return settings.getString(firewareVersionKey, null);
	}

	public void setTouchVersion(String name) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(touchVersionKey, name);
		editor.commit();
	}

	public String getTouchVersion() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		return settings.getString(touchVersionKey, null);
	}

	/**
	 * Writes all four keys in one commit; a null field stored through putString clears that key,
	 * which makes getNetTouchInfo return null for a missing version, file name or up time.
	 */
	public void setNetTouchInfo(ProfileInfo info) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(netTouchVersionKey, info.getVersion());
		editor.putString(netTouchFilenameKey, info.getFileName());
		editor.putString(netTouchUptimeKey, info.getUpTime());
		editor.putString(netTouchExtralKey, info.getExtral());
		editor.commit();
	}

	public ProfileInfo getNetTouchInfo() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		ProfileInfo info = new ProfileInfo();
		String version = settings.getString(netTouchVersionKey, null);
		String filename = settings.getString(netTouchFilenameKey, null);
		String uptime = settings.getString(netTouchUptimeKey, null);
		String extral = settings.getString(netTouchExtralKey, null);
		// Version, file name and up time are required and extral is not: with version "1.2", file
		// "a.bin", an up time and no extral, the result carries a null extral, but a missing up
		// time alone turns the whole result into null.
		if(version!=null && filename!=null && uptime!=null) {
			info.setFileName(filename);
			info.setVersion(version);
			info.setUpTime(uptime);
			info.setExtral(extral);
		} else {
			info = null;
		}
		return info;
	}

	public void setNetSoftwareInfo(ProfileInfo info) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(netSoftwareVersionKey, info.getVersion());
		editor.putString(netSoftwareFilenameKey, info.getFileName());
		editor.putString(netSoftwareUptimeKey, info.getUpTime());
		editor.putString(netSoftwareExtralKey, info.getExtral());
		editor.commit();
	}

	public ProfileInfo getNetSoftwareInfo() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		ProfileInfo info = new ProfileInfo();
		String version = settings.getString(netSoftwareVersionKey, null);
		String filename = settings.getString(netSoftwareFilenameKey, null);
		String uptime = settings.getString(netSoftwareUptimeKey, null);
		String extral = settings.getString(netSoftwareExtralKey, null);
		if(version!=null && filename!=null && uptime!=null) {
			info.setFileName(filename);
			info.setVersion(version);
			info.setUpTime(uptime);
			info.setExtral(extral);
		} else {
			info = null;
		}
		return info;
	}

	public void setAppNetSoftwareInfo(ProfileInfo info) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(appNetSoftwareVersionKey, info.getVersion());
		editor.putString(appNetSoftwareFilenameKey, info.getFileName());
		editor.putString(appNetSoftwareUptimeKey, info.getUpTime());
		// Storing a null minimum version clears the key, so getAppNetSoftwareInfo then falls back
		// to its default.
		editor.putString(appNetMinMasterVersionKey, info.getMinMasterVersion());
		editor.commit();
	}

	/**
	 * Touches only the minimum version key, so on its own it never makes getAppNetSoftwareInfo
	 * return a non-null result.
	 */
	public void setAppNetMinMasterVersion(String version) {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(appNetMinMasterVersionKey, version);
		editor.commit();
	}

	public ProfileInfo getAppNetSoftwareInfo() {
		SharedPreferences settings = context.getSharedPreferences(deviceInfoPrefsName, 0);
		ProfileInfo info = new ProfileInfo();
		String version = settings.getString(appNetSoftwareVersionKey, null);
		String filename = settings.getString(appNetSoftwareFilenameKey, null);
		String uptime = settings.getString(appNetSoftwareUptimeKey, null);
		String minMasterVersion = settings.getString(appNetMinMasterVersionKey, "0.0.0.0");
		if(version!=null && filename!=null && uptime!=null) {
			info.setFileName(filename);
			info.setVersion(version);
			info.setUpTime(uptime);
			info.setMinMasterVersion(minMasterVersion);
		} else {
			info = null;
		}
		return info;
	}
}
