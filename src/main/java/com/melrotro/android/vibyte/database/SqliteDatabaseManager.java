/*
 * Shares one SQLite connection from DatabaseHelper2 under a reference count. Each openDatabase
 * call raises the count and each closeDatabase call lowers it, and the connection closes only when
 * the count returns to zero, so callers must pair the two.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SqliteDatabaseManager {
    static private SQLiteDatabase database;

    static private String logTag = "SQLiteDatabaseManager";
    static private int connectCount = 0;

    static public synchronized SQLiteDatabase openDatabase(Context context, String caller_id) {
        try {
            database = DatabaseHelper2.getInstance(context).getWritableDatabase();
        }catch (Exception e){
            database = DatabaseHelper2.getInstance(context).getReadableDatabase();
            Log.e(logTag,"错误"+e.toString());
        }
        connectCount++;
        return database;
    }

    static public synchronized void closeDatabase(Context context, String caller_id) {
        try {
            connectCount--;
            // For example, two nested opens give a count of 2; the first close drops it to 1 and
            // only logs, and the second reaches 0 and closes.
            if (connectCount == 0) {
                database.close();
            } else {
                Log.e(logTag, caller_id + ":关闭数据库->未关闭 connectCount=" + connectCount);
            }
        } catch (Exception e) {

        }

    }


}
