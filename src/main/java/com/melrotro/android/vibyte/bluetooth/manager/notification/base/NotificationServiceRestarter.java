/*
 * Restarts the app's notification listener service. It checks whether a service with that class
 * name appears among the running services. If it does, the component is disabled and re-enabled;
 * otherwise the service is started with an explicit intent. All methods are static and keep no
 * state beyond the log tag, so callers only need to supply a Context.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;

import java.util.ArrayList;
import java.util.List;

public class NotificationServiceRestarter {
    static String TAG = "CheckService";
    /**
     * 重启消息监听服务
     */
    public static void restartService(Context context){
        Log.e(TAG,"重启通知监听服务。。。");
        // Must match NotificationAccessService's fully qualified name, since isServiceRunning
        // compares it with ComponentName.getClassName(); a mismatch sends control into the start
        // branch.
        String serviceName = "com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService";
        boolean isRunning = isServiceRunning(context,serviceName) ;
        if(isRunning){//通知监听服务已经打开，重启NotificationAccessService
            Log.e(TAG,"通知监听服务已经打开！");
            restartComponent(context);
        }else{//通知监听服务没有打开，打开NotificationAccessService
            Intent notifySerivce = new Intent(context,NotificationAccessService.class);
            context.startService(notifySerivce);
            Log.e(TAG,"通知监听服务没有打开！");
        }
    }

    /**
     * 判断某个服务是否在运行
     */
    private static boolean isServiceRunning(Context context, String name) {

        //得到activity管理器
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //从管理器获取正在运行的服务(最多40个)
        List<ActivityManager.RunningServiceInfo> runningService =
                activityManager.getRunningServices(40);
        // Only the first 40 entries returned are scanned, so a match beyond that count reads as
        // not running.
        for (int i=0;i<runningService.size();i++){
            String runningName = runningService.get(i).service.getClassName().toString();
            if(name.equals(runningName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重启包件
     */
    private static void restartComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        // Disabling and then re-enabling, in this order, cycles the component's enabled state;
        // DONT_KILL_APP keeps the app process alive across both calls.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationAccessService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationAccessService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
