/*
 * Stores a day's fitness history in SQLite and reads it back for history lists, day views, sleep
 * charts and synchronization. A write puts one day row in table_history_data, its per-day
 * heart-rate values in table_hr, its activities in table_history_active and activity segments in
 * table_history_hr, each with their own heart-rate rows in table_hr; every child row points at its
 * parent's generated id. Readers follow the same links back into DetailedDayRecord, Schedule,
 * Segment, HistoryItem and Timetable objects, and take today's figures from TodayDataManager where
 * a date is today. Each query or write method pairs an open through SqliteDatabaseManager,
 * labelled with a tag, with a close. Activity rows are updated or deleted by matching all six
 * start-time columns.
 */
package com.melrotro.android.vibyte.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrotro.android.vibyte.clib.SleepManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.IntTriple;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.model.SleepObject;
import com.melrotro.android.vibyte.model.Timetable;
import com.melrotro.android.vibyte.ui.history.HistoryItem;
import com.melrotro.android.vibyte.ui.sport.SleepDetailHelper;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {
	private final String TAG = "HistoryDataManager";
	
	TodayDataManager dataHelper;
	Context context;
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static HistoryDataManager instance = null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private HistoryDataManager(Context context){
		this.context = context;
		dataHelper = TodayDataManager.getInstance(context);
	} 
	
	/**
	 * Singleton mode
	 * 
	 * @param context
	 * @return
	 */
	public static HistoryDataManager getInstance(Context context) {
		// Only the first call builds the object, so the Context passed then is the one used from
		// then on; once instance is set, later Context arguments are ignored.
		if (instance == null) {
			instance = new HistoryDataManager(context);
		}

		return instance;
	}
	
	/**
	 * 保存日数据  
	 * 
	 * @param histroyData
	 */
	public synchronized void insertHistoryData(DetailedDayRecord histroyData) {
		try {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 保存历史数据......");
			if (histroyData != null) {
				// All rows of one day go into a single transaction. If anything inside throws,
				// setTransactionSuccessful is skipped and endTransaction in the finally block
				// rolls the whole day back and closes the database. The outer catch only logs, so
				// the caller gets no signal that the save failed.
				SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->put()");
				db.beginTransaction();
				try {
				ContentValues values = new ContentValues();
				values.put("history_data_type",histroyData.getType());
				values.put("history_data_date",histroyData.getDate()); 
				values.put("history_data_year",histroyData.getYear());
				values.put("history_data_month",histroyData.getMonth());
				values.put("history_data_day",histroyData.getDay());
				values.put("history_data_week",histroyData.getWeekday());
				values.put("history_data_step",histroyData.getSteps());
				values.put("history_data_distance",histroyData.getDistance());
				values.put("history_data_calories",histroyData.getCalories());
				// Columns and getters do not pair by name: getScore goes into
				// history_data_hasSynchronized, getCount into history_data_activetime and getTitle
				// into history_data_motion. The readers below read these same columns back.
				values.put("history_data_hasSynchronized",histroyData.getScore());
				values.put("history_data_activetime",histroyData.getCount());
				values.put("history_data_motion",histroyData.getTitle());
				// The generated row id becomes hr_parent_id both for the hr288 rows in table_hr
				// and for each activity row in table_history_active.
				long historyId = db.insert("table_history_data", null,values);
				if (histroyData.getSlots() != null && histroyData.getSlots().length > 0) {
					// One ContentValues is reused for every slot, which works because each pass
					// overwrites all three keys before the insert.
					ContentValues values2 = new ContentValues();
					for (int i = 0, j = histroyData.getSlots().length; i < j; i++) {
						values2.put("hr_value", histroyData.getSlots()[i]);
						values2.put("hr_parent_id", historyId);
						values2.put("hr_type", "hr288");
						db.insert("table_hr", null, values2);
					}
				}
				
				if (histroyData.getEntries() != null && histroyData.getEntries().size() > 0) {
					ContentValues valuesActive = new ContentValues();
					// valuesActive is reused the same way; every key is put again for each entry,
					// so no value carries over from one activity into the next.
					for (int i = 0, j = histroyData.getEntries().size(); i < j; i++) {
						valuesActive.put("hr_parent_id", historyId);
						valuesActive.put("hr_calories", histroyData.getEntries().get(i).getCalories());
						valuesActive.put("hr_distance", histroyData.getEntries().get(i).getDistance());
						valuesActive.put("hr_step_Reference", histroyData.getEntries().get(i).getSteps());
						valuesActive.put("hr_measure_interval", histroyData.getEntries().get(i).getMeasureInterval());
						valuesActive.put("hr_start_year", histroyData.getEntries().get(i).getStartYear());
						valuesActive.put("hr_start_month", histroyData.getEntries().get(i).getStartMonth());
						valuesActive.put("hr_start_day", histroyData.getEntries().get(i).getStartDay());
						valuesActive.put("hr_start_hour", histroyData.getEntries().get(i).getStartHour());
						valuesActive.put("hr_start_minute", histroyData.getEntries().get(i).getStartMinute());
						valuesActive.put("hr_start_second", histroyData.getEntries().get(i).getStartSecond());
						valuesActive.put("hr_end_year", histroyData.getEntries().get(i).getEndYear());
						valuesActive.put("hr_end_month", histroyData.getEntries().get(i).getEndMonth());
						valuesActive.put("hr_end_day", histroyData.getEntries().get(i).getEndDay());
						valuesActive.put("hr_end_hour", histroyData.getEntries().get(i).getEndHour());
						valuesActive.put("hr_end_minute", histroyData.getEntries().get(i).getEndMinute());
						valuesActive.put("hr_end_second", histroyData.getEntries().get(i).getEndSecond());
						
						
						// activeId links this activity's segment rows through historyhr_parent_id.
						long activeId = db.insert("table_history_active", null, valuesActive);
						
						if (histroyData.getEntries().get(i).getSegments() != null && histroyData.getEntries().get(i).getSegments().size() > 0) {
							for (int m = 0, n = histroyData.getEntries().get(i).getSegments().size(); m < n; m++) {
								ContentValues valuesHr12AndStep = new ContentValues();
								valuesHr12AndStep.put("historyhr_parent_id", activeId);
								valuesHr12AndStep.put("historyhr_stepadd", histroyData.getEntries().get(i).getSegments().get(m).getStepDelta());
								valuesHr12AndStep.put("historyhr_speed", histroyData.getEntries().get(i).getSegments().get(m).getSpeeds());
								
								// hr12 rows share table_hr and its hr_parent_id column with the
								// hr288 rows, but here the parent is a table_history_hr id rather
								// than a day id. Only hr_type keeps the two kinds apart when
								// get288HrValues and getHr12AndStepList2 query them.
								long hr12AndStepId = db.insert("table_history_hr", null, valuesHr12AndStep);
								
								if (histroyData.getEntries().get(i).getSegments().get(m).getHeartRates() != null && histroyData.getEntries().get(i).getSegments().get(m).getHeartRates().length > 0) {
									int [] hr12s = (int[]) histroyData.getEntries().get(i).getSegments().get(m).getHeartRates();
									for(int z = 0, x = hr12s.length; z< x; z++){
										ContentValues values3 = new ContentValues();
										values3.put("hr_parent_id", hr12AndStepId);
										values3.put("hr_type", "hr12");
										values3.put("hr_value", histroyData.getEntries().get(i).getSegments().get(m).getHeartRates()[z]);
										db.insert("table_hr", null, values3);
									}
								}
							}
						}
					}
				}
		
				// Reached only when every step above ran. For example, a day with 288 slots and
				// two entries of three segments, each segment holding twelve heart rates, commits
				// 1 + 288 + 2 + 6 + 72 = 369 rows at once.
				db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->put()");
				}
				Log.e(TAG, "历史数据单条保存结束!");
			}
		} catch (Exception e) {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 保存历史数据失败！ error:"+ e.toString());
		}
		
	} 
	
	/**
	 * 保存日数据  
	 * 
	 * @param histroyData
	 */
	public synchronized void insertHistoryDataLogged(DetailedDayRecord histroyData) {
		// Writes the same row tree as insertHistoryData, with three differences: five extra
		// activity columns are stored, segments are written only for activity versions below 3,
		// and a log line is written when the slots, entries, segments or segment heart rates are
		// missing.
		try {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 保存历史数据......");
			if (histroyData != null) {
				SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->put()");
				db.beginTransaction();
				try {
				ContentValues values = new ContentValues();
				values.put("history_data_type",histroyData.getType());
				values.put("history_data_date",histroyData.getDate()); 
				values.put("history_data_year",histroyData.getYear());
				values.put("history_data_month",histroyData.getMonth());
				values.put("history_data_day",histroyData.getDay());
				values.put("history_data_week",histroyData.getWeekday());
				values.put("history_data_step",histroyData.getSteps());
				values.put("history_data_distance",histroyData.getDistance());
				values.put("history_data_calories",histroyData.getCalories());
				values.put("history_data_hasSynchronized",histroyData.getScore());
				values.put("history_data_activetime",histroyData.getCount());
				values.put("history_data_motion",histroyData.getTitle());
				long historyId = db.insert("table_history_data", null,values);
				if (histroyData.getSlots() != null && histroyData.getSlots().length > 0) {
					ContentValues values2 = new ContentValues();
					for (int i = 0, j = histroyData.getSlots().length; i < j; i++) {
						values2.put("hr_value", histroyData.getSlots()[i]);
						values2.put("hr_parent_id", historyId);
						values2.put("hr_type", "hr288");
						db.insert("table_hr", null, values2);
					}
				}else{
					Log.e(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE : getHr288 为空");
				}
				
				if (histroyData.getEntries() != null && histroyData.getEntries().size() > 0) {
					ContentValues valuesActive = new ContentValues();
					for (int i = 0, j = histroyData.getEntries().size(); i < j; i++) {
						valuesActive.put("hr_parent_id", historyId);
						valuesActive.put("hr_calories", histroyData.getEntries().get(i).getCalories());
						valuesActive.put("hr_distance", histroyData.getEntries().get(i).getDistance());
						valuesActive.put("hr_step_Reference", histroyData.getEntries().get(i).getSteps());
						valuesActive.put("hr_measure_interval", histroyData.getEntries().get(i).getMeasureInterval());
						valuesActive.put("hr_start_year", histroyData.getEntries().get(i).getStartYear());
						valuesActive.put("hr_start_month", histroyData.getEntries().get(i).getStartMonth());
						valuesActive.put("hr_start_day", histroyData.getEntries().get(i).getStartDay());
						valuesActive.put("hr_start_hour", histroyData.getEntries().get(i).getStartHour());
						valuesActive.put("hr_start_minute", histroyData.getEntries().get(i).getStartMinute());
						valuesActive.put("hr_start_second", histroyData.getEntries().get(i).getStartSecond());
						valuesActive.put("hr_end_year", histroyData.getEntries().get(i).getEndYear());
						valuesActive.put("hr_end_month", histroyData.getEntries().get(i).getEndMonth());
						valuesActive.put("hr_end_day", histroyData.getEntries().get(i).getEndDay());
						valuesActive.put("hr_end_hour", histroyData.getEntries().get(i).getEndHour());
						valuesActive.put("hr_end_minute", histroyData.getEntries().get(i).getEndMinute());
						valuesActive.put("hr_end_second", histroyData.getEntries().get(i).getEndSecond());
						
						// getActiveListWithSteps and getActiveListForSync2 read these columns
						// back. active_isSynchronized is the flag that getActiveListForSync2
						// filters on and that updateActiveSynchronizedStatus2 changes.
						valuesActive.put("active_version", histroyData.getEntries().get(i).getVersion());
						valuesActive.put("active_gpsFlag", histroyData.getEntries().get(i).getGpsFlag());
						valuesActive.put("active_activeData", histroyData.getEntries().get(i).getActiveData());
						valuesActive.put("active_stepLength", histroyData.getEntries().get(i).getStepLength());
						valuesActive.put("active_isSynchronized", histroyData.getEntries().get(i).getSynced());
						
						long activeId = db.insert("table_history_active", null, valuesActive);
						
						// Activities of version 3 or higher get no table_history_hr rows, which
						// matches the readers that load segments only when the version is below 3.
						if(histroyData.getEntries().get(i).getVersion()<3){
							if (histroyData.getEntries().get(i).getSegments() != null && histroyData.getEntries().get(i).getSegments().size() > 0) {
								for (int m = 0, n = histroyData.getEntries().get(i).getSegments().size(); m < n; m++) {
									ContentValues valuesHr12AndStep = new ContentValues();
									valuesHr12AndStep.put("historyhr_parent_id", activeId);
									valuesHr12AndStep.put("historyhr_stepadd", histroyData.getEntries().get(i).getSegments().get(m).getStepDelta());
									valuesHr12AndStep.put("historyhr_speed", histroyData.getEntries().get(i).getSegments().get(m).getSpeeds());
									
									long hr12AndStepId = db.insert("table_history_hr", null, valuesHr12AndStep);
									
									if (histroyData.getEntries().get(i).getSegments().get(m).getHeartRates() != null && histroyData.getEntries().get(i).getSegments().get(m).getHeartRates().length > 0) {
										int [] hr12s = (int[]) histroyData.getEntries().get(i).getSegments().get(m).getHeartRates();
										for(int z = 0, x = hr12s.length; z< x; z++){
											ContentValues values3 = new ContentValues();
											values3.put("hr_parent_id", hr12AndStepId);
											values3.put("hr_type", "hr12");
											values3.put("hr_value", histroyData.getEntries().get(i).getSegments().get(m).getHeartRates()[z]);
											db.insert("table_hr", null, values3);
										}
									}else{
										Log.e(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE : getHr12 为空");
									}
								}
							}else{
								Log.e(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE : getHr12List 为空");
							}
						}
					}
				}else{
					Log.e(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE : getActiveList 为空");
				}
				
				db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->put()");
				}
				Log.e(TAG, "历史数据单条保存结束!");
			}
		} catch (Exception e) {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 保存历史数据失败！ error:"+ e.toString());
		}
		
	} 
	
	/**
	 * 根据日期查询活动数据
	 * 
	 */
	public synchronized List<HistoryItem> getHistoryList() {
		// Builds one flat list for a history screen, newest month and day first. Today's items
		// come first; then each month with stored activities contributes a header item (type 0)
		// followed by that month's activity items (type 1).
		List<HistoryItem> list = new ArrayList<HistoryItem>();
		
		// Today's items come from TodayDataManager rather than from table_history_active.
		// hasSportToDay records whether any were added, which later decides whether the current
		// month gets its own header.
		List<HistoryItem> sportList = TodayDataManager.getInstance(context).getHistoryList();
		boolean hasSportToDay = false;
		boolean flag = false;
		if (sportList != null && sportList.size() > 0) {
			hasSportToDay = true;
			list.addAll(sportList);
		}
		
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getAll()");
		int yearCurent = TimeUtils.getCurrentYear();
		int monthCurent = TimeUtils.getCurrentMonth();
		int yearTemp = TimeUtils.getCurrentYear();
		// Scans every calendar slot from the current year down to 2016, months 12 to 1 and days 31
		// to 1, with one query per slot. Each year therefore costs 12 × 31 = 372 queries,
		// including dates such as 31 February, which simply return no rows, and months later than
		// the current one.
		while(yearTemp> 2015){
			int monthTemp = 12;
			while(monthTemp > 0){
				// flag is cleared at the start of each month so that the first activity found in
				// that month triggers the header step exactly once.
				flag = false;
				int dayTemp = 31;
				while(dayTemp > 0){
					Cursor c = db.query("table_history_active", null,
							"hr_start_year = ? and hr_start_month = ? and hr_start_day = ? ",
							new String[] { yearTemp + "",monthTemp + "",dayTemp + "" }, null, null,"hr_start_hour desc");
					// Within one day, rows come back by hr_start_hour descending, matching the
					// newest-first order of the outer loops; rows with the same hour have no
					// further ordering.
					while (c.moveToNext()) {
						if (!flag) {
							flag = true;
							// When today's list was non-empty, the header is skipped only for the
							// current year and month. For example, with today's items present, an
							// activity found in the current month adds just its item, while one
							// found in an earlier month still adds that month's header first.
							if (hasSportToDay) {
								if ( (yearTemp != yearCurent) || (monthTemp != monthCurent)) {
									HistoryItem historyItem = new HistoryItem();
									historyItem.type = 0;	// 月份分组项
									historyItem.year = yearTemp;
									historyItem.month = monthTemp;
									list.add(historyItem);
								}
	
							} else {
								HistoryItem historyItem = new HistoryItem();
								historyItem.type = 0;	// 月份分组项
								historyItem.year = yearTemp;
								historyItem.month = monthTemp;
								list.add(historyItem);
							}
						}
						
						HistoryItem historyItem = new HistoryItem();
						historyItem.type = 1;	// 活动记录项
						historyItem.checked = false;
						// hr_id is the table_history_active key, the same id that getActiveById2
						// and getHr12AndStepList2 take.
						historyItem.id = c.getInt(c.getColumnIndex("hr_id"));
						historyItem.year = c.getInt(c.getColumnIndex("hr_start_year"));
						historyItem.month = c.getInt(c.getColumnIndex("hr_start_month"));
						historyItem.day = c.getInt(c.getColumnIndex("hr_start_day"));
						historyItem.startHour = c.getInt(c.getColumnIndex("hr_start_hour"));
						historyItem.startMinute = c.getInt(c.getColumnIndex("hr_start_minute"));
						historyItem.startSecond = c.getInt(c.getColumnIndex("hr_start_second"));
						historyItem.endHour = c.getInt(c.getColumnIndex("hr_end_hour"));
						historyItem.endMinute = c.getInt(c.getColumnIndex("hr_end_minute"));
						historyItem.endSecond = c.getInt(c.getColumnIndex("hr_end_second"));
						historyItem.calories = c.getInt(c.getColumnIndex("hr_calories"));
						historyItem.steps = c.getInt(c.getColumnIndex("hr_step_Reference"));
						historyItem.distance = c.getString(c.getColumnIndex("hr_distance"));
						historyItem.version = c.getInt(c.getColumnIndex("active_version"));
						
						list.add(historyItem);
					}
					c.close();
					dayTemp--;
				}
				monthTemp--;
			}
			yearTemp--;
		}
		
		// The database stays open for the whole scan and is closed once, after the last query.
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getAllActive()");
		return list;
	}
	
	/**
	 * 删除数据
	 * 
	 */
	public synchronized boolean deleteActiveByDatetime(int year, int month, int day, int hour, int minute,int second) {
		// Deletes every activity whose six start-time columns equal the arguments. The result is
		// true whenever nothing throws, including when no row matched; false only means an
		// exception occurred, and the catch discards it.
		boolean isDeleted = false;
		try {
			SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> deleteActiveByDatetime()");
			String year2 =  Integer.toString(year);
			String month2 = Integer.toString(month);
			String day2 = Integer.toString(day);
			String hour2 = Integer.toString(hour);
			String minute2 = Integer.toString(minute);
			String second2 = Integer.toString(second);
			Cursor c = db.query("table_history_active", null,
					"hr_start_year = ? and hr_start_month =? and hr_start_day =? and hr_start_hour =? and hr_start_minute =? and hr_start_second =? ",
					new String[] { year2, month2, day2, hour2, minute2, second2 }, null,null, null);
			// The select only checks that a match exists. The delete then reuses the same clause
			// and arguments, so it removes all matching rows, not just the first one found.
			if (c.moveToNext()) {
				String whereClause = "hr_start_year = ? and hr_start_month =? and hr_start_day =? and hr_start_hour =? and hr_start_minute =? and hr_start_second =? ";
				String[] whereArgs = new String[]{ year2, month2, day2, hour2, minute2, second2 };
				int result = db.delete("table_history_active", whereClause,	whereArgs);
				Log.e(TAG, "删除活动数据结果:" + result );
			}
			c.close();
			SqliteDatabaseManager.closeDatabase(context,"HistoryDataManager -> deleteActiveByDatetime()");
			isDeleted = true;
		} catch (Exception e) {
			
		}
		
		return isDeleted;
	}
	
	/**
	 * 判断指定日期是否存在历史数据
	 * 
	 */
	public synchronized boolean hasHistory(int year, int month, int day) {
		// Returns true as soon as at least one table_history_data row has this year, month and
		// day. The values are compared as the decimal strings that Integer.toString produces.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->hasHistoryExits()");
		String year2 = Integer.toString(year);
		String month2 = Integer.toString(month);
		String day2 = Integer.toString(day);

		boolean hasHistoryExits = false;
		Cursor c = db.query("table_history_data", null,
				"history_data_year = ? and history_data_month =? and history_data_day =? ",
				new String[] { year2, month2, day2 }, null,null, null);
		
		if(c.moveToNext()){
			hasHistoryExits = true;
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->hasHistoryExits()");
		return hasHistoryExits;
	}
	
	/**
	 * 查询全体日数据列表
	 * 
	 */
	public synchronized List<DetailedDayRecord> getAllHistoryData() {
		// Returns every stored day in ascending history_data_date order. Unlike getAllHistory, it
		// does not fill the title from history_data_motion; neither method reads the heart-rate
		// rows.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getAll()");
		Cursor c = db.query("table_history_data", null, null, null, null, null, "history_data_date asc");
		List<DetailedDayRecord> datas = new ArrayList<DetailedDayRecord>();
		while (c.moveToNext()) {
			DetailedDayRecord data = new DetailedDayRecord();
			data.setId(c.getInt(c.getColumnIndex("history_data_id")));
			data.setType(c.getInt(c.getColumnIndex("history_data_type")));
			data.setYear(c.getInt(c.getColumnIndex("history_data_year")));
			data.setMonth(c.getInt(c.getColumnIndex("history_data_month")));
			data.setDay(c.getInt(c.getColumnIndex("history_data_day")));
			data.setSteps(c.getInt(c.getColumnIndex("history_data_step")));
			data.setDistance(c.getString(c.getColumnIndex("history_data_distance")));
			data.setCalories(c.getInt(c.getColumnIndex("history_data_calories")));
			data.setCount(c.getInt(c.getColumnIndex("history_data_activetime")));
			// The history_data_hasSynchronized column is handed to storeWeekday here, as in the
			// other day readers.
			data.storeWeekday(c.getInt(c.getColumnIndex("history_data_hasSynchronized")));
			datas.add(data);
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getAll()");
		return datas;
	}
	
	/**
	 * 根据年月日查询一段连续日期的历史数据（不查询288数据点）
	 * 
	 */
	public synchronized DetailedDayRecord[] getHistoryDataByDateRange(int direction, int year, int month, int day, int count) {
		// A count below 1 returns null, not an empty array.
		if (count < 1) {
			return null;
		}

		IntTriple[] dates = new IntTriple[count];
		for (int i = 0; i < count; i++) {
			dates[i] = new IntTriple();
		}

		// Direction 1 makes the given date the first of the range and walks forward with
		// TimeUtils.nextDate; direction -1 makes it the last and walks backward with previousDate.
		// For count 3 and direction -1 from date D, dates becomes {previous(previous(D)),
		// previous(D), D}, so both directions end in ascending order. Any other direction leaves
		// the IntTriple entries as constructed.
		if (count > 1) {
			if (direction == 1) {
				dates[0].first = year;
				dates[0].second = month;
				dates[0].third = day;

				for (int i = 1; i < count; i++) {
					int [] nextDay = TimeUtils.nextDate(dates[i - 1].first, dates[i - 1].second, dates[i - 1].third);
					dates[i].first = nextDay[0];
					dates[i].second = nextDay[1];
					dates[i].third = nextDay[2];
				}
			} else if (direction == -1) {
				dates[count - 1].first = year;
				dates[count - 1].second = month;
				dates[count - 1].third = day;

				for (int i = count - 2; i >= 0; i--) {
					int [] preDay = TimeUtils.previousDate(dates[i + 1].first, dates[i + 1].second, dates[i + 1].third);
					dates[i].first = preDay[0];
					dates[i].second = preDay[1];
					dates[i].third = preDay[2];
				}
			}
		} else {
			// With a single day the direction makes no difference and is not checked.
			dates[0].first = year;
			dates[0].second = month;
			dates[0].third = day;
		}

		return loadHistoryData(dates);
	}
	
	/**
	 * 根据年月日查询一组历史数据（不查询288数据点）
	 * 
	 */
	private synchronized DetailedDayRecord[] loadHistoryData(IntTriple[] datetimes) {
		// Each result slot is filled for the input date at the same index, so the output has the
		// same length and order as datetimes; an empty or null input returns null.
		DetailedDayRecord[] result = null;
		if (datetimes == null || datetimes.length < 1) {
			return result;
		}

		result = new DetailedDayRecord[datetimes.length];
		
		// One open covers every date in the loop, and the database is closed after the last one.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");
		for (int i = 0; i < datetimes.length; i++) {
			// A date that is today takes TodayDataManager's summary instead of a database row, so
			// today's entry never comes from table_history_data here.
			if (TimeUtils.isToday(datetimes[i].first, datetimes[i].second, datetimes[i].third)) {
				result[i] = TodayDataManager.getInstance(context).getTodaySummary();
				continue;
			}

			// Days with no stored row still get a record: createFor builds it for the date, and it
			// stays marked empty and not today.
			DetailedDayRecord data = DetailedDayRecord.createFor(datetimes[i].first, datetimes[i].second, datetimes[i].third);
			data.setToday(false);
			data.setEmpty(true);
			Cursor c = db.query("table_history_data", null, "history_data_year=? and history_data_month=? and history_data_day=?",
					new String[] { datetimes[i].first + "",  datetimes[i].second + "", datetimes[i].third + "" }, null,null, "history_data_date asc");
			// Only the first matching row is used, and the per-day heart-rate values are not
			// loaded.
			if (c.moveToNext()) {
				data.setId(c.getInt(c.getColumnIndex("history_data_id")));
				data.setType(c.getInt(c.getColumnIndex("history_data_type")));
				data.setYear(c.getInt(c.getColumnIndex("history_data_year")));
				data.setMonth(c.getInt(c.getColumnIndex("history_data_month")));
				data.setDay(c.getInt(c.getColumnIndex("history_data_day")));
				data.setSteps(c.getInt(c.getColumnIndex("history_data_step")));
				data.setDistance(c.getString(c.getColumnIndex("history_data_distance")));
				data.setCalories(c.getInt(c.getColumnIndex("history_data_calories")));
				data.setCount(c.getInt(c.getColumnIndex("history_data_activetime")));
				data.storeWeekday(c.getInt(c.getColumnIndex("history_data_hasSynchronized")));
				data.setTitle(c.getString(c.getColumnIndex("history_data_motion")));
				data.setEmpty(false);
				data.setToday(false);
			}

			c.close();
			
			result[i] = data;
		}
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");
		
		return result;
	}
	
	/**
	 * Shared result object for getSportMotionData2. It is created once, reset on each call and
	 * returned, so every caller holds the same instance and a later call overwrites what an
	 * earlier caller received.
	 */
	Timetable sportMotionData = null;
	/**
	 * Holds the label of the last sleep or activity entry added by getSportMotionData2.
	 */
	String currentMotionName = "";
	/**
	 * Produces a per-minute view of the given day for sleep and activity charts. It reads the
	 * motion strings of this day and the day before into two 1440-minute arrays and joins them
	 * into one 2880-minute series with the previous day first. It then publishes that series in
	 * SleepDetailHelper.sleepData and asks SleepManager for classified areas, keeping those that
	 * reach into the given day.
	 */
	public Timetable getSportMotionData2(int year, int month, int day){
		if(sportMotionData == null){
			sportMotionData = new Timetable(year + "-" + month + "-" + day);
		}
		sportMotionData.reset(year + "-" + month + "-" + day);
		
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getSportMotionData()");
		
		int [] list;
		int [] list2;
		
		int yearTemp;
		int monthTemp;
		int dayTemp;
		
		Cursor c = db.query("table_history_data", null, "history_data_year=? and history_data_month=? and history_data_day=?",
				new String[] { year + "",  month + "", day + "" }, null,null, "history_data_date asc");
		// Both arrays start at Java's default of 0. If the date has a row, the array is first set
		// to 1 for every minute and then overwritten from the front by the parsed motion values,
		// so a short string leaves the remaining minutes at 1; with no row the whole day stays 0.
		list = new int[1440];
		list2 = new int[1440];
		if (c.moveToNext()) {
			// remark, startTime and endTime carry the day's calories, steps and distance as
			// strings rather than times.
			sportMotionData.remark = (c.getInt(c.getColumnIndex("history_data_calories"))) + "";
			sportMotionData.startTime = (c.getInt(c.getColumnIndex("history_data_step"))) + "";
			sportMotionData.endTime = (c.getString(c.getColumnIndex("history_data_distance"))) + "";
			
			String motionStr = c.getString(c.getColumnIndex("history_data_motion"));
			
			for(int a = 0; a < 1440; a++){
				list[a] = 1;
			}
			// Only strings containing a comma are parsed; a piece that is not a decimal integer
			// makes Integer.parseInt throw out of this method.
			if(motionStr != null && motionStr.contains(",")){
				String [] strArr = motionStr.split(",");
				
				for(int d = 0, e = strArr.length - 1; d < e; d++){
					list[d] = Integer.parseInt(strArr[d]);		     				
				}
			}
		} 
		c.close();
		
		// 计算前一天的日期
		if(day == 1){
			// On the first of a month, the previous day is the last day of the previous month, and
			// January rolls back to December of the year before.
			yearTemp = year;
			monthTemp = month;
			if(monthTemp > 1){
				monthTemp -=1 ;
			}else{
				yearTemp -=1 ;
				monthTemp =12;
			}
			
			// Month lengths follow the Gregorian leap rule: 2024-03-01 gives 2024-02-29,
			// 2023-03-01 gives 2023-02-28 and 2021-01-01 gives 2020-12-31.
			if(monthTemp == 1 || monthTemp == 3 || monthTemp == 5 || monthTemp == 7 || monthTemp == 8 || monthTemp == 10 || monthTemp == 12){
				dayTemp = 31;
			}else if(monthTemp == 2){
				// 闰年二月为29天
				dayTemp = ((yearTemp % 4 == 0 && yearTemp % 100 != 0) || yearTemp % 400 == 0) ? 29 : 28;
			}else{
				dayTemp = 30;
			}
		}else{
			yearTemp = year;
			monthTemp = month;
			dayTemp = day-1;
		}
		
		// The first cursor is already closed, so c is reused for the previous day's row, which
		// fills list2 by the same rules as list.
		c = db.query("table_history_data", null, "history_data_year=? and history_data_month=? and history_data_day=?",
				new String[] { yearTemp + "",  monthTemp + "", dayTemp + "" }, null,null, "history_data_date asc");
		if (c.moveToNext()) {
			String motionStr = c.getString(c.getColumnIndex("history_data_motion"));
			for(int a = 0; a < 1440; a++){
				list2[a] = 1;
			}
			if(motionStr != null && motionStr.contains(",")){
				String [] strArr = motionStr.split(",");
				for(int d = 0, e = strArr.length-1; d< e; d++){
					list2[d] = Integer.parseInt(strArr[d]);
				}
			}
		}
		// 前一天数据在前，当天数据在后
		int a =0;
		int []list3;
		// Index i below 1440 is minute i of the previous day, and index 1440 + i is minute i of
		// the requested day; for example, 08:00 on the requested day is 1440 + 480 = 1920.
		list3 = new int[2880];
		for(a=0 ; a < 1440; a++){
			list3[a] = list2[a];
		}
		for(int b=0 ; b < 1440; b++){
			list3[a] = list[b];
			a++;
		}
		// The joined series is stored in a static field of SleepDetailHelper, so anything reading
		// it there sees the data of the most recent call.
		SleepDetailHelper.sleepData = list3;
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getSportMotionData()");
		// The database is already closed at this point; the classification works only on list3,
		// and 2880 is its length.
		List<SleepObject> sleepObjectList = SleepManager.getSleppArea(list3,2880);
		
		if(sleepObjectList != null && sleepObjectList.size() > 0){
			for(int i = 0; i < sleepObjectList.size(); i++){
				// Only areas ending after index 1440, that is within the requested day, are kept.
				// An area from 1320 to 1860 (22:00 to 07:00) is added, while one from 600 to 900,
				// entirely on the previous day, is dropped.
				if(sleepObjectList.get(i).getEndPosition() > 1440 ){
					// Types 1, 2, 3 and 5 become sleep, awake, exercise and high-activity entries
					// carrying their type code; any other type is ignored.
					switch (sleepObjectList.get(i).getType()) {
						case 1:
							currentMotionName = "睡眠";
							// Entries are added with the previous day's year, month and day, and
							// with start and end positions on the 2880-minute axis rather than
							// minutes of a single day.
							sportMotionData.addTimedEntry(yearTemp, monthTemp, dayTemp, currentMotionName, 1, sleepObjectList.get(i).getStartPosition(),sleepObjectList.get(i).getEndPosition(),0);
							break;
						case 2:
							currentMotionName = "清醒";
							sportMotionData.addTimedEntry(yearTemp, monthTemp, dayTemp, currentMotionName, 2, sleepObjectList.get(i).getStartPosition(),sleepObjectList.get(i).getEndPosition(),0);
							break;
						case 3:
							currentMotionName = "运动";
							sportMotionData.addTimedEntry(yearTemp, monthTemp, dayTemp, currentMotionName, 3, sleepObjectList.get(i).getStartPosition(),sleepObjectList.get(i).getEndPosition(),0);
							break;
						case 5:
							currentMotionName = "高活动量";
							sportMotionData.addTimedEntry(yearTemp, monthTemp, dayTemp, currentMotionName, 5, sleepObjectList.get(i).getStartPosition(),sleepObjectList.get(i).getEndPosition(),0);
							break;
						default:
							break;
					}
				}
			}
		}
		return sportMotionData;
	}
	
	public DetailedDayRecord getHistoryDataByDate2(int year, int month, int day) {
		// Returns null when no row exists for the date; unlike loadHistoryData, it does not
		// substitute today's summary or build an empty record.
		DetailedDayRecord recordData = null;
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");
		
		Cursor c = db.query("table_history_data", null, "history_data_year=? and history_data_month=? and history_data_day=?",
				new String[] { year + "",  month + "", day + "" }, null,null, "history_data_date asc");
		if (c.moveToNext()) {
			
			recordData = new DetailedDayRecord();
			recordData.setId(c.getInt(c.getColumnIndex("history_data_id")));
			recordData.setType(c.getInt(c.getColumnIndex("history_data_type")));
			recordData.setYear(c.getInt(c.getColumnIndex("history_data_year")));
			recordData.setMonth(c.getInt(c.getColumnIndex("history_data_month")));
			recordData.setDay(c.getInt(c.getColumnIndex("history_data_day")));
			recordData.setSteps(c.getInt(c.getColumnIndex("history_data_step")));
			recordData.setDistance(c.getString(c.getColumnIndex("history_data_distance")));
			recordData.setCalories(c.getInt(c.getColumnIndex("history_data_calories")));
			recordData.setCount(c.getInt(c.getColumnIndex("history_data_activetime")));
			recordData.storeWeekday(c.getInt(c.getColumnIndex("history_data_hasSynchronized")));
			recordData.setTitle(c.getString(c.getColumnIndex("history_data_motion")));
			recordData.setEmpty(false);
			recordData.setToday(false);
		} 
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");

		return recordData;
	}


	public void updateActiveSynchronizedStatus2(int year, int month, int day, int hour, int minute, int second, int status) {
		// Sets active_isSynchronized to status on every activity whose six start-time columns
		// match; the logged count shows how many rows changed, 0 when none matched.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> updateActiveSynchronizedStatus()");
		ContentValues val = new ContentValues();
		val.put("active_isSynchronized", status);
		int resultupdate  = db.update("table_history_active", val, "hr_start_year =? and hr_start_month =? and hr_start_day =? and hr_start_hour =? and hr_start_minute =? and hr_start_second =? "
				, new String[]{Integer.toString(year),Integer.toString(month),Integer.toString(day),Integer.toString(hour),Integer.toString(minute),Integer.toString(second)});	
		Log.e(TAG, "更新历史活动数据同步状态结果 ： "+ resultupdate);
		SqliteDatabaseManager.closeDatabase(context,"HistoryDataManager -> updateActiveSynchronizedStatus()");
	}
	
	public void updateHistorySynchronizedStatus(int year, int month, int day, int status){
		// Writes status into history_data_hasSynchronized for every day row matching the date, and
		// logs how many rows changed.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");
		ContentValues values = new ContentValues();
		values.put("history_data_hasSynchronized",status);
		int resultupdate  = db.update("table_history_data", values, "history_data_year =? and history_data_month =? and history_data_day=?"
				, new String[]{year+"",month+"",day+""});
		Log.e(TAG, "更新历史数据同步状态结果 ： "+ resultupdate);
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getHistoryDataByDate()");
	}

	
	/**
	 * Segments are not loaded. The date filter runs on the hr_start_* columns.
	 */
	public List<Schedule> getActiveListByDate(int year, int month, int day) {
		System.currentTimeMillis();
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> getActiveList()");
		String year2 =  Integer.toString(year);
		String month2 = Integer.toString(month);
		String day2 = Integer.toString(day);
		// Activities are selected by their start date only, so one that runs past midnight is
		// listed under the day it started. With no ORDER BY, rows come in whatever order SQLite
		// returns them.
		Cursor c = db.query("table_history_active", null,
				"hr_start_year = ? and hr_start_month = ? and hr_start_day = ? ",
				new String[] { year2, month2, day2 }, null,null, null);
		List<Schedule> list = new ArrayList<Schedule>();

		while (c.moveToNext()) {
			
			Schedule historyActives = new Schedule();
			historyActives.setId(c.getInt(c.getColumnIndex("hr_id")));
			historyActives.setParentId(c.getInt(c.getColumnIndex("hr_parent_id")));
			historyActives.setStartYear(c.getInt(c.getColumnIndex("hr_start_year")));
			historyActives.setStartMonth(c.getInt(c.getColumnIndex("hr_start_month")));
			historyActives.setStartDay(c.getInt(c.getColumnIndex("hr_start_day")));
			historyActives.setStartHour(c.getInt(c.getColumnIndex("hr_start_hour")));
			historyActives.setStartMinute(c.getInt(c.getColumnIndex("hr_start_minute")));
			historyActives.setStartSecond(c.getInt(c.getColumnIndex("hr_start_second")));
			historyActives.setEndYear(c.getInt(c.getColumnIndex("hr_end_year")));
			historyActives.setEndMonth(c.getInt(c.getColumnIndex("hr_end_month")));
			historyActives.setEndDay(c.getInt(c.getColumnIndex("hr_end_day")));
			historyActives.setEndHour(c.getInt(c.getColumnIndex("hr_end_hour")));
			historyActives.setEndMinute(c.getInt(c.getColumnIndex("hr_end_minute")));
			historyActives.setEndSecond(c.getInt(c.getColumnIndex("hr_end_second")));
			historyActives.setMeasureInterval(c.getInt(c.getColumnIndex("hr_measure_interval")));
			historyActives.setSteps(c.getInt(c.getColumnIndex("hr_step_Reference")));
			historyActives.setDistance(c.getString(c.getColumnIndex("hr_distance")));
			historyActives.setCalories(c.getInt(c.getColumnIndex("hr_calories")));
			historyActives.setVersion(c.getInt(c.getColumnIndex("active_version")));
			list.add(historyActives);
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getActiveList()");
		return list;
	}
	
	/**
	 * Reads the same fields as getActiveListByDate, further limited to rows whose active_version
	 * equals version; segments are not loaded.
	 */
	public List<Schedule> getActiveListByDateAndVersion(int year, int month, int day, int version) {
		System.currentTimeMillis();
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> getActiveList()");
		String year2 =  Integer.toString(year);
		String month2 = Integer.toString(month);
		String day2 = Integer.toString(day);
		String version2 = Integer.toString(version);
		Cursor c = db.query("table_history_active", null,
				"hr_start_year = ? and hr_start_month = ? and hr_start_day = ? and active_version = ? ",
				new String[] { year2, month2, day2, version2 }, null,null, null);
		List<Schedule> list = new ArrayList<Schedule>();

		while (c.moveToNext()) {
			
			Schedule historyActives = new Schedule();
			historyActives.setId(c.getInt(c.getColumnIndex("hr_id")));
			historyActives.setParentId(c.getInt(c.getColumnIndex("hr_parent_id")));
			historyActives.setStartYear(c.getInt(c.getColumnIndex("hr_start_year")));
			historyActives.setStartMonth(c.getInt(c.getColumnIndex("hr_start_month")));
			historyActives.setStartDay(c.getInt(c.getColumnIndex("hr_start_day")));
			historyActives.setStartHour(c.getInt(c.getColumnIndex("hr_start_hour")));
			historyActives.setStartMinute(c.getInt(c.getColumnIndex("hr_start_minute")));
			historyActives.setStartSecond(c.getInt(c.getColumnIndex("hr_start_second")));
			historyActives.setEndYear(c.getInt(c.getColumnIndex("hr_end_year")));
			historyActives.setEndMonth(c.getInt(c.getColumnIndex("hr_end_month")));
			historyActives.setEndDay(c.getInt(c.getColumnIndex("hr_end_day")));
			historyActives.setEndHour(c.getInt(c.getColumnIndex("hr_end_hour")));
			historyActives.setEndMinute(c.getInt(c.getColumnIndex("hr_end_minute")));
			historyActives.setEndSecond(c.getInt(c.getColumnIndex("hr_end_second")));
			historyActives.setMeasureInterval(c.getInt(c.getColumnIndex("hr_measure_interval")));
			historyActives.setSteps(c.getInt(c.getColumnIndex("hr_step_Reference")));
			historyActives.setDistance(c.getString(c.getColumnIndex("hr_distance")));
			historyActives.setCalories(c.getInt(c.getColumnIndex("hr_calories")));
			historyActives.setVersion(c.getInt(c.getColumnIndex("active_version")));
			list.add(historyActives);
			
			Log.e(TAG, "测试===================时间=>"+historyActives.getStartYear()+"-"+historyActives.getStartMonth()+historyActives.getStartDay()+"  "+historyActives.getStartHour()+":"+historyActives.getStartMinute()+":"+historyActives.getStartSecond()+"毫秒");
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getActiveList()");
		
		return list;
	}
	
	/**
	 * 查询全体日数据列表
	 * 
	 */
	public List<DetailedDayRecord> getAllHistory() {
		// Performs the same ascending scan of every day as getAllHistoryData, but also fills the
		// title from history_data_motion.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getAll()");
		Cursor c = db.query("table_history_data", null, null, null, null, null, "history_data_date asc");
		List<DetailedDayRecord> datas = new ArrayList<DetailedDayRecord>();
		while (c.moveToNext()) {
			DetailedDayRecord data = new DetailedDayRecord();
			data.setId(c.getInt(c.getColumnIndex("history_data_id")));
			data.setType(c.getInt(c.getColumnIndex("history_data_type")));
			data.setYear(c.getInt(c.getColumnIndex("history_data_year")));
			data.setMonth(c.getInt(c.getColumnIndex("history_data_month")));
			data.setDay(c.getInt(c.getColumnIndex("history_data_day")));
			data.setSteps(c.getInt(c.getColumnIndex("history_data_step")));
			data.setDistance(c.getString(c.getColumnIndex("history_data_distance")));
			data.setCalories(c.getInt(c.getColumnIndex("history_data_calories")));
			data.setCount(c.getInt(c.getColumnIndex("history_data_activetime")));
			data.storeWeekday(c.getInt(c.getColumnIndex("history_data_hasSynchronized")));
			data.setTitle(c.getString(c.getColumnIndex("history_data_motion")));
			datas.add(data);
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getAll()");
		return datas;
	}

	/**
	 * 获取288心率数据
	 */
	public int[] get288HrValues(int id) {
		// Collects the hr288 values stored under the day row id and copies them into a fixed
		// 288-entry array.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->get288Hr()");
		List<Integer> list = new ArrayList<Integer>();
		Cursor c = db.query("table_hr", null, "hr_parent_id = ? and hr_type =?",
				new String[] { Integer.toString(id), "hr288" }, null ,null ,null);
		while (c.moveToNext()) {
			list.add(c.getInt(c.getColumnIndex("hr_value")));
		}
		// The array length does not depend on the row count: with 300 stored rows the first 288
		// are kept in cursor order, while 100 rows fill indexes 0 to 99 and leave 100 to 287 at 0.
		// The query has no ORDER BY, so positions follow the order SQLite returns.
		int[] hr288 = new int[288];
		try {
			for (int i = 0, j = list.size(); i < j; i++) {
				if (i < 288) {
					hr288[i] = list.get(i).intValue();
				}
			}
		} catch (Exception ex) {

		}
		
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->get288Hr()");
		return hr288;
	}
	
	/**
	 * Fills only id, steps, distance, calories and version. Returns null when no row has this id.
	 */
	public synchronized Schedule getActiveById2(int activeId) {
		System.currentTimeMillis();
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> getActiveById()");
		String activeId2 = Integer.toString(activeId);
		// Looks the activity up by its hr_id key, the same value that getHistoryList puts in
		// HistoryItem.id.
		Cursor c = db.query("table_history_active", null,
				"hr_id = ? ",
				new String[] { activeId2 }, null,null, null);

		Schedule activeTemp = null;
		if (c.moveToNext()) {
			activeTemp = new Schedule();
			activeTemp.setId(c.getInt(c.getColumnIndex("hr_id")));
			activeTemp.setSteps(c.getInt(c.getColumnIndex("hr_step_Reference")));
			activeTemp.setDistance(c.getString(c.getColumnIndex("hr_distance")));
			activeTemp.setCalories(c.getInt(c.getColumnIndex("hr_calories")));
			activeTemp.setVersion(c.getInt(c.getColumnIndex("active_version")));
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDataManager -> getActiveById()");
		return activeTemp;
	}
	
	/**
	 * Returns the full activity rows for a start date, including GPS flag, activity data and step
	 * length, and attaches segments to activities whose version is below 3.
	 */
	public List<Schedule> getActiveListWithSteps(int year, int month, int day) {
		System.currentTimeMillis();
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getActiveList()");
		Cursor c = db.query("table_history_active", null,
				"hr_start_year =? and hr_start_month =? and hr_start_day =? " ,
				new String[] { year + "", month + "", day + "" }, null,null, null);

		List<Schedule> list = new ArrayList<Schedule>();
		while (c.moveToNext()) {
			Schedule historyActives = new Schedule();
			historyActives.setId(c.getInt(c.getColumnIndex("hr_id")));
			historyActives.setParentId(c.getInt(c.getColumnIndex("hr_parent_id")));
			historyActives.setStartYear(c.getInt(c.getColumnIndex("hr_start_year")));
			historyActives.setStartMonth(c.getInt(c.getColumnIndex("hr_start_month")));
			historyActives.setStartDay(c.getInt(c.getColumnIndex("hr_start_day")));
			historyActives.setStartHour(c.getInt(c.getColumnIndex("hr_start_hour")));
			historyActives.setStartMinute(c.getInt(c.getColumnIndex("hr_start_minute")));
			historyActives.setStartSecond(c.getInt(c.getColumnIndex("hr_start_second")));
			historyActives.setEndYear(c.getInt(c.getColumnIndex("hr_end_year")));
			historyActives.setEndMonth(c.getInt(c.getColumnIndex("hr_end_month")));
			historyActives.setEndDay(c.getInt(c.getColumnIndex("hr_end_day")));
			historyActives.setEndHour(c.getInt(c.getColumnIndex("hr_end_hour")));
			historyActives.setEndMinute(c.getInt(c.getColumnIndex("hr_end_minute")));
			historyActives.setEndSecond(c.getInt(c.getColumnIndex("hr_end_second")));
			historyActives.setMeasureInterval(c.getInt(c.getColumnIndex("hr_measure_interval")));
			historyActives.setSteps(c.getInt(c.getColumnIndex("hr_step_Reference")));
			historyActives.setDistance(c.getString(c.getColumnIndex("hr_distance")));
			historyActives.setCalories(c.getInt(c.getColumnIndex("hr_calories")));
			historyActives.setVersion(c.getInt(c.getColumnIndex("active_version")));
			historyActives.setGpsFlag(c.getInt(c.getColumnIndex("active_gpsFlag")));
			historyActives.setActiveData(c.getString(c.getColumnIndex("active_activeData")));
			historyActives.setStepLength(c.getFloat(c.getColumnIndex("active_stepLength")));
			if(historyActives.getVersion()<3){
				// getHr12AndStepList2 opens and closes the database on its own while this method's
				// cursor is still being read. Each such activity costs one query for its segments
				// plus one query per segment for the heart rates.
				historyActives.setSegments(getHr12AndStepList2(historyActives.getId()));
			}
			list.add(historyActives);
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getActiveList()");
		return list;
	}
	
	/**
	 * 根据同步状态查询活动数据
	 * 
	 */
	public List<Schedule> getActiveListForSync2() {
		// Selects activities whose active_version is 3 and whose active_isSynchronized is 0, that
		// is, version 3 activities not yet marked as synchronized; updateActiveSynchronizedStatus2
		// is what changes that flag.
		System.currentTimeMillis();
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> getActiveListForSync()");
		Cursor c = db.query("table_history_active", null,"active_version =? and active_isSynchronized =? "
				, new String[] { 3 + "", 0 + "" }, null,null, null);

		List<Schedule> list = new ArrayList<Schedule>();
		while (c.moveToNext()) {
			Schedule historyActives = new Schedule();
			historyActives.setId(c.getInt(c.getColumnIndex("hr_id")));
			historyActives.setParentId(c.getInt(c.getColumnIndex("hr_parent_id")));
			historyActives.setStartYear(c.getInt(c.getColumnIndex("hr_start_year")));
			historyActives.setStartMonth(c.getInt(c.getColumnIndex("hr_start_month")));
			historyActives.setStartDay(c.getInt(c.getColumnIndex("hr_start_day")));
			historyActives.setStartHour(c.getInt(c.getColumnIndex("hr_start_hour")));
			historyActives.setStartMinute(c.getInt(c.getColumnIndex("hr_start_minute")));
			historyActives.setStartSecond(c.getInt(c.getColumnIndex("hr_start_second")));
			historyActives.setEndYear(c.getInt(c.getColumnIndex("hr_end_year")));
			historyActives.setEndMonth(c.getInt(c.getColumnIndex("hr_end_month")));
			historyActives.setEndDay(c.getInt(c.getColumnIndex("hr_end_day")));
			historyActives.setEndHour(c.getInt(c.getColumnIndex("hr_end_hour")));
			historyActives.setEndMinute(c.getInt(c.getColumnIndex("hr_end_minute")));
			historyActives.setEndSecond(c.getInt(c.getColumnIndex("hr_end_second")));
			historyActives.setMeasureInterval(c.getInt(c.getColumnIndex("hr_measure_interval")));
			historyActives.setSteps(c.getInt(c.getColumnIndex("hr_step_Reference")));
			historyActives.setDistance(c.getString(c.getColumnIndex("hr_distance")));
			historyActives.setCalories(c.getInt(c.getColumnIndex("hr_calories")));
			historyActives.setVersion(c.getInt(c.getColumnIndex("active_version")));
			historyActives.setGpsFlag(c.getInt(c.getColumnIndex("active_gpsFlag")));
			historyActives.setActiveData(c.getString(c.getColumnIndex("active_activeData")));
			historyActives.setStepLength(c.getFloat(c.getColumnIndex("active_stepLength")));
			if(historyActives.getVersion()<3){
				historyActives.setSegments(getHr12AndStepList2(historyActives.getId()));
			}
			list.add(historyActives);
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDataManager -> getActiveListForSync()");
		return list;
	}
	
	/**
	 * 获取12次心率和步数数据
	 */
	public List<Segment> getHr12AndStepList2(int parentId) {
		// Rebuilds the segments of one activity. Each table_history_hr row under parentId becomes
		// a Segment, and its hr12 values are read from table_hr using the segment's own id as
		// parent.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDatamanager->getHr12AndStepList()");
		System.currentTimeMillis();
		Cursor c = db.query("table_history_hr", null, "historyhr_parent_id = ?",
				new String[] { Integer.toString(parentId) }, null,null, null);
		List<Segment> list = new ArrayList<Segment>();

		while (c.moveToNext()) {
			Segment historyActives = new Segment();
			historyActives.setId(c.getInt(c.getColumnIndex("historyhr_id")));
			// setEnd receives the row's historyhr_parent_id, which is the activity's hr_id.
			historyActives.setEnd(c.getInt(c.getColumnIndex("historyhr_parent_id")));
			historyActives.setStepDelta(c.getInt(c.getColumnIndex("historyhr_stepadd")));
			historyActives.setSpeeds(c.getString(c.getColumnIndex("historyhr_speed")));
			
			List<Integer> tempList = new ArrayList<Integer>();
			Cursor c2 = db.query("table_hr", null, "hr_parent_id = ? and hr_type=?",
					new String[] { Integer.toString(historyActives.getId()), "hr12" }, null ,null ,null);

			while (c2.moveToNext()) {
				tempList.add(c2.getInt(c2.getColumnIndex("hr_value")));
			}
			                                        
			// The heart-rate array is sized to the rows found, so a segment with no hr12 rows gets
			// an empty array rather than null.
			int [] hr12 = new int[tempList.size()];
			for(int x = 0, f = tempList.size(); x < f; x++){
				hr12[x] = tempList.get(x);
			}
			historyActives.setHeartRates(hr12);                                                         
			list.add(historyActives);
			c2.close();
		}
		c.close();
		SqliteDatabaseManager.closeDatabase(context,"HistoryDatamanager->getHr12AndStepList()");
		return list;
	}
	
	/**
	 * Replaces hr_distance and active_stepLength on every activity whose six start-time columns
	 * match, and logs the number of rows changed.
	 */
	public void updateActiveStepLength2(int year, int month, int day, int hour, int minute, int second, float stepLength, String distance) {
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,"HistoryDataManager -> updateActiveStepLength()");
		ContentValues val = new ContentValues();
		val.put("hr_distance", distance);
		val.put("active_stepLength", stepLength);
		int resultupdate  = db.update("table_history_active", val, "hr_start_year =? and hr_start_month =? and hr_start_day =? and hr_start_hour =? and hr_start_minute =? and hr_start_second =? "
				, new String[]{Integer.toString(year),Integer.toString(month),Integer.toString(day),Integer.toString(hour),Integer.toString(minute),Integer.toString(second)});	
		Log.e(TAG, "更新历史活动数据步幅结果 ： "+ resultupdate);
		SqliteDatabaseManager.closeDatabase(context,"HistoryDataManager -> updateActiveStepLength()");
	}

	/**
	 * Passes straight through to deleteActiveByDatetime, with the same result: true unless an
	 * exception occurred.
	 */
	public boolean deleteActiveByDatetime2(int year, int month, int day, int hour, int minute, int second) {
		return deleteActiveByDatetime(year, month, day, hour, minute, second);
	}

	/**
	 * Forwards all arguments unchanged to updateActiveStepLength2, so it writes hr_distance and
	 * active_stepLength of the matching activities.
	 */
	public void updateHistorySynchronizedStatus2(int year, int month, int day, int hour, int minute, int second, float stepLength, String distance) {
		updateActiveStepLength2(year, month, day, hour, minute, second, stepLength, distance);
	}

	/**
	 * 按活动开始时间（"年-月-日 时:分:秒"）查询这条活动的步数，没有记录返回0
	 */
	public synchronized int querySteps(String time) {
		// Splitting on runs of non-digits turns "2021-6-15 9:30:0" into
		// {"2021","6","15","9","30","0"}, which bind in order to the six placeholders. The string
		// must therefore start with a digit and hold exactly these six numbers.
		String[] t = time.split("\\D+");
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "HistoryDataManager -> querySteps()");
		Cursor c = db.query("table_history_active", new String[] { "hr_step_Reference" },
				"hr_start_year = ? and hr_start_month = ? and hr_start_day = ? and hr_start_hour = ? and hr_start_minute = ? and hr_start_second = ?",
				t, null, null, null);
		// When several activities share this start time, only the first row's hr_step_Reference is
		// returned.
		int steps = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		SqliteDatabaseManager.closeDatabase(context, "HistoryDataManager -> querySteps()");
		return steps;
	}
}
