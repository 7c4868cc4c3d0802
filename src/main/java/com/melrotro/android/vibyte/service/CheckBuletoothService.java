/*
 * Keeps a background loop alive that, every 40 seconds, asks the application to connect to the
 * saved band's address if a device has been added. onCreate registers a local receiver and a
 * system-event receiver and starts the loop. onStartCommand promotes the service to the foreground
 * and calls startCheck again. startCheck and stopCheck are synchronized and share one
 * single-thread executor and the current CheckRunnable. onDestroy stops the loop, releases the
 * receivers and starts the service again.
 */
package com.melrotro.android.vibyte.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.receiver.DynamicSystemReceiver;
import com.melrotro.android.vibyte.ui.WelcomActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckBuletoothService extends Service {

    static final String TAG = "CheckBuletoothService";

    /**
     * Public and static, so it is shared by every instance and any caller; each loop start resets
     * it to false.
     */
    public static boolean hasScanBluetooth = false; //是否已经进行扫描了的标记
    static boolean isScanning = false;

    /**
     * 1000 * 40 = 40,000 ms. The loop waits this long after each connect attempt and also after
     * any exception.
     */
    public static final long checkTime = 1000 * 40;

    private LocalBroadcastManager localBroadcastManager;
    static Handler mHandler;

    ExecutorService executorService;

    DynamicSystemReceiver receiver;

    private CheckRunnable checkRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens only for this action on the in-process broadcast bus; it is unregistered in
        // onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("cn.ginshell.bongBLE_STATE"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Screen on/off, battery-changed and time-tick broadcasts reach only receivers registered
        // at runtime, which is why this receiver is registered here and not in the manifest.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        receiver = new DynamicSystemReceiver();
        registerReceiver(receiver, intentFilter);

        // Starting here means the loop runs from creation, before any onStartCommand arrives.
        startCheck(this.getApplication());
    }

    /**
     * start a background loop that periodically reconnects the bound BLE device
     */
    public synchronized void startCheck(Context context) {

        // The executor is created once and reused. Its single thread means at most one loop body
        // runs at a time.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();//单列线程池
        }
        // A call made while a loop is still running does nothing, so repeated onStartCommand calls
        // never stack loops. A stopped runnable is replaced with a new one.
        if (checkRunnable == null || !checkRunnable.isRunning()) {
            checkRunnable = new CheckRunnable(context);//检查运行
            executorService.execute(checkRunnable);
        }

        mHandler = new Handler();
    }

    /**
     * stop reconnect the device
     */
    public synchronized void stopCheck() {
        //如果检查循环机制当前不为空，停止
        if (checkRunnable != null) {
            // This only clears the volatile flag. The thread leaves the loop at its next check,
            // after its current sleep ends.
            checkRunnable.stop();//停止检测
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "蓝牙检查服务---重新打开！");
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(this, WelcomActivity.class); //点击后的意图
        String content;
        if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
            content = "蓝牙已连接";
        } else {
            content = "蓝牙已断开";
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setContentTitle("VIBYTE") // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText(content) // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        // The notification text reflects the connection flag only at the time of this call.
        startForeground(110, builder.build());
        startCheck(this.getApplication());
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand and startCheck again.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Stops the check loop and its thread, unregisters both receivers, then starts the service
        // again so the check loop comes back after teardown.
        stopCheck();
        // This interrupts the sleeping thread. The catch block then sleeps one more full period,
        // because the interrupt status is cleared when the exception is thrown. Only after that
        // does the cleared flag end the loop.
        executorService.shutdownNow();
        try {
            unregisterReceiver(receiver);
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            //开启
            this.startService(new Intent(this, CheckBuletoothService.class));
        } catch (Exception e) {
        }
    }

    public synchronized boolean checkThreadIsAlive() {
        // This reports the flag, not the thread itself. It turns false as soon as stop is called,
        // even while the thread is still sleeping.
        return checkRunnable != null && checkRunnable.isRunning();
    }

    private class CheckRunnable implements Runnable {

        volatile boolean running = true;
        Context context;


        public CheckRunnable(Context context) {
            super();
            this.running = true;
            this.context = context;
            isScanning = false;
        }

        /**
         * 停止检测
         */
        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {

            running = true;
            hasScanBluetooth = false;

            while (running) {

                try {

                    // The device must be marked as added and must also load as non-null. It is
                    // loaded again to read the address.
                    if (DevicePrefs.getInstance(context).isDeviceAdded() && DevicePrefs.getInstance(context).loadDevice() != null) {

                        SJJLApplication.application.connectService(DevicePrefs.getInstance(context).loadDevice().getAddress());

                    }
                    // The sleep comes after the attempt, so the first connect attempt happens
                    // right when the loop starts.
                    Thread.sleep(checkTime);

                } catch (Exception e) {
                    try {
                        Thread.sleep(checkTime);
                    } catch (Exception e2) {

                    }
                }
            }
        }
    }

    public class ServiceIBinder extends Binder {

        //获取此Service对象
        public CheckBuletoothService getService() {
            return CheckBuletoothService.this;
        }
    }
}
