/*
 * Owns the SQLite file "sjjl.db" at schema version 8 through a lazily created SQLiteOpenHelper
 * singleton. onCreate builds every table at the current layout for a new install, while onUpgrade
 * brings an older file to the same layout with ALTER and CREATE statements keyed on the old
 * version. clearDatabase empties all app tables through SqliteDatabaseManager and keeps their
 * structure.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.model.AppInfo;
import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.model.UserInfo;

public class DatabaseHelper2 extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call with that call's Context; later calls return the same
	 * helper.
	 */
	private static DatabaseHelper2 instance = null;
	final String tag = "DBHelper";
	
	private DatabaseHelper2(Context context) {
		// Version 8 moves together with onUpgrade: a schema change needs a higher number here, a
		// new block in onUpgrade and the same columns in onCreate, or fresh and upgraded installs
		// will differ.
		super(context, "sjjl.db", null, 8);
	}
	
	public static DatabaseHelper2 getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper2(context);
		}
		
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Android calls this only when the database file does not exist yet, and onUpgrade is not
		// run afterwards, so these statements must match the result of applying every onUpgrade
		// step.
		db.execSQL("CREATE TABLE " + AlarmRecord.tableName + " ("
				+ AlarmRecord.idColumn + " INTEGER primary key autoincrement, "
				+ AlarmRecord.typeColumn +  " int, "
				+ AlarmRecord.hourColumn +  " int, "
				+ AlarmRecord.minuteColumn +  " int, "
				+ AlarmRecord.isOpenColumn +  " int);");
		
		db.execSQL("CREATE TABLE " + UserInfo.tableName + " ("
				+ UserInfo.idColumn + " INTEGER primary key autoincrement, "
				+ UserInfo.headColumn +  " varchar(200), "
				+ UserInfo.nickColumn +  " varchar(200), "
				+ UserInfo.sexColumn +  " int, "
				+ UserInfo.birthColumn +  " varchar(50), "
				+ UserInfo.heightColumn +  " int, "
				+ UserInfo.weightColumn +  " int);");
		
		db.execSQL("CREATE TABLE " + AppInfo.tableName + " ("
				+ AppInfo.idColumn + " INTEGER primary key autoincrement, "
				+ AppInfo.nameColumn +  " varchar(200), "
				+ AppInfo.packageColumn +  " varchar(200), "
				+ AppInfo.isOpenColumn +  " int);");
		
		db.execSQL("CREATE TABLE table_hr (hr_id INTEGER primary key autoincrement, "
				+ "hr_type varchar(20), hr_parent_id int, hr_value int, hr_year int, "
				+ "hr_month int, hr_day int, hr_hour int, hr_minute int, hr_second int);");
		
		db.execSQL("CREATE TABLE table_history_hr (historyhr_id INTEGER primary key autoincrement, historyhr_parent_id int, historyhr_stepadd int, historyhr_speed  varchar(30));");
		
		db.execSQL("CREATE TABLE table_history_active (hr_id INTEGER primary key autoincrement, hr_parent_id int, hr_start_year int, "
				+ "hr_start_month int, hr_start_day int, hr_start_hour int, hr_start_minute int, hr_start_second int, "
				+ "hr_end_year int, hr_end_month int, hr_end_day int, hr_end_hour int, hr_end_minute int, hr_end_second int, "
				+ "hr_measure_interval int, hr_step_Reference int, hr_distance varchar(10), hr_calories int,"
				+ " active_version int NOT NULL DEFAULT 1 , active_gpsFlag int, "
				+ "active_activeData text, active_stepLength float(5,2) NOT NULL DEFAULT 0 , "
				+ "active_isSynchronized int NOT NULL DEFAULT 0 );");
		
		db.execSQL("CREATE TABLE " + LocationRecord.nameColumn + " ("
				+ LocationRecord.idColumn + " INTEGER primary key autoincrement, "
				+ LocationRecord.dateColumn +  " varchar(20), "
				+ LocationRecord.startTimeColumn +  " varchar(20), "
				+ LocationRecord.endTimeColumn +  " varchar(20), "
				+ LocationRecord.valueColumn +  " text);");
		
		db.execSQL("CREATE TABLE table_history_data (history_data_id INTEGER primary key autoincrement, "
				+ "history_data_type int, history_data_date varchar(20), history_data_year int, "
				+ "history_data_month int, history_data_day int, history_data_week int, "
				+ "history_data_step int, history_data_distance varchar(10), "
				 + "history_data_calories int, history_data_activetime int,"
				 + "history_data_hasSynchronized int, history_data_motion varchar(1500));");
		
		db.execSQL("CREATE TABLE today_table_hr (today_hr_id INTEGER primary key autoincrement, today_hr_type varchar(20), today_hr_parent_id int, today_hr_value int, today_hr_year int, "
				+ "today_hr_month int, today_hr_day int, today_hr_hour int, today_hr_minute int, today_hr_second int);");
		
		db.execSQL("CREATE TABLE table_today_hr (todayhr_id INTEGER primary key autoincrement, todayhr_parent_id int, todayhr_stepadd int, todayhr_speed varchar(30) );");
		
		// The step-length column is active_step_length here but active_stepLength in
		// table_history_active; onUpgrade adds each under the same name used here, so queries must
		// use the per-table name.
		db.execSQL("CREATE TABLE table_today_active (today_hr_id INTEGER primary key autoincrement, today_hr_start_year int, "
				+ "today_hr_start_month int, today_hr_start_day int, today_hr_start_hour int, today_hr_start_minute int, "
				+ "today_hr_start_second int, today_hr_end_year int, today_hr_end_month int, today_hr_end_day int, "
				+ "today_hr_end_hour int, today_hr_end_minute int, today_hr_end_second int, today_hr_measure_interval int, "
				+ "today_hr_step_Reference int, today_hr_distance varchar(10), today_hr_calories int, "
				+ "active_version int NOT NULL DEFAULT 1 , active_gpsFlag int, active_activeData text, "
				+ "active_step_length float(5,2) NOT NULL DEFAULT 0 , active_isSynchronized int NOT NULL DEFAULT 0 );");
		
		db.execSQL("CREATE TABLE table_today_data (today_data_id INTEGER primary key autoincrement, today_data_step varchar(10), "
				+ "today_data_distance varchar(10), today_data_calories varchar(10) );");
		
		// IF NOT EXISTS matches the version-3 upgrade step, which creates the same table.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are separate ifs, not else-ifs, so a file at an old version runs every later
		// block in order. Example: oldVersion 4 skips the first two and runs the blocks for 5, 6,
		// 7 and 8.
		if (oldVersion < 2) {
			// 新增运动数据
			Log.e(tag, "新增运动数据");
			// SQLite ignores the length limit, so this column gets the same text affinity as the
			// varchar(1500) in onCreate.
			db.execSQL("ALTER TABLE table_history_data ADD COLUMN history_data_motion VARCHAR");
		}
		
		if (oldVersion < 3) {
			db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
		}
		
		if (oldVersion < 5) {
			// 新增配速
			Log.e(tag, "新增配速");
			db.execSQL("ALTER TABLE table_today_hr ADD COLUMN todayhr_speed VARCHAR");
			db.execSQL("ALTER TABLE table_history_hr ADD COLUMN historyhr_speed VARCHAR");
		}
		
		if (oldVersion < 6) {
			// 新增历史数据是否同步字段
			Log.e(tag, "新增历史数据是否同步字段");
			db.execSQL("ALTER TABLE table_history_data ADD COLUMN history_data_hasSynchronized int");
		}
		
		if (oldVersion < 7) {
			// version、gpsFlag、activeData、isSynchronized
			Log.e(tag, "新增历史数据version、gpsFlag、activeData、isSynchronized字段");
			// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given;
			// existing rows get version 1 and isSynchronized 0.
			db.execSQL("ALTER TABLE table_history_active ADD COLUMN active_version int NOT NULL DEFAULT 1 ");
			db.execSQL("ALTER TABLE table_history_active ADD COLUMN active_gpsFlag int");
			db.execSQL("ALTER TABLE table_history_active ADD COLUMN active_activeData text");
			db.execSQL("ALTER TABLE table_history_active ADD COLUMN active_isSynchronized int NOT NULL DEFAULT 0 ");
			
			db.execSQL("ALTER TABLE table_today_active ADD COLUMN active_version int NOT NULL DEFAULT 1 ");
			db.execSQL("ALTER TABLE table_today_active ADD COLUMN active_gpsFlag int");
			db.execSQL("ALTER TABLE table_today_active ADD COLUMN active_activeData text");
			db.execSQL("ALTER TABLE table_today_active ADD COLUMN active_isSynchronized int NOT NULL DEFAULT 0 ");
			
			Log.e(tag, "新增历史数据version、gpsFlag、activeData、isSynchronized字段 ---> 成功");
		}
		
		if (oldVersion < 8) {
			// 步长
			Log.e(tag, "新增活动数据 stepLength字段");
			// Existing rows in both active tables get step length 0 from the default.
			db.execSQL("ALTER TABLE table_history_active ADD COLUMN active_stepLength float(5,2) NOT NULL DEFAULT 0 ");
			db.execSQL("ALTER TABLE table_today_active ADD COLUMN active_step_length float(5,2) NOT NULL DEFAULT 0 ");
			Log.e(tag, "新增历史数据stepLength字段 ---> 成功");
		}
		
		// Runs on every upgrade regardless of oldVersion; IF NOT EXISTS makes it do nothing when
		// the location table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LocationRecord.nameColumn + " ("
				+ LocationRecord.idColumn + " INTEGER primary key autoincrement, "
				+ LocationRecord.dateColumn +  " varchar(20), "
				+ LocationRecord.startTimeColumn +  " varchar(20), "
				+ LocationRecord.endTimeColumn +  " varchar(20), "
				+ LocationRecord.valueColumn +  " text);");
	}

	/**
	 * 退出登录时清空所有数据表（表结构保留）
	 */
	public static void clearDatabase(Context context) {
		// Opened through SqliteDatabaseManager with a caller label and released with the same
		// label in finally, so the close runs even if a query or delete throws.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "DatabaseHelper2->clearDatabase()");
		try {
			List<String> tables = new ArrayList<String>();
			// Lists table names from sqlite_master, leaving out SQLite's own sqlite_ tables and
			// Android's android_metadata table, so only the app's tables are emptied.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?",
					new String[] { "table", "sqlite_%", "android_metadata" });
			// All names are read and the cursor is closed before any delete runs.
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
			c.close();
			for (String table : tables) {
				// A null where clause deletes every row while tables and columns stay;
				// sqlite_sequence is excluded by the filter, so AUTOINCREMENT ids keep counting
				// from their previous highest value.
				db.delete(table, null, null);
			}
		} finally {
			SqliteDatabaseManager.closeDatabase(context, "DatabaseHelper2->clearDatabase()");
		}
	}
}
