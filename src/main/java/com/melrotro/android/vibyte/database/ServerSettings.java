/*
 * Reads the upgrade server's host and port from a private SharedPreferences file, falling back to
 * the defaults for any key not yet stored. One instance is created lazily and then reused. It is
 * built from the application context, so no activity is held.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级服务器的地址和端口（SharedPreferences "server_settings"，默认 www.vendor.example:80）
 */
public class ServerSettings {
    private static ServerSettings instance = null;
    private final SharedPreferences prefs;

    private ServerSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("server_settings", Context.MODE_PRIVATE);
    }

    public static ServerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ServerSettings(context);
        }
        return instance;
    }

    public String getHost() {
        return prefs.getString("host", "www.vendor.example");
    }

    public int getPort() {
        return prefs.getInt("port", 80);
    }
}
