/*
 * Uploads the flash-update file to the device in chunks of at most 392 bytes, sending one chunk
 * per device acknowledgement. onCreate registers for the device's responses and sends a start
 * packet carrying the file size. The start response resets the position and sends the first chunk.
 * Each validate response of "0" advances the saved start position, broadcasts the percent done,
 * and sends the next chunk or, once the file is used up, the end packet. The end response
 * broadcasts the result and stops the service. The read position lives in UpgradeProgressStore;
 * the chunk size, total size and packet number are static fields shared by every step.
 */
package com.melrotro.android.vibyte.ui.word;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.ui.word.prefs.UpgradeProgressStore;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

public class WordService extends Service {

    private final int NOTIFYCATION_ID = 1;
    final String TAG = "WordService";
    final int DATA_ITEM_MAX_SIZE = 392;//每一包数据的数据包最大数
    static int dataItemSize = 392;//每一包数据的数据包大小
    static int TOTAL_SIZE = 0;
    /**
     * Numbers the next chunk; sendDataPakage increments it after each send, and the resend path
     * steps it back so a repeated chunk keeps its number.
     */
    static int packageNum = 0;  //数据包序号
    /**
     * Counts consecutive check failures for the current chunk; a success or an end response clears
     * it.
     */
    int reSendTimes = 0;
    /**
     * 广播相关
     */
    private final BroadcastReceiver wordUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.melrotro.android.vibyte.word.update.responce.startpackage")) {
                Log.e(TAG, "word升级-收到开始包响应");
                // Starts from position 0 and packet 0 even if an earlier run left progress saved.
                resetData();
                if (canSendData()) {
                    sendDataPakage();
                }
                sendWordBroadcast("com.melrotro.android.vibyte.word.update.start");
            } else if (action.equals("com.melrotro.android.vibyte.word.update.responce.validatepackage")) {//校验包反馈
                String dataStr = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG, "Word升级-收到校验包响应:" + dataStr);
                if (dataStr.equals("0")) {//校验成功
                    // The first resend stepped the number back by one, so it is advanced here
                    // before the next chunk: sending chunk 0 leaves 1, a failure resends it as 0,
                    // and this success restores 1.
                    if (reSendTimes > 0) {
                        packageNum += 1;
                    }
                    reSendTimes = 0;
                    Log.e(TAG, "Word升级-校验成功");
                    // The position moves by the size of the chunk just acknowledged; dataItemSize
                    // still holds that size, because it is only recalculated when a chunk is sent
                    // or checked.
                    UpgradeProgressStore.getInstance(getApplication()).saveStartPosition(
                            UpgradeProgressStore.getInstance(getApplication()).getStartPosition() + dataItemSize);
                    // Percent of the file acknowledged, truncated: 392 of 1000 bytes gives 39.2,
                    // sent as 39.
                    int progress = (int) (UpgradeProgressStore.getInstance(getApplication()).getStartPosition() * 1.0f / TOTAL_SIZE * 100);
                    sendWordBroadcast("com.melrotro.android.vibyte.word.update.progress", progress);

                    // With 1000 bytes the chunks are 392, 392 and 216; once the third is confirmed
                    // the position is 1000, the next size is 0, and the end packet goes out.
                    if (canSendData()) {//判断是否有数据可以发送，不能计算下一个数据包的长度
                        sendDataPakage();//校验正确就发送下一包数据
                    } else {//否则说明所有数据发送完成

                        Log.e(TAG, "Word升级-发送结束包响应");
                        //发送结束包
                        WordUpgradeSender.getInstance(SJJLApplication.application.getService()).sendEndPacket();
                    }
                } else {//校验失败，重发

                    // Allows three resends (counts 0, 1, 2). The fourth failure in a row
                    // broadcasts an error and stops the service. A success clears the count.
                    if(reSendTimes<3) {
                        Log.e(TAG, "Word升级-校验失败,重发"+reSendTimes);
                        // Reads the chunk again at the unchanged start position, so the same bytes
                        // are sent again.
                        reSendDataPakage(reSendTimes);
                        reSendTimes++;
                    }else{
                        Log.e(TAG, "Word升级-校验失败,不重发");
                        sendWordBroadcast("com.melrotro.android.vibyte.word.update.error");
                        stopSelf();
                    }
                }
            } else if (action.equals("com.melrotro.android.vibyte.word.update.responce.endpackage")) {//收到结束包反馈

                String dataStr = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG, "Word升级-收到结束包响应:" + dataStr);
                reSendTimes = 0;
                //清除发送进度
                resetData();
                // The device's result string is passed on unchanged; WordActivity treats "0" as
                // success.
                sendWordBroadcast("com.melrotro.android.vibyte.word.update.finish", dataStr);
                //停掉Service
                stopSelf();
            }
        }
    };

    public WordService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(wordUpdateReceiver, makeGattUpdateIntentFilter());
        TOTAL_SIZE = FileHandler.getInstance().getFileSize(PickerData.getFlashUpdatePath());
        // Nothing else happens until the device answers the start packet sent below.
        UpgradeProgressStore.getInstance(getApplication()).saveTotalSize(TOTAL_SIZE);

        //发送一个开始升级的数据包
        WordUpgradeSender.getInstance(SJJLApplication.application.getService()).sendStartPacket(TOTAL_SIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, device responses arriving after stopSelf are no longer handled.
        unregisterReceiver(wordUpdateReceiver);
    }

    /**
     * 计算下一包数据的大小
     */
    private int calculateReadSize(int startPosition, int totalSize) {
        // The smaller of the bytes left and 392: a start of 784 in 1000 gives 216, a start of 0
        // gives 392, and a start at or past the end gives zero or less.
        return (totalSize - startPosition) < DATA_ITEM_MAX_SIZE ? (totalSize - startPosition) : DATA_ITEM_MAX_SIZE;
    }

    private void sendWordBroadcast(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void sendWordBroadcast(String action, int progress) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(progress));
        sendBroadcast(intent);
    }

    private void sendWordBroadcast(String action, String result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", result);
        sendBroadcast(intent);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.responce.startpackage");
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.responce.validatepackage");
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.responce.endpackage");
        return intentFilter;
    }

    private boolean canSendData() {
        // Also leaves dataItemSize set for the next send; when nothing is left, it resets the
        // saved position to 0.
        dataItemSize = calculateReadSize(UpgradeProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        if (dataItemSize <= 0) {
            UpgradeProgressStore.getInstance(getApplication()).saveStartPosition(0);
            return false;
        }
        return true;
    }

    /**
     * 发送数据包
     */
    private void sendDataPakage() {
        dataItemSize = calculateReadSize(UpgradeProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        // Reads dataItemSize bytes at the saved start position; the position itself moves only
        // when the device confirms.
        byte[] data = FileHandler.getInstance().readFileSegment(PickerData.getFlashUpdatePath(), dataItemSize,
                UpgradeProgressStore.getInstance(getApplication()).getStartPosition());
        String data_s="数据长度<"+data.length+">    ";
        // Logs every byte as a signed decimal value.
        for (int i=0;i<data.length;i++){
            data_s+=data[i]+" ";
        }
        Log.e(TAG, "#-----#----#校验成功，发送内容："+data_s);
        // The number is advanced only after the send, so the first chunk after a reset goes out as
        // 0.
        WordUpgradeSender.getInstance(SJJLApplication.application.getService()).sendDataPackets(data, dataItemSize, packageNum);
        packageNum += 1;
    }
    /**
     * 重发数据包
     */
    private void reSendDataPakage(int resendTimes) {
        //如果是第一次重发，pagetNum需要-1
        if(resendTimes==0){
            packageNum -= 1;
        }
        dataItemSize = calculateReadSize(UpgradeProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        byte[] data = FileHandler.getInstance().readFileSegment(PickerData.getFlashUpdatePath(), dataItemSize,
                UpgradeProgressStore.getInstance(getApplication()).getStartPosition());
        String data_s="数据长度<"+data.length+">    ";
        for (int i=0;i<data.length;i++){
            data_s+=data[i]+" ";
        }
        Log.e(TAG, "#-----#----#校验失败，重传内容："+data_s);
        WordUpgradeSender.getInstance(SJJLApplication.application.getService()).sendDataPackets(data, dataItemSize, packageNum);
    }

    /**
     * Clears the packet number and the position, and stores a fresh file size; TOTAL_SIZE itself
     * keeps the value read in onCreate.
     */
    private void resetData() {
        packageNum = 0;
        UpgradeProgressStore.getInstance(getApplicationContext()).saveStartPosition(0);
        UpgradeProgressStore.getInstance(getApplicationContext()).saveTotalSize(FileHandler.getInstance().getFileSize(PickerData.getFlashUpdatePath()));
    }

}
