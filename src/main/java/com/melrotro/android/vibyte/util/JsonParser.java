/*
 * Builds a ProfileInfo or a UserInfo from a single JSON object string and logs the extracted
 * values. Either method returns null when the text is malformed or any required key is missing or
 * has the wrong type.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.model.UserInfo;

import org.json.JSONObject;

public class JsonParser {

	/**
	 * <b> description： 解析版本信息</b> <br/>
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ProfileInfo parseVersionInfo(String jsonString) {
		ProfileInfo versionInfo = null;
		try {
			versionInfo = new ProfileInfo();
			// A malformed jsonString makes this constructor throw, so the method returns null.
			JSONObject jsonObj = new JSONObject(jsonString);
			// Key mapping: version, filename, uptime, extral and min_master_version go to version,
			// fileName, upTime, extral and minMasterVersion.
			versionInfo.setFileName(jsonObj.getString("filename"));
			versionInfo.setUpTime(jsonObj.getString("uptime"));
			versionInfo.setVersion(jsonObj.getString("version"));
			versionInfo.setExtral(jsonObj.getString("extral"));
			// isNull is true for both an absent key and a JSON null, and in either case
			// minMasterVersion stays unset.
			if (!jsonObj.isNull("min_master_version")) {
				versionInfo.setMinMasterVersion(jsonObj.getString("min_master_version"));
				Log.e("JsonUtils", "min_master_version =" + jsonObj.getString("min_master_version"));
			}
			Log.e("JsonUtils", "filename =" + jsonObj.getString("filename"));
			Log.e("JsonUtils", "uptime =" + jsonObj.getString("uptime"));
			Log.e("JsonUtils", "version =" + jsonObj.getString("version"));
			Log.e("JsonUtils", "extral =" + jsonObj.getString("extral"));
		} catch (Exception e) {
			Log.e("JsonUtils", "解析json失败 error:" + e.toString());
			return null;
		}
		return versionInfo;
	}

	/**
	 * <b> description：解析用户资料 </b> <br/>
	 * 
	 * @param jsonString
	 * @return
	 */
	public static UserInfo parseUserProfile(String jsonString) {
		UserInfo userInfo = null;
		try {
			userInfo = new UserInfo();
			JSONObject jsonObj = new JSONObject(jsonString);

			userInfo.setId(jsonObj.getString("userId"));
			userInfo.setNick(jsonObj.getString("name"));
			// The tester flag is stored as status.
			userInfo.setStatus(jsonObj.getInt("tester"));
			userInfo.setSex(jsonObj.getInt("sex"));
			// getInt accepts a number or a numeric string. Other text falls to the catch: with 年
			// present, the digits before its first occurrence become the birth year; without it,
			// the year defaults to the current year minus 25. If the text before 年 is not an
			// integer, the exception reaches the outer catch and null is returned.
			try {
				userInfo.setBirth(jsonObj.getInt("birthday"));
			} catch (Exception e) {
				String birthday_date = jsonObj.getString("birthday");
				if (birthday_date.contains("年")) {
					userInfo.setBirth(Integer.parseInt(birthday_date.split("年")[0]));
				} else {
					userInfo.setBirth(TimeUtils.getCurrentYear() - 25);
				}
			}
			userInfo.setHeight(jsonObj.getInt("height"));
			userInfo.setWeight(jsonObj.getInt("weight"));
			userInfo.setHead(jsonObj.getString("headImageName"));
			// stepLength is read as a double, narrowed to float and stored through setBmi.
			userInfo.setBmi((float) jsonObj.getDouble("stepLength"));
			Log.e("JsonUtils", "getId =" + userInfo.getId());
			Log.e("JsonUtils", "getNick =" + userInfo.getNick());
			Log.e("JsonUtils", "getSex =" + userInfo.getSex());
			Log.e("JsonUtils", "getBirth =" + userInfo.getBirth());
			Log.e("JsonUtils", "getHigh =" + userInfo.getHeight());
			Log.e("JsonUtils", "getWeight =" + userInfo.getWeight());
			Log.e("JsonUtils", "getHead =" + userInfo.getHead());
			Log.e("JsonUtils", "stepLength =" + userInfo.getBmi());
		} catch (Exception e) {
			Log.e("JsonUtils", "解析json失败 error:" + e.toString());
			return null;
		}
		return userInfo;
	}

}
