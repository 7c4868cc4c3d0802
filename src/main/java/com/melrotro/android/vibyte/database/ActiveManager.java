package com.melrotro.android.vibyte.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.storage.DevicePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步历史数据通用操作工具类
 */
public class ActiveManager {
	
	final String tag = "ActiveManager";
	private Context context = null;
	private static ActiveManager instance = null;

	private ActiveManager(Context context) {
		this.context = context;
	}

	/**
	 * Lazily created and not synchronized. The Context from the first call is kept for every later
	 * caller.
	 */
	public static ActiveManager getInstance(Context context) {
		if (instance == null)
			instance = new ActiveManager(context);
		return instance;
	}

	/**
	 * 添加一条计步历史数据记录
	 * 
	 * @param activeInfo
	 */
	public synchronized void saveHistoryActive(Schedule activeInfo) {
		android.util.Log.e(tag, "------------保存历史活动");

		// A null record is ignored and nothing is written.
		if (activeInfo == null) {
			return;
		}

		// Any exception is logged and swallowed, so callers get no signal that the row was not
		// stored.
		try {
			SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
					"ActiveManager->saveHistoryActiveData()");
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// Rows saved here always have parent id 0.
			values.put("hr_parent_id", 0);
			
			// The column names do not match the Schedule fields they hold. getActiveById and
			// exportActiveList read back with the same pairing, so a change here must be made in
			// all three places.
			values.put("hr_calories", activeInfo.getRank());
			values.put("hr_distance", activeInfo.getLabel());
			values.put("hr_step_Reference", activeInfo.getSteps());

			values.put("hr_measure_interval",
					activeInfo.getCalories());
			
			// The twelve start/end columns take id, kind, color, level, year, month, day, hour,
			// minute, endHour, endMinute and duration, in that order.
			values.put( "hr_start_year", activeInfo.getId() );
			values.put( "hr_start_month", activeInfo.getKind());
			values.put( "hr_start_day", activeInfo.getColor() );
			values.put( "hr_start_hour",activeInfo.getLevel() );
			values.put( "hr_start_minute", activeInfo.getYear() );
			values.put( "hr_start_second", activeInfo.getMonth() );
			values.put( "hr_end_year", activeInfo.getDay());
			values.put( "hr_end_month", activeInfo.getHour() );
			values.put( "hr_end_day", activeInfo.getMinute() );
			values.put( "hr_end_hour",activeInfo.getEndHour() );
			values.put( "hr_end_minute", activeInfo.getEndMinute() );
			values.put( "hr_end_second", activeInfo.getDuration() );
			
			// This value is the version that decides whether getActiveById reads the four columns
			// below it.
			values.put("active_version", activeInfo.getOffset());
			values.put("active_gpsFlag", activeInfo.getCode());
			values.put("active_activeData", activeInfo.getNote());
			values.put("active_isSynchronized", activeInfo.getQuality());
			values.put("active_stepLength", activeInfo.getRatio());
			db.insert("table_history_active" , null, values);
			// Without this mark, endTransaction rolls the insert back.
			db.setTransactionSuccessful();
			db.endTransaction();
			SqliteDatabaseManager.closeDatabase(context,
					"ActiveManager->saveHistoryActiveData()");
			android.util.Log.e(tag, "历史活动数据单条保存结束!");
		} catch (Exception e) {
			android.util.Log.e(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 保存历史活动数据失败！ error:"+e.toString());
		}
	}

	/**
	 * 获取一条计步历史数据记录
	 * 
	 * @param activeId
	 * @return activeInfo
	 */
	public Schedule getActiveById(int activeId) {
		android.util.Log.e(tag, "获取计算历史活动:    activeId = " + activeId );

		// Stays null when no row has this hr_id.
		Schedule activeInfo = null;
		
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"ActiveManager->getActiveById");
		Cursor cursor = db.query(
				"table_history_active" , null, "hr_id = ? ",
				new String[] { activeId + "" }, null, null,
				null);
	
		// Only the first matching row is read.
		if (cursor.moveToNext()) {
			activeInfo = new Schedule();
			// done is always true and score takes the requested id; neither comes from a column.
			activeInfo.setDone(true);
			activeInfo.setScore(activeId);
			activeInfo.setId(cursor.getInt(cursor
					.getColumnIndex("hr_start_year")));
			activeInfo.setKind(cursor.getInt(cursor
					.getColumnIndex("hr_start_month")));
			activeInfo.setColor(cursor.getInt(cursor
					.getColumnIndex("hr_start_day")));
			activeInfo.setLevel(cursor.getInt(cursor
					.getColumnIndex("hr_start_hour")));	
			activeInfo.setYear(cursor.getInt(cursor
					.getColumnIndex("hr_start_minute")));
			activeInfo.setMonth(cursor.getInt(cursor
					.getColumnIndex("hr_start_second")));
			activeInfo.setDay(cursor.getInt(cursor
					.getColumnIndex("hr_end_year")));
			activeInfo.setHour(cursor.getInt(cursor
					.getColumnIndex("hr_end_month")));
			activeInfo.setMinute(cursor.getInt(cursor
					.getColumnIndex("hr_end_day")));
			activeInfo.setEndHour(cursor.getInt(cursor
					.getColumnIndex("hr_end_hour")));	
			activeInfo.setEndMinute(cursor.getInt(cursor
					.getColumnIndex("hr_end_minute")));
			activeInfo.setDuration(cursor.getInt(cursor
					.getColumnIndex("hr_end_second")));
			
			activeInfo.setCalories(cursor.getInt(cursor
					.getColumnIndex("hr_measure_interval")));
			activeInfo.setSteps(cursor.getInt(cursor
					.getColumnIndex("hr_step_Reference")));
			activeInfo.setLabel(cursor.getString(cursor
					.getColumnIndex("hr_distance")));
			activeInfo.setRank(cursor.getInt(cursor
					.getColumnIndex("hr_calories")));
			activeInfo.setOffset(cursor.getInt(cursor
					.getColumnIndex("active_version")));
			
			// 版本 3 及以上才有以下字段
			if (activeInfo.getOffset() >= 3) {
				// Below version 3 these four fields keep the values a new Schedule starts with.
				activeInfo.setCode(cursor.getInt(cursor
						.getColumnIndex("active_gpsFlag")));
				activeInfo.setNote(cursor.getString(cursor
						.getColumnIndex("active_activeData")));
				activeInfo.setRatio(cursor.getFloat(cursor
						.getColumnIndex("active_stepLength")));
				activeInfo.setQuality(cursor.getInt(cursor
						.getColumnIndex("active_isSynchronized")));
			}
		}
		cursor.close();
		SqliteDatabaseManager.closeDatabase(context,
				"ActiveManager -> measureHistoryActiveById()");
		return activeInfo;
	}
	
	
	

	/**
	 * 导出计步活动记录
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void exportActiveList(Context context, int year, int month, int day) {
		System.currentTimeMillis();

		// The Context argument, not the stored one, is used for the database and the toasts. Toast
		// needs a thread with a Looper, so call this from the UI thread.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"HistoryDatamanager->getActiveList()");

		// year, month and day are matched against the columns that saveHistoryActive fills from
		// getId, getKind and getColor.
		Cursor cursor = db.query(
				"table_history_active" , null, "hr_start_year =? and "
						+ "hr_start_month =? and "
						+ "hr_start_day =? ", new String[] {
						year + "", month + "", day + "" }, null, null, null);
		List<Schedule> activeList = new ArrayList<Schedule>();
		while (cursor.moveToNext()) {
			Schedule active = new Schedule();
			// score carries the row id and sequence the parent id, which is 0 for rows saved by
			// saveHistoryActive.
			active.setScore(cursor.getInt(cursor
					.getColumnIndex("hr_id")));
			active.setSequence(cursor.getInt(cursor
					.getColumnIndex("hr_parent_id")));
			active.setId(cursor
					.getInt(cursor.getColumnIndex("hr_start_year")));
			active.setKind(cursor
					.getInt(cursor.getColumnIndex("hr_start_month")));
			active.setColor(cursor
					.getInt(cursor.getColumnIndex("hr_start_day")));
			active.setLevel(cursor
					.getInt(cursor.getColumnIndex("hr_start_hour")));
			active.setYear(cursor
					.getInt(cursor.getColumnIndex("hr_start_minute")));
			active.setMonth(cursor
					.getInt(cursor.getColumnIndex("hr_start_second")));
			active.setDay(cursor
					.getInt(cursor.getColumnIndex("hr_end_year")));
			active.setHour(cursor
					.getInt(cursor.getColumnIndex("hr_end_month")));
			active.setMinute(cursor
					.getInt(cursor.getColumnIndex("hr_end_day")));
			active.setEndHour(cursor
					.getInt(cursor.getColumnIndex("hr_end_hour")));
			active.setEndMinute(cursor
					.getInt(cursor.getColumnIndex("hr_end_minute")));
			active.setDuration(cursor
					.getInt(cursor.getColumnIndex("hr_end_second")));

			active.setCalories(cursor.getInt(cursor
					.getColumnIndex("hr_measure_interval")));
			active.setSteps(cursor.getInt(cursor
					.getColumnIndex("hr_step_Reference")));
			active.setLabel(cursor.getString(cursor
					.getColumnIndex("hr_distance")));
			active.setRank(cursor
					.getInt(cursor.getColumnIndex("hr_calories")));

			// Unlike getActiveById, the version-3 columns are read whatever the version, and
			// active_isSynchronized is not read.
			active.setOffset(cursor.getInt(cursor
					.getColumnIndex("active_version")));
			
			active.setCode(cursor.getInt(cursor
					.getColumnIndex("active_gpsFlag")));
			active.setNote(cursor.getString(cursor
					.getColumnIndex("active_activeData")));
			active.setRatio(cursor.getFloat(cursor
					.getColumnIndex("active_stepLength")));

			activeList.add(active);
		}
		cursor.close();

		SqliteDatabaseManager.closeDatabase(context,
				"HistoryDatamanager->getActiveList()");

		if (activeList != null && activeList.size() > 0) {
			String content = "";
			for (Schedule info : activeList) {

				// Each record starts after a blank line. For example, id 2024, kind 5, color 7,
				// level 8, year 3, month 9 gives "2024-5-7    8:3:9        " followed by the note.
				content += "\r\n\r\n";
				content += ""
						+ info.getId() + "-" + info.getKind()
						+ "-" + info.getColor() + "    "
						+ info.getLevel() + ":"
						+ info.getYear() + ":" + info.getMonth()
						+ "        ";
				// A null note is written as nothing.
				content += info.getNote() == null ? "" : info.getNote();

			}
			// The file goes in a folder named after the stored device, with a name such as
			// "活动数据2024-5-7.txt" (no zero padding).
			FileLogger
					.writeToFile("ActiveManager", "/sdcard/_vibyte_"+DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName()+"/",
							"活动数据" + year + "-" + month + "-" + day + ".txt",
							content);
			Toast.makeText(context, "保存成功" + year + "-" + month + "-" + day,
					Toast.LENGTH_SHORT).show();
		} else {
			// A day with no rows only shows a toast and writes no file.
			Toast.makeText(context, "没有数据" + year + "-" + month + "-" + day,
					Toast.LENGTH_SHORT).show();
		}
	}

}
