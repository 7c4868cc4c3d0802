/*
 * Reads the active network from ConnectivityManager for connectivity checks, and builds the
 * account id the server expects from the stored login phone.
 */
package com.melrotro.android.vibyte.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrotro.android.vibyte.storage.AccountPrefs;

/**
 * 网络状态，以及发给服务器的用户id
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the system service is missing, the method returns null, so callers report no network
        // and type -1.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        // Same check as isNetworkAvailable, under a second name.
        return isNetworkAvailable(context);
    }

    /** 当前网络类型（ConnectivityManager.TYPE_*），无网络为-1 */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /** 服务器上的用户id：sjjl_ + 登录手机号 */
    public static String getUserId(Context context) {
        // Example: phone 13800001111 gives sjjl_13800001111, the same id format the tests write
        // into server records.
        return "sjjl_" + AccountPrefs.getInstance(context).getPhone();
    }

    public static String getDefaultId(Context context) {
        // Returns the same value as getUserId.
        return getUserId(context);
    }
}
