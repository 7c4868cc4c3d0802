/*
 * Handles system broadcasts to keep the band synced and connected. On each time tick, if the band
 * is connected and messages may be sent, it pushes the user profile when it has not yet reached
 * the band and starts a batch data sync. On every tick, screen-on and screen-off, it reconnects to
 * the saved device when the service or the shared status flag reports no link. The sync callback
 * toggles the shared NotificationAccessService.CAN_SEND_MESSAGE flag and reports progress to the
 * UI through app-wide broadcasts.
 */
package com.melrotro.android.vibyte.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeCallback;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;

/**
 * 系统广播
 */
public class DynamicSystemReceiver extends BroadcastReceiver {

    String logTag = DynamicSystemReceiver.class.getSimpleName();
    boolean busy = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        busy = false;
        // ACTION_TIME_TICK is delivered once a minute, so the sync attempt and the reconnect check
        // below run at that rate.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            Log.e(logTag, "系统广播:时间变化=>同步批量数据。。。");
            // While onStart below holds CAN_SEND_MESSAGE at false, this branch is skipped, so a
            // new sync does not start until onStop or error sets the flag back.
            if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && NotificationAccessService.CAN_SEND_MESSAGE
                    && SJJLApplication.application.getService().hasConnectBluetooth()) {
                //同步用户信息到手环
                try {
                    // The profile goes out only when the stored flag says it has not reached the
                    // band, and a null profile sends nothing.
                    if (!UserManager.getInstance(context).isSyncedToBluetooth()) {
                        Log.e(logTag, "<定时检查>----    同步用户信息到蓝牙设备：没有同步！");
                        UserInfo userInfo = UserManager.getInstance(context).loadUserInfo();
                        if (userInfo != null) {
                            BleMessageManager.getInstance(SJJLApplication.application.getService()).sendPersonalInfo(userInfo.getSex(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
                        }
                    } else {
                        Log.e(logTag, "<定时检查>----    同步用户信息到蓝牙设备:已经同步！");
                    }
                } catch (NullPointerException e) {
                }

                SynchronizeManager.isSyncing = false;
                SynchronizeManager.getInstance().startSynchronize(new SynchronizeCallback() {
                    @Override
                    public void onStart() {
                        // Other senders that test CAN_SEND_MESSAGE are held back for the length of
                        // the sync.
                        NotificationAccessService.CAN_SEND_MESSAGE = false;
                    }

                    @Override
                    public void onStop() {
                        // Both onStop and error restore the flag and hide the progress view; if
                        // neither is called, later ticks never sync again.
                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                        sendAction("com.melrotro.android.vibyte.fresh.progress.hide");
                    }

                    @Override
                    public void onProgress(String str) {
                        // The progress text travels as the payload extra that sendActionWithData
                        // attaches.
                        sendActionWithData("com.melrotro.android.vibyte.fresh.progress.show", str);
                    }

                    @Override
                    public void error(String msg) {
                        NotificationAccessService.CAN_SEND_MESSAGE = true;
                        sendAction("com.melrotro.android.vibyte.fresh.progress.hide");
                    }
                });
            }

            Log.e(logTag, "系统广播:时间变化=>检查蓝牙是否连接");
            // This check runs on every tick whether or not the sync ran. It needs a bound device,
            // a saved device record and a live service. Any exception is dropped.
            if (DevicePrefs.getInstance(context).isDeviceAdded())//绑定过手表
                try {
                    if (DevicePrefs.getInstance(context).loadDevice() != null) {
                        if (SJJLApplication.application.getService() != null) {
                            if (!SJJLApplication.application.getService().hasConnectBluetooth()|| !NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {//蓝牙未连接
                                SJJLApplication.application.connectService(DevicePrefs.getInstance(context).loadDevice().getAddress());
                            }
                        }
                    }
                } catch (Exception e) {
                }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {//屏幕打开
            Log.e(logTag, "系统广播:屏幕关闭=>检查蓝牙是否连接");
            if (DevicePrefs.getInstance(context).isDeviceAdded() && DevicePrefs.getInstance(context).loadDevice() != null) {
                // Same reconnect rule as the tick branch, so turning the screen on or off also
                // retries the saved device.
                if (SJJLApplication.application.getService() != null && (!SJJLApplication.application.getService().hasConnectBluetooth()|| !NotificationAccessService.BLUTOOTH_CONNECT_STATUS)) {//蓝牙未连接
                    SJJLApplication.application.connectService(DevicePrefs.getInstance(context).loadDevice().getAddress());
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//屏幕关闭
            Log.e(logTag, "系统广播:屏幕打开=>检查蓝牙是否连接");
            if (DevicePrefs.getInstance(context).isDeviceAdded() && DevicePrefs.getInstance(context).loadDevice() != null) {
                if (SJJLApplication.application.getService() != null && (!SJJLApplication.application.getService().hasConnectBluetooth()|| !NotificationAccessService.BLUTOOTH_CONNECT_STATUS)) {//蓝牙未连接
                    SJJLApplication.application.connectService(DevicePrefs.getInstance(context).loadDevice().getAddress());
                }
            }
        }
    }

    /**
     * Sends the action alone through the application context, with no extras.
     */
    protected void sendAction(String action) {
        Intent broadcast = new Intent(action);
        SJJLApplication.application.sendBroadcast(broadcast);
    }

    protected void sendActionWithData(String action, String data) {
        Intent broadcast = new Intent(action);
        // Every payload sent by this class uses this one extra key.
        broadcast.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", data);
        SJJLApplication.application.sendBroadcast(broadcast);
    }
}
