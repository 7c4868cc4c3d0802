/*
 * Stores step-activity history in table_history_active and reads it back: saveHistoryActive writes
 * one Schedule as a row, getActiveById rebuilds a Schedule from the row with a given hr_id, and
 * exportActiveList gathers the rows that start on one date and writes their start times and
 * activity data to a text file. One shared instance comes from getInstance and keeps the Context
 * of its first call. Each method opens the database through SqliteDatabaseManager with a caller
 * label and closes it again before returning.
 */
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
	
	/**
	 * Log tag for every log call in this class.
	 */
	final String tag = "ActiveManager";
	private Context context = null;
	/**
	 * Created on the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	private static ActiveManager instance = null;

	private ActiveManager(Context context) {
		this.context = context;
	}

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

		// A null record writes nothing and logs no failure.
		if (activeInfo == null) {
			return;
		}

		// Any exception is only logged, so the caller cannot tell whether the row was stored.
		try {
			SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
					"ActiveManager->saveHistoryActiveData()");
			// The single insert runs in a transaction; setTransactionSuccessful must come before
			// endTransaction, or endTransaction rolls the insert back.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("hr_parent_id", 0);
			
			// getActiveById and exportActiveList read these columns back, so a change here must be
			// made in all three places.
			values.put("hr_calories", activeInfo.getCalories());
			values.put("hr_distance", activeInfo.getDistance());
			values.put("hr_step_Reference", activeInfo.getSteps());

			values.put("hr_measure_interval",
					activeInfo.getMeasureInterval());
			
			values.put( "hr_start_year", activeInfo.getStartYear() );
			values.put( "hr_start_month", activeInfo.getStartMonth());
			values.put( "hr_start_day", activeInfo.getStartDay() );
			values.put( "hr_start_hour",activeInfo.getStartHour() );
			values.put( "hr_start_minute", activeInfo.getStartMinute() );
			values.put( "hr_start_second", activeInfo.getStartSecond() );
			values.put( "hr_end_year", activeInfo.getEndYear());
			values.put( "hr_end_month", activeInfo.getEndMonth() );
			values.put( "hr_end_day", activeInfo.getEndDay() );
			values.put( "hr_end_hour",activeInfo.getEndHour() );
			values.put( "hr_end_minute", activeInfo.getEndMinute() );
			values.put( "hr_end_second", activeInfo.getEndSecond() );
			
			values.put("active_version", activeInfo.getVersion());
			values.put("active_gpsFlag", activeInfo.getGpsFlag());
			values.put("active_activeData", activeInfo.getActiveData());
			values.put("active_isSynchronized", activeInfo.getSynced());
			values.put("active_stepLength", activeInfo.getStepLength());
			// The row id returned by insert is discarded, so the caller does not learn the new
			// hr_id.
			db.insert("table_history_active" , null, values);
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
		// Returns null when no row has this hr_id; with several matches only the first is read.
		android.util.Log.e(tag, "获取计算历史活动:    activeId = " + activeId );

		Schedule activeInfo = null;
		
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"ActiveManager->getActiveById");
		// The id is passed as a string selection argument, so id 42 becomes "42".
		Cursor cursor = db.query(
				"table_history_active" , null, "hr_id = ? ",
				new String[] { activeId + "" }, null, null,
				null);
	
		if (cursor.moveToNext()) {
			activeInfo = new Schedule();
			// done is always true and id takes the requested id; neither comes from a column.
			activeInfo.setDone(true);
			activeInfo.setId(activeId);
			activeInfo.setStartYear(cursor.getInt(cursor
					.getColumnIndex("hr_start_year")));
			activeInfo.setStartMonth(cursor.getInt(cursor
					.getColumnIndex("hr_start_month")));
			activeInfo.setStartDay(cursor.getInt(cursor
					.getColumnIndex("hr_start_day")));
			activeInfo.setStartHour(cursor.getInt(cursor
					.getColumnIndex("hr_start_hour")));	
			activeInfo.setStartMinute(cursor.getInt(cursor
					.getColumnIndex("hr_start_minute")));
			activeInfo.setStartSecond(cursor.getInt(cursor
					.getColumnIndex("hr_start_second")));
			activeInfo.setEndYear(cursor.getInt(cursor
					.getColumnIndex("hr_end_year")));
			activeInfo.setEndMonth(cursor.getInt(cursor
					.getColumnIndex("hr_end_month")));
			activeInfo.setEndDay(cursor.getInt(cursor
					.getColumnIndex("hr_end_day")));
			activeInfo.setEndHour(cursor.getInt(cursor
					.getColumnIndex("hr_end_hour")));	
			activeInfo.setEndMinute(cursor.getInt(cursor
					.getColumnIndex("hr_end_minute")));
			activeInfo.setEndSecond(cursor.getInt(cursor
					.getColumnIndex("hr_end_second")));
			
			activeInfo.setMeasureInterval(cursor.getInt(cursor
					.getColumnIndex("hr_measure_interval")));
			activeInfo.setSteps(cursor.getInt(cursor
					.getColumnIndex("hr_step_Reference")));
			activeInfo.setDistance(cursor.getString(cursor
					.getColumnIndex("hr_distance")));
			activeInfo.setCalories(cursor.getInt(cursor
					.getColumnIndex("hr_calories")));
			activeInfo.setVersion(cursor.getInt(cursor
					.getColumnIndex("active_version")));
			
			// 版本 3 及以上才有以下字段
			if (activeInfo.getVersion() >= 3) {
				activeInfo.setGpsFlag(cursor.getInt(cursor
						.getColumnIndex("active_gpsFlag")));
				activeInfo.setActiveData(cursor.getString(cursor
						.getColumnIndex("active_activeData")));
				activeInfo.setStepLength(cursor.getFloat(cursor
						.getColumnIndex("active_stepLength")));
				activeInfo.setSynced(cursor.getInt(cursor
						.getColumnIndex("active_isSynchronized")));
			}
		}
		// The cursor is closed before the database so that no open cursor outlives the connection.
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

		// Uses the context parameter, not the field set by getInstance.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"HistoryDatamanager->getActiveList()");

		// Matches the start date exactly; year, month and day become strings, so month 5 is
		// compared as "5".
		Cursor cursor = db.query(
				"table_history_active" , null, "hr_start_year =? and "
						+ "hr_start_month =? and "
						+ "hr_start_day =? ", new String[] {
						year + "", month + "", day + "" }, null, null, null);
		// Rows are loaded fully before the database is closed; the text is built afterwards from
		// this list.
		List<Schedule> activeList = new ArrayList<Schedule>();
		while (cursor.moveToNext()) {
			Schedule active = new Schedule();
			// The parent id is 0 for rows saved by saveHistoryActive.
			active.setId(cursor.getInt(cursor
					.getColumnIndex("hr_id")));
			active.setParentId(cursor.getInt(cursor
					.getColumnIndex("hr_parent_id")));
			active.setStartYear(cursor
					.getInt(cursor.getColumnIndex("hr_start_year")));
			active.setStartMonth(cursor
					.getInt(cursor.getColumnIndex("hr_start_month")));
			active.setStartDay(cursor
					.getInt(cursor.getColumnIndex("hr_start_day")));
			active.setStartHour(cursor
					.getInt(cursor.getColumnIndex("hr_start_hour")));
			active.setStartMinute(cursor
					.getInt(cursor.getColumnIndex("hr_start_minute")));
			active.setStartSecond(cursor
					.getInt(cursor.getColumnIndex("hr_start_second")));
			active.setEndYear(cursor
					.getInt(cursor.getColumnIndex("hr_end_year")));
			active.setEndMonth(cursor
					.getInt(cursor.getColumnIndex("hr_end_month")));
			active.setEndDay(cursor
					.getInt(cursor.getColumnIndex("hr_end_day")));
			active.setEndHour(cursor
					.getInt(cursor.getColumnIndex("hr_end_hour")));
			active.setEndMinute(cursor
					.getInt(cursor.getColumnIndex("hr_end_minute")));
			active.setEndSecond(cursor
					.getInt(cursor.getColumnIndex("hr_end_second")));

			active.setMeasureInterval(cursor.getInt(cursor
					.getColumnIndex("hr_measure_interval")));
			active.setSteps(cursor.getInt(cursor
					.getColumnIndex("hr_step_Reference")));
			active.setDistance(cursor.getString(cursor
					.getColumnIndex("hr_distance")));
			active.setCalories(cursor
					.getInt(cursor.getColumnIndex("hr_calories")));

			active.setVersion(cursor.getInt(cursor
					.getColumnIndex("active_version")));
			
			// Unlike getActiveById, these columns are read whatever the version, and the synced
			// flag is not read.
			active.setGpsFlag(cursor.getInt(cursor
					.getColumnIndex("active_gpsFlag")));
			active.setActiveData(cursor.getString(cursor
					.getColumnIndex("active_activeData")));
			active.setStepLength(cursor.getFloat(cursor
					.getColumnIndex("active_stepLength")));

			activeList.add(active);
		}
		cursor.close();

		SqliteDatabaseManager.closeDatabase(context,
				"HistoryDatamanager->getActiveList()");

		// An empty result writes no file and shows a no-data toast instead.
		if (activeList != null && activeList.size() > 0) {
			String content = "";
			// Rows are written in the order the query returns them, since no ordering is given.
			for (Schedule info : activeList) {

				// Each record starts after a blank line. For example, a start of 2024-5-7 8:3:9
				// gives "2024-5-7    8:3:9        " followed by the activity data.
				content += "\r\n\r\n";
				content += ""
						+ info.getStartYear() + "-" + info.getStartMonth()
						+ "-" + info.getStartDay() + "    "
						+ info.getStartHour() + ":"
						+ info.getStartMinute() + ":" + info.getStartSecond()
						+ "        ";
				// Null activity data is written as nothing.
				content += info.getActiveData() == null ? "" : info.getActiveData();

			}
			// The directory is named from the name of the device saved in DevicePrefs, and the
			// file name ends with the date without zero padding, so month 5 day 7 gives -5-7.txt.
			FileLogger
					.writeToFile("ActiveManager", "/sdcard/_vibyte_"+DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName()+"/",
							"活动数据" + year + "-" + month + "-" + day + ".txt",
							content);
			// Both branches show a Toast, so this method must run on a thread with a Looper, such
			// as the main thread.
			Toast.makeText(context, "保存成功" + year + "-" + month + "-" + day,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "没有数据" + year + "-" + month + "-" + day,
					Toast.LENGTH_SHORT).show();
		}
	}

}
