/*
 * Stores location rows in a SQLite table through SqliteDatabaseManager, and keeps a sport start
 * time and start second in a private SharedPreferences file. Rows are keyed by the record's name
 * and id together: saveLocation merges into an existing row or inserts a new one, while
 * saveLocationIfAbsent only inserts. Every query and write opens the shared connection and closes
 * it again before returning, which keeps the reference count balanced. Record fields map to
 * columns as name to dateColumn, id to startTimeColumn and date to endTimeColumn, and both readers
 * map them back the same way.
 */
package com.melrotro.android.vibyte.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.ui.sport.manager.CurrHrManager;

import java.util.ArrayList;
import java.util.List;

public class LocationDbManager {
    private final String logTag = "LocationDBManager";
    Context context;
    private static LocationDbManager instance = null;
    private final String sportTimeName = "vibyte_database_SPORT_TIME";
    private final String sportTimeValueKey = "vibyte_database_SPORT_TIME_VALUE";
    final String startTimePrefsName="vibyte_database_LocationDBManager_START_TIME_NAME";
    final String startTimeValueKey="vibyte_database_LocationDBManager_START_TIME_VALUE";
    final String startSecondValueKey="vibyte_database_LocationDBManager_START_SECOND_VALUE";

    /**
     * Reassigned on each start-time call before use, so it needs no setup beforehand.
     */
    SharedPreferences startTimePrefs;
    private LocationDbManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first context is kept; later calls ignore their argument.
     */
    public static LocationDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDbManager(context);
        }
        return instance;
    }

    /**
     * Synchronized so the lookup and the following write run as one step with respect to other
     * callers of this instance's synchronized methods.
     */
    public  synchronized void saveLocation(LocationRecord data) {

        // findLocation's parameters are named (timeStr, name), but they match the record's name
        // and id, the same pair that insertLocation writes.
        LocationRecord oldLd = findLocation(data.getName(), data.getId());
        if (oldLd != null) {
            //是同一地理位置-》更新
            Log.e(logTag, "有位置数据：更新");
            // The stored value and the incoming value are joined with + and only the value column
            // is rewritten; the row's name, id and date stay as they were.
            oldLd.setValue(oldLd.getValue() + data.getValue());
            updateLocation(oldLd);
        } else {
            //不是同一地理位置-》插入
            Log.e(logTag, "没有位置数据：新增");
            insertLocation(data);
            // Any exception from CurrHrManager's clearCache is swallowed, so it does not propagate
            // after the row is already inserted.
            try {
                CurrHrManager.getInstance().clearCache();
            } catch (Exception e) {
            }
        }
    }
    public synchronized void saveLocationIfAbsent(LocationRecord data) {


        // Unlike saveLocation, an existing row is left untouched and no cache is cleared.
        if (!locationExists(data.getName(), data.getId())) {
            Log.e(logTag, "===>没有位置数据：新增");
            insertLocation(data);

        }

    }


    /**
     * Returns only the first row that matches both columns, or null when none match.
     */
    public LocationRecord findLocation(String timeStr, String name) {
        LocationRecord locationRecord = null;
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "LocationDBManager->getLocationData()");
        Cursor cursor = db.query(LocationRecord.nameColumn, null, LocationRecord.dateColumn + "=? and " + LocationRecord.startTimeColumn + "=?  ", new String[]{"" + timeStr, "" + name}, null, null, null);

        if (cursor.moveToNext()) {
            locationRecord = new LocationRecord();
            locationRecord.setName(cursor.getString(cursor.getColumnIndex(LocationRecord.dateColumn)));
            locationRecord.setId(cursor.getString(cursor.getColumnIndex(LocationRecord.startTimeColumn)));
            locationRecord.setDate(cursor.getString(cursor.getColumnIndex(LocationRecord.endTimeColumn)));
            locationRecord.setValue(cursor.getString(cursor.getColumnIndex(LocationRecord.valueColumn)));
        }
        cursor.close();
        SqliteDatabaseManager.closeDatabase(context, "LocationDBManager->getLocationData()");
        return locationRecord;
    }

    /**
     * Becomes true if at least one row matches; the loop only drains the cursor.
     */
    public boolean locationExists(String timeStr, String name) {
        boolean flag = false;
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "LocationDBManager->locationDataExits()");
        Cursor cursor = db.query(LocationRecord.nameColumn, null, LocationRecord.dateColumn + "=? and " + LocationRecord.startTimeColumn + "=?  ", new String[]{"" + timeStr, "" + name}, null, null, null);
        while (cursor.moveToNext()) {
            flag = true;
        }
        cursor.close();
        SqliteDatabaseManager.closeDatabase(context, "LocationDBManager->locationDataExits()");
        return flag;

    }
    public List<LocationRecord> findLocationsByKey(String timeStr){
        List<LocationRecord> list = null;
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "LocationDBManager->getLocationData()");
        // Filters on dateColumn alone, which holds the record's name, so all rows sharing that
        // name come back.
        Cursor cursor = db.query(LocationRecord.nameColumn, null,  LocationRecord.dateColumn + " =? ", new String[]{"" + timeStr}, null, null, null);
       // The list is created before the rows are read, so no match yields an empty list rather
       // than null.
       list=new ArrayList<LocationRecord>();
        while (cursor.moveToNext()) {
            LocationRecord locationRecord = new LocationRecord();
            locationRecord.setName(cursor.getString(cursor.getColumnIndex(LocationRecord.dateColumn)));
            locationRecord.setId(cursor.getString(cursor.getColumnIndex(LocationRecord.startTimeColumn)));
            locationRecord.setDate(cursor.getString(cursor.getColumnIndex(LocationRecord.endTimeColumn)));
            locationRecord.setValue(cursor.getString(cursor.getColumnIndex(LocationRecord.valueColumn)));
            list.add(locationRecord);
        }
        cursor.close();
        SqliteDatabaseManager.closeDatabase(context, "LocationDBManager->getLocationData()");
        return list;
    }

    private  synchronized void  insertLocation(LocationRecord data) {
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "LocationData->put()");
        // The insert runs in its own transaction, and calling setTransactionSuccessful before
        // endTransaction is what makes it commit.
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(LocationRecord.dateColumn, data.getName());
        cv.put(LocationRecord.startTimeColumn, data.getId());
        cv.put(LocationRecord.endTimeColumn, data.getDate());
        cv.put(LocationRecord.valueColumn, data.getValue());
        db.insert(LocationRecord.nameColumn, null, cv);
        db.setTransactionSuccessful();
        db.endTransaction();
        SqliteDatabaseManager.closeDatabase(context, "locationDatamanager->put()");
    }

    private synchronized void updateLocation(LocationRecord data) {
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "LocationData->put()");
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(LocationRecord.valueColumn, data.getValue());
        // Matches on the same name and id pair that findLocation used, and writes only the value
        // column.
        long flag = db.update(LocationRecord.nameColumn, cv, LocationRecord.dateColumn + "=? and " + LocationRecord.startTimeColumn + " =? ", new String[]{data.getName(), data.getId()});
        db.setTransactionSuccessful();
        db.endTransaction();

        SqliteDatabaseManager.closeDatabase(context, "locationDatamanager->update()");

    }
    //保存 运动开始时间
    public void setStartTimeValue(String time){
        // The start time string and the start second live in the same private preferences file,
        // which is fetched afresh on each call.
        startTimePrefs = context.getSharedPreferences(startTimePrefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = startTimePrefs.edit();
        editor.putString(startTimeValueKey, time);
        editor.commit();
    }
    //保存 运动开始时间的秒数
    public void setStartSecond(int sec){
        startTimePrefs = context.getSharedPreferences(startTimePrefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = startTimePrefs.edit();
        editor.putInt(startSecondValueKey, sec);
        editor.commit();
    }
    //获取 运动开始时间的秒数
    public int getStartSecond(){
        startTimePrefs = context.getSharedPreferences(startTimePrefsName, Context.MODE_PRIVATE);
        // Returns 0 when no start second has been stored, or after clearStartTime.
        return startTimePrefs.getInt(startSecondValueKey, 0);
    }



    //清除 运动开始时间
    public void clearStartTime(){
        startTimePrefs = context.getSharedPreferences(startTimePrefsName, Context.MODE_PRIVATE);
        // Clears every key in the start-time file, so the start time string and the start second
        // go together.
        startTimePrefs.edit().clear().commit();
    }
}
