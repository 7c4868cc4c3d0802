/*
 * Runs the upload as a chain of steps, each started by a device response that arrives as a
 * broadcast. onCreate sends the start packet. The start response resets the position and sends the
 * first chunk. Each validation response then either moves the position on, reports the percentage
 * and sends the next chunk or the end packet, or resends the failed chunk. The end response passes
 * the result on to the screen and stops the service. The byte position and total size are kept in
 * UpdateProgressStore, and chunk size and package number are static fields.
 */
package com.melrotro.android.vibyte.ui.alp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.ui.alp.update.UpdateProgressStore;

public class AlpService extends Service {

    /**
     * Holds the size of the last chunk sent. The success branch adds it to the position, so it
     * must still hold the size of the chunk that just passed.
     */
    static int dataItemSize = 392;
    static int TOTAL_SIZE = 0;
    /**
     * The number written into each data and validation packet. It goes back to 0 on a start
     * response and in resetData.
     */
    static int packageNum = 0;

    private final int NOTIFYCATION_ID = 1;
    final String TAG = "AlpService";

    /**
     * 392 payload bytes plus the 8-byte header make a 400-byte frame, which is exactly 20 writes
     * of 20 bytes.
     */
    final int DATA_ITEM_MAX_SIZE = 392;

    public AlpService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the start packet goes out, so it is in place when the
        // start response is broadcast.
        registerReceiver(alpUpdateReceiver, makeGattUpdateIntentFilter());
        TOTAL_SIZE = FileHandler.getInstance().getFileSize(PickerData.getAlpFilePath());
        UpdateProgressStore.getInstance(getApplication()).setTotalSize(TOTAL_SIZE);
        try {
            // A failure here is logged and reported as an error, and the service stops.
            AlpPacketSender.getInstance(SJJLApplication.application.getService()).sendStartPacket(TOTAL_SIZE);
        } catch (Exception e) {
            Log.e(TAG, "onCreate() error : " + e.toString());
            sendAlpBroadcast("com.melrotro.android.vibyte.alp.update.error");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alpUpdateReceiver);
    }

    /**
     * Returns the smaller of the bytes left and 392. With a total of 1000, a position of 784 gives
     * 216, and a position of 1000 gives 0. A position past the total gives a negative size.
     */
    private int calculateReadSize(int hasReadSize, int totalSize) {
        int remainLength = totalSize - hasReadSize;
        if (remainLength < DATA_ITEM_MAX_SIZE) {
            return remainLength;
        } else {
            return DATA_ITEM_MAX_SIZE;
        }
    }

    private void sendAlpBroadcast(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Sends the number as a string in the extra that AlpActivity parses back into an int.
     */
    private void sendAlpBroadcast(String action, int progress) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(progress));
        sendBroadcast(intent);
    }

    private void sendAlpBroadcast(String action, String value) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", value);
        sendBroadcast(intent);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.responce.startpackage");
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.responce.validatepackage");
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.responce.endpackage");
        return intentFilter;
    }

    /**
     * Counts resends of the current chunk. It is cleared when a chunk passes and when the end
     * response arrives.
     */
    int reSendTimes = 0;

    private final BroadcastReceiver alpUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.melrotro.android.vibyte.alp.update.responce.startpackage":
                    Log.e(TAG, "alp上传-收到开始包响应");
                    // The start broadcast goes out only after the first chunk's writes and
                    // validation packet have been sent.
                    resetData();
                    if (canSendData()) {
                        sendDataPakage();
                    }
                    sendAlpBroadcast("com.melrotro.android.vibyte.alp.update.start");
                    break;
                case "com.melrotro.android.vibyte.alp.update.responce.validatepackage":
                    String validateResult = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    Log.e(TAG, "alp上传-收到校验包响应:" + validateResult);
                    if (validateResult.equals("0")) {
                        reSendTimes = 0;
                        Log.e(TAG, "alp上传-校验成功");
                        // Moves the position on by the chunk that just passed. The percentage then
                        // rounds down: a position of 784 out of 1000 reports 78, and the last
                        // chunk brings it to 100.
                        UpdateProgressStore.getInstance(getApplication()).setStartPosition(UpdateProgressStore.getInstance(getApplication()).getStartPosition() + dataItemSize);
                        int progress = (int) ((UpdateProgressStore.getInstance(getApplication()).getStartPosition() / (TOTAL_SIZE * 1.0f)) * 100);
                        sendAlpBroadcast("com.melrotro.android.vibyte.alp.update.progress", progress);
                        // When nothing is left, canSendData also sets the stored position back to
                        // 0 before the end packet is sent.
                        if (canSendData()) {
                            sendDataPakage();
                        } else {
                            Log.e(TAG, "alp上传-发送结束包响应");
                            AlpPacketSender.getInstance(SJJLApplication.application.getService()).sendEndPacket();
                        }
                    } else {
                        // Up to three resends are allowed, with reSendTimes at 0, 1 and 2. The
                        // fourth failure reports an error, sends nothing more and stops the service.
                        if (reSendTimes < 3) {
                            Log.e(TAG, "alp上传-校验失败,重发" + reSendTimes);
                            reSendDataPakage(reSendTimes);
                            reSendTimes++;
                        } else {
                            Log.e(TAG, "alp上传-校验失败,不重发");
                            sendAlpBroadcast("com.melrotro.android.vibyte.alp.update.error");
                            stopSelf();
                        }
                    }
                    break;
                case "com.melrotro.android.vibyte.alp.update.responce.endpackage":
                    String endResult = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    Log.e(TAG, "alp升级-收到结束包响应:" + endResult);
                    // The device's result string is passed on unchanged, and AlpActivity treats
                    // "0" as success.
                    reSendTimes = 0;
                    resetData();
                    sendAlpBroadcast("com.melrotro.android.vibyte.alp.update.finish", endResult);
                    stopSelf();
                    break;
            }

        }
    };


    /**
     * Has side effects: it recomputes dataItemSize and, when no bytes are left, resets the stored
     * position to 0.
     */
    private boolean canSendData() {
        dataItemSize = calculateReadSize(UpdateProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        if (dataItemSize <= 0) {
            UpdateProgressStore.getInstance(getApplication()).setStartPosition(0);
            return false;
        }
        return true;
    }

    /**
     * Reads the chunk at the current position without moving it. The position moves only after a
     * successful validation, so a resend reads the same bytes again.
     */
    private void sendDataPakage() {
        dataItemSize = calculateReadSize(UpdateProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        byte[] dataItem = FileHandler.getInstance().readFileSegment(PickerData.getAlpFilePath(), dataItemSize, UpdateProgressStore.getInstance(getApplication()).getStartPosition());
        String strarr = "数据长度<" + dataItem.length + ">    ";
        for (int i = 0; i < dataItem.length; i++) {
            strarr += dataItem[i] + " ";
        }
        Log.e(TAG, "#-----#----#校验成功，发送内容：" + strarr);
        AlpPacketSender.getInstance(SJJLApplication.application.getService()).sendDataPacket(dataItem, dataItemSize, packageNum);
        // The number grows only for a new chunk; a resend steps it back and then restores it.
        packageNum++;
    }

    private void reSendDataPakage(int time) {
        // sendDataPakage has already moved the number on, so each resend steps it back and moves it
        // on again after sending. Every resend carries the number of the failed chunk.
        packageNum--;
        // Because the position has not moved since the failed send, this reads the same chunk
        // again.
        dataItemSize = calculateReadSize(UpdateProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        byte[] dataItem = FileHandler.getInstance().readFileSegment(PickerData.getAlpFilePath(), dataItemSize, UpdateProgressStore.getInstance(getApplication()).getStartPosition());
        String strarr = "数据长度<" + dataItem.length + ">    ";
        for (int i = 0; i < dataItem.length; i++) {
            strarr += dataItem[i] + " ";
        }
        Log.e(TAG, "#-----#----#校验失败，重传内容：" + strarr);
        AlpPacketSender.getInstance(SJJLApplication.application.getService()).sendDataPacket(dataItem, dataItemSize, packageNum);
        packageNum++;
    }


    /**
     * Resets the package number and the stored position, and reloads the file size into the store.
     * It does not change the TOTAL_SIZE field used for the percentage.
     */
    private void resetData() {
        packageNum = 0;
        UpdateProgressStore.getInstance(getApplicationContext()).setStartPosition(0);
        UpdateProgressStore.getInstance(getApplicationContext()).setTotalSize(FileHandler.getInstance().getFileSize(PickerData.getAlpFilePath()));
    }


}
