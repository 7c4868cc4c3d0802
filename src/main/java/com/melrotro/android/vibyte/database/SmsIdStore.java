/*
 * Remembers one integer id in a private SharedPreferences file through a process-wide instance.
 * Readers get -99 until an id is stored, and each store wipes the file first.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SmsIdStore {
    private static SmsIdStore instance;
    Context context;
    String smsNamePrefsName = "smsmanager_sms_name";
    String preSmsIdKey = "pre_sms_id";

    private SmsIdStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first context passed is kept; later arguments are ignored.
     */
    public static SmsIdStore getInstance(Context context) {
        if (instance == null) {
            instance = new SmsIdStore(context);
        }
        return instance;
    }

    public int getPreSmsId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(smsNamePrefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(preSmsIdKey, -99);

    }

    public void setPreSmsId(int id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(smsNamePrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The clear commit empties the whole file, then the second commit writes the new id, so
        // only that key remains.
        editor.clear();
        editor.commit();

        editor.putInt(preSmsIdKey, id);
        editor.commit();
    }
}
