/*
 * Process-wide singleton over the private "download_sp" SharedPreferences file; so far it only
 * offers reads of long values.
 */
package com.melrotro.android.vibyte.ui.device.download;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {

    private static DownloadPrefs instance;

    private SharedPreferences preferences;

    private DownloadPrefs(Context context) {
        preferences = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadPrefs getInstance(
            Context context) {
        if (instance == null) {
            // The application context is kept, so the long-lived instance does not hold on to the
            // activity that first asked for it.
            instance = new DownloadPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * def is a boxed Long that gets unboxed for the call, so a null default throws
     * NullPointerException.
     */
    public long getLong(String key, Long def) {
        return preferences.getLong(key, def);
    }

}
