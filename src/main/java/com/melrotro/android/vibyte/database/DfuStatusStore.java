/*
 * Keeps one boolean completion flag in a private SharedPreferences file, reached through a single
 * process-wide instance. Each write wipes that file before storing the flag, so afterwards the
 * file holds only that key.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.content.SharedPreferences;

public class DfuStatusStore {
    private static DfuStatusStore instance;
    Context context;
    private String dfuPrefsName = "dfumanager_shared_dfu";
    private String completeStatusKey = "dfumanager_shared_dfu_complete_status";
    private String completeKey = "dfumanager_shared_complete";
    private String addressKey = "dfumanager_shared_address";

    private DfuStatusStore(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static DfuStatusStore getInstance(Context context) {
        if (instance == null) {
            instance = new DfuStatusStore(context);
        }
        return instance;
    }

    public void setDfuComplete(boolean isComplete) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(completeStatusKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        editor.putBoolean(completeKey, isComplete);
        editor.commit();
    }
}
