/*
 * Keeps one process-wide holder of a Context and records in the private USER_INFO preferences
 * whether user info was sent.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoPrefs {
    Context context;

    private static UserInfoPrefs instance = null;
    String checkSendErrorTag = "CheckSendError";

    /**
     * The Context from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static UserInfoPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoPrefs(context);
        }
        return instance;
    }

    private UserInfoPrefs(Context context) {
        this.context = context;
    }

    public void setUserInfoSent(boolean hasSend) {
        SharedPreferences preferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("HAS_SEND_USER_INFO", hasSend);
        // commit writes synchronously and blocks until the flag is stored.
        preferencesEditor.commit();
    }
}
