/*
 * Turns JSON array responses into lists of NetHistory, NetActive, NetMotion and NetLocation
 * records. Each of the four static parsers follows the same steps: it rejects null or very short
 * input, parses a JSONArray, copies each element's keys onto a fresh record and appends it. Any
 * exception, such as a missing key or a value that Integer.parseInt rejects, is logged and turns
 * the whole result into null. Callers therefore get every record or none. Null also comes back for
 * an empty array, so an empty response cannot be told apart from a failure.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

import com.melrotro.android.vibyte.server.netdata.NetActive;
import com.melrotro.android.vibyte.server.netdata.NetHistory;
import com.melrotro.android.vibyte.server.netdata.NetLocation;
import com.melrotro.android.vibyte.server.netdata.NetMotion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史数据解析工具类
 */
public class HistoryParser {

	/**
	 * <b> purpose：解析每日总览记录 </b> <br/>
	 */
	public static List<NetHistory> parseDailySummaries(String responseContent) {
		try {
			// Input under 10 characters returns null before any parsing, e.g. "[]", which is 2
			// characters.
			if (responseContent == null || responseContent.length() < 10) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(responseContent);
			// An empty array returns null, not an empty list.
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			NetHistory report;
			int length = jsonArray.length();
			List<NetHistory> list = new ArrayList<NetHistory>();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				report = new NetHistory();
				report.hid = jsonObj.getString("hid");
				report.userId = jsonObj.getString("userId");
				// Numeric fields are read with getString and then Integer.parseInt, so a JSON
				// number or a numeric string both work. A decimal such as 3.5 throws, and the
				// whole parse returns null.
				report.year = Integer.parseInt(jsonObj.getString("year"));
				report.month = Integer.parseInt(jsonObj.getString("month"));
				report.day = Integer.parseInt(jsonObj.getString("day"));
				report.step = Integer.parseInt(jsonObj.getString("step"));
				// distance is kept as a string, unlike the other measures.
				report.distance = jsonObj.getString("distance");
				report.calories = Integer.parseInt(jsonObj.getString("calories"));
				// The JSON key is the lower-case activetime, while the field is activeTime.
				report.activeTime = Integer.parseInt(jsonObj.getString("activetime"));
				report.hr288Content = jsonObj.getString("hr288Content");
				list.add(report);
			}
			return list;
		} catch (Exception e) {
			Log.e("HistoryParse", "解析json失败 error:" + e.toString());
			return null;
		}

	}

	/**
	 * <b> purpose：解析活动记录 </b> <br/>
	 */
	public static List<NetActive> parseActivityRecords(String responseContent) {
		try {
			if (responseContent == null || responseContent.length() < 10) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(responseContent);
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			NetActive activeRecord;

			List<NetActive> list = new ArrayList<NetActive>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				activeRecord = new NetActive();
				activeRecord.pid = jsonObj.getString("pid");
				activeRecord.userId = jsonObj.getString("userId");
				// Start and end moments arrive as six separate integer fields each and are copied
				// without combining them.
				activeRecord.startYear = Integer.parseInt(jsonObj.getString("startYear"));
				activeRecord.startMonth = Integer.parseInt(jsonObj.getString("startMonth"));
				activeRecord.startDay = Integer.parseInt(jsonObj.getString("startDay"));
				activeRecord.startHour = Integer.parseInt(jsonObj.getString("startHour"));
				activeRecord.startMinute = Integer.parseInt(jsonObj.getString("startMinute"));
				activeRecord.startSecond = Integer.parseInt(jsonObj.getString("startSecond"));
				activeRecord.endYear = Integer.parseInt(jsonObj.getString("endYear"));
				activeRecord.endMonth = Integer.parseInt(jsonObj.getString("endMonth"));
				activeRecord.endDay = Integer.parseInt(jsonObj.getString("endDay"));
				activeRecord.endHour = Integer.parseInt(jsonObj.getString("endHour"));
				activeRecord.endMinute = Integer.parseInt(jsonObj.getString("endMinute"));
				activeRecord.endSecond = Integer.parseInt(jsonObj.getString("endSecond"));
				activeRecord.measureInterval = Integer.parseInt(jsonObj.getString("measureInterval"));
				activeRecord.step = Integer.parseInt(jsonObj.getString("step"));
				activeRecord.distance = jsonObj.getString("distance");
				activeRecord.calories = Integer.parseInt(jsonObj.getString("calories"));
				activeRecord.hrsAndSteps = jsonObj.getString("hrsAndSteps");
				activeRecord.location = jsonObj.getString("location");
				// version and gpsFlag use getInt directly rather than getString plus parseInt.
				activeRecord.version = jsonObj.getInt("version");
				activeRecord.gpsFlag = jsonObj.getInt("gpsFlag");
				activeRecord.activeData = jsonObj.getString("activeData");
				// The stepLength value is parsed as a float and stored in scale.
				activeRecord.scale = Float.parseFloat(jsonObj.getString("stepLength"));
				list.add(activeRecord);
			}
			return list;

		} catch (Exception e) {
			Log.e("HistoryParse", "解析json失败 error:" + e.toString());
			return null;
		}
	}

	/**
	 * <b> purpose：解析运动数据记录 </b> <br/>
	 */
	public static List<NetMotion> parseMotionRecords(String responseContent) {

		try {
			if (responseContent == null || responseContent.length() < 10) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(responseContent);
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			NetMotion report;

			int length = jsonArray.length();

			List<NetMotion> list = new ArrayList<NetMotion>();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				report = new NetMotion();
				report.pid = jsonObj.getString("pid");
				report.userId = jsonObj.getString("userId");
				report.year = Integer.parseInt(jsonObj.getString("year"));
				report.month = Integer.parseInt(jsonObj.getString("month"));
				report.day = Integer.parseInt(jsonObj.getString("day"));
				// motionData is copied as an unparsed string.
				report.motionData = jsonObj.getString("motionData");
				list.add(report);
			}
			return list;
		} catch (Exception e) {
			Log.e("HistoryParse", "解析json失败 error:" + e.toString());
			return null;
		}

	}

	/**
	 * <b> purpose：解析时间段记录 </b> <br/>
	 */
	public static List<NetLocation> parseTimeSlotRecords(String responseContent) {

		try {
			if (responseContent == null || responseContent.length() < 10) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(responseContent);
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			NetLocation report;
			List<NetLocation> list = new ArrayList<NetLocation>();
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				// Each field is logged before the record is built. These getString calls already
				// throw on a missing key, so such an element reaches the catch before any
				// NetLocation is created for it.
				Log.e("HistoryParse", jsonObj.getString("userId"));
				Log.e("HistoryParse", jsonObj.getString("year"));
				Log.e("HistoryParse", jsonObj.getString("month"));
				Log.e("HistoryParse", jsonObj.getString("day"));
				Log.e("HistoryParse", jsonObj.getString("startHour"));
				Log.e("HistoryParse", jsonObj.getString("startMinute"));
				Log.e("HistoryParse", jsonObj.getString("startSecond"));
				Log.e("HistoryParse", jsonObj.getString("endHour"));
				Log.e("HistoryParse", jsonObj.getString("endMinute"));
				Log.e("HistoryParse", jsonObj.getString("endSecond"));
				Log.e("HistoryParse", jsonObj.getString("content"));
				Log.e("HistoryParse", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

				report = new NetLocation();
				report.userId = jsonObj.getString("userId");
				report.year = Integer.parseInt(jsonObj.getString("year"));
				report.month = Integer.parseInt(jsonObj.getString("month"));
				report.day = Integer.parseInt(jsonObj.getString("day"));
				report.startHour = Integer.parseInt(jsonObj.getString("startHour"));
				report.startMinute = Integer.parseInt(jsonObj.getString("startMinute"));
				report.startSecond = Integer.parseInt(jsonObj.getString("startSecond"));
				report.endHour = Integer.parseInt(jsonObj.getString("endHour"));
				report.endMinute = Integer.parseInt(jsonObj.getString("endMinute"));
				report.endSecond = Integer.parseInt(jsonObj.getString("endSecond"));
				// content is copied as an unparsed string.
				report.content = jsonObj.getString("content");
				list.add(report);
			}
			return list;
		} catch (Exception e) {
			Log.e("HistoryParse", "解析json失败 error:" + e.toString());
			return null;
		}

	}

}
