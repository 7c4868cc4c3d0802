/*
 * Restarts the notification service on every broadcast it gets. On BOOT_COMPLETED it first opens
 * the app's launch activity and starts UartService. Any exception in that step is dropped, so the
 * restart still runs.
 */
package com.melrotro.android.vibyte.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.notification.base.NotificationServiceRestarter;
import com.melrotro.android.vibyte.service.UartService;

public class SystemReceiver extends BroadcastReceiver {

    String logTag = SystemReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        android.util.Log.e(logTag,"接收到系统广播<系统启动,解锁,情景切换>,打开服务........");
        android.util.Log.e(logTag,"开<--广播监听-->机自启动。。。。。"+intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                android.util.Log.e(logTag, "开机自启动。。。。。");
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. startActivity then throws, and the catch also skips starting
                // UartService.
                Intent intentMainActivity = context.getPackageManager().getLaunchIntentForPackage("com.melrotro.android.vibyte");
                context.startActivity(intentMainActivity);
                intentMainActivity.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                //启动服务
                Intent serviceIntent = new Intent(context,UartService.class);
                intentMainActivity.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.startService(serviceIntent);
            } catch (Exception e) {
            }
        }
        // Runs for every action, after the boot block when there is one.
        NotificationServiceRestarter.restartService(context);
    }
}
