/*
 * Sends the D20 firmware file to the device in numbered segments of at most 392 bytes and
 * broadcasts the progress. onCreate stores the file size and sends a start packet, and the
 * device's answers come back as broadcasts to d20UpdateReceiver, which drives the rest. A start
 * answer resets the position and sends the first segment. A validate answer either moves the
 * position forward and sends the next segment or the end packet, or resends the current segment.
 * The end answer forwards the result and stops the service. The read position lives in
 * D20ProgressStore, while packageNum, dataItemSize and TOTAL_SIZE are static fields shared by the
 * send steps.
 */
package com.melrotro.android.vibyte.update.d20;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.update.d20.state.D20ProgressStore;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

/**
 * D20升级
 * */

public class D20Service extends Service {
    private final int NOTIFYCATION_ID=1;
    final String TAG ="D20Service";
    /**
     * Upper bound of one data segment, in bytes.
     */
    final int DATA_ITEM_MAX_SIZE = 392;
    /**
     * Size of the segment most recently sent; on a good check the position moves forward by
     * exactly this amount, so it has to match what was sent.
     */
    static int dataItemSize = 392;
    static int TOTAL_SIZE = 0;
    /**
     * Number given to the next segment. It is raised after each send and stepped back once when a
     * resend begins.
     */
    static int packageNum = 0;
    /**
     * Counts resends of the current segment after failed checks; reset to 0 on a good check or an
     * end answer.
     */
    int reSendTimes = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the start packet goes out, so the device's first answer is received.
        registerReceiver(d20UpdateReceiver, makeGattUpdateIntentFilter());

        TOTAL_SIZE = FileHandler.getInstance().getFileSize(PickerData.getD20FilePath());
        D20ProgressStore.getInstance(getApplication()).setTotalSize(TOTAL_SIZE);
        // Sending the start packet begins the exchange; nothing more is sent until the start
        // answer arrives.
        D20UpdateSender.getInstance(SJJLApplication.application.getService()).sendStartPacket(TOTAL_SIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(d20UpdateReceiver);
    }

    /**
     *  计算需要发送的数据包大小
     * @param startPosition 开始位置
     * @param totalSize 总数
     * @return
     */
    private int calculateReadSize(int startPosition, int totalSize){
        int dataBagSize = 0;
        // Returns the bytes left after the position, capped at the segment limit. With 1000 bytes
        // and position 784 it returns 216, and at position 0 it returns 392. The result is zero or
        // negative once the position reaches or passes the end.
        int nowSend = totalSize - startPosition;
        if(nowSend < DATA_ITEM_MAX_SIZE){
            dataBagSize = nowSend;
        }else {
            dataBagSize = DATA_ITEM_MAX_SIZE;
        }
        return dataBagSize;
    }

    /**
     * 发送ACTION通知
     * @param action
     */
    private void sendD20Broadcast(String action){
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * 发送升级进度广播
     * @param action
     * @param data
     */
    private void sendD20Broadcast(String action, int data){
        Intent intent = new Intent(action);
        // The progress goes out as a string because D20Activity reads this extra as a string.
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(data));
        sendBroadcast(intent);
    }

    /**
     * 升级结束,升级结果
     * @param action
     * @param data
     */
    private void sendD20Broadcast(String action, String data){
        Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", data);
        sendBroadcast(intent);
    }

    private final BroadcastReceiver d20UpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The device accepted the start packet, so the transfer restarts from position 0 and
            // segment number 0 before the first segment is sent.
            if (action.equals("com.melrotro.android.vibyte.d20.update.responce.startpackage")) {
                Log.e(TAG,"D20升级-收到开始包响应");
                resetData();
                //第一次发送数据包时，start postion为0
                if(canSendData()) {

                    sendDataPakage();
                }
                // Tells the screen the transfer has begun, after the first segment has been handed
                // to the sender.
                sendD20Broadcast("com.melrotro.android.vibyte.d20.update.start");

            } else if (action.equals("com.melrotro.android.vibyte.d20.update.responce.validatepackage")) {
                String crcCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"D20升级-收到校验包响应:"+crcCode);

                // A "0" code means the device accepted the last segment.
                if(crcCode.equals("0")){
                    // After resends, packageNum still holds the resent number, so it moves on
                    // here. For example, segment 2 is sent (packageNum becomes 3) and fails; the
                    // resend steps it back to 2; this success lifts it to 3 again.
                    if(reSendTimes > 0){
                        packageNum++;
                    }
                    reSendTimes = 0;
                    Log.e(TAG,"D20升级-校验成功");
                    //移动读取下标
                    D20ProgressStore.getInstance(getApplication()).setStartPosition(D20ProgressStore.getInstance(getApplication()).getStartPosition() + dataItemSize);
                    //发送进度广播
                    int updateProgressPercent = (int) (((float)(D20ProgressStore.getInstance(getApplication()).getStartPosition()) / (float)(TOTAL_SIZE)) * 100);
                    // The percent is position over total size times 100, so 784 of 1000 bytes
                    // gives 78.
                    sendD20Broadcast("com.melrotro.android.vibyte.d20.update.progress", updateProgressPercent);

                    // canSendData also recomputes dataItemSize for the next segment; when nothing
                    // is left, the end packet is sent instead.
                    if(canSendData()){
                        sendDataPakage();
                    }else {
                        Log.e(TAG,"D20升级-发送结束包响应");
                        D20UpdateSender.getInstance(SJJLApplication.application.getService()).sendEndPacket();
                    }

                }else{
                    // Allows up to three resends, with counts 0, 1 and 2; a fourth failed check
                    // reports an error and stops the service.
                    if(reSendTimes < 3){
                        Log.e(TAG,"D20升级-校验失败,重发" + reSendTimes);
                        reSendDataPakage(reSendTimes);
                        reSendTimes++;
                    }else {
                        Log.e(TAG,"D20升级-校验失败,不重发");
                        sendD20Broadcast("com.melrotro.android.vibyte.d20.update.error");
                        D20Service.this.stopSelf();
                    }
                }

            } else if (action.equals("com.melrotro.android.vibyte.d20.update.responce.endpackage")) {
                String crcCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"D20升级-收到结束包响应:"+crcCode);

                // The result code is passed on unchanged, and D20Activity treats "0" as success.
                reSendTimes = 0;
                resetData();
                sendD20Broadcast("com.melrotro.android.vibyte.d20.update.finish", crcCode);
                D20Service.this.stopSelf();
            }
        }
    };

    /**
     * 重新发送当前数据包，读文件
     */
    private void reSendDataPakage(int times){
        // Only the first resend steps packageNum back; the second and third resends reuse that
        // same number.
        if(times == 0){
            //重传的时候，当前包号计算要减去1，例如前一个1包校验成功之后，packageNum==2,准备发第2包，但是第2包校验失败了，这里就应该重传第二包。减去1之后就是包号2.
            packageNum--;
        }

        // The position did not move on the failed check, so this reads the same segment again.
        dataItemSize = calculateReadSize(D20ProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        byte[] segmentBuf = FileHandler.getInstance().readFileSegment(PickerData.getD20FilePath(), dataItemSize, D20ProgressStore.getInstance(getApplication()).getStartPosition());

        String segmentStr = "数据长度<"+segmentBuf.length+">    ";
        for (int i = 0; i < segmentBuf.length; i++) {
            segmentStr += segmentBuf[i] + " ";
        }
        Log.e(TAG,"#-----#----#校验失败，重传内容："+segmentStr);
        D20UpdateSender.getInstance(SJJLApplication.application.getService()).sendData(segmentBuf,dataItemSize,packageNum);
    }

    /**
     * 考虑到以下情况：
     * 1.如果余下的数量为零，则不发送。
     * 2.如果余下的数量小于零，则重置位置。
     * @return true - 可以发送  false - 不能发  走发送结束信息
     */
    private boolean canSendData(){
        // Recomputes dataItemSize from the stored position. A result of 0 or less resets the
        // position to 0 and returns false, so the caller sends the end packet.
        boolean isEnable = false;
        dataItemSize = calculateReadSize(D20ProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        if(dataItemSize <= 0){
            //重置
            D20ProgressStore.getInstance(getApplication()).setStartPosition(0);
        }else {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * 发送发送内容，读文件
     */
    private void sendDataPakage(){

        // Sets the size that the validate handler later adds to the position once this segment is
        // accepted.
        dataItemSize = calculateReadSize(D20ProgressStore.getInstance(getApplication()).getStartPosition(), TOTAL_SIZE);
        //第一次发送数据包时，start postion为0
        byte[] segmentBuf = FileHandler.getInstance().readFileSegment(PickerData.getD20FilePath(), dataItemSize, D20ProgressStore.getInstance(getApplication()).getStartPosition());

        String segmentStr = "数据长度<"+segmentBuf.length+">    ";
        for (int i = 0; i < segmentBuf.length; i++) {
            segmentStr += segmentBuf[i] + " ";
        }
        Log.e(TAG,"#-----#----#校验成功，发送内容："+segmentStr);

        D20UpdateSender.getInstance(SJJLApplication.application.getService()).sendData(segmentBuf,dataItemSize,packageNum);
        // Raised after sending, so the first segment after a reset carries number 0.
        packageNum++;
    }

    /**
     * 重置数据，在升级结束时或重新进行升级时使用
     */
    private void resetData(){
        // Called on the start answer and on the end answer.
        packageNum = 0;
        D20ProgressStore.getInstance(getApplicationContext()).setStartPosition(0);
        // Refreshes the total size in the store from the file, while TOTAL_SIZE keeps the value
        // read in onCreate.
        D20ProgressStore.getInstance(getApplicationContext()).setTotalSize(FileHandler.getInstance().getFileSize(PickerData.getD20FilePath()));
    }

    /**
     * Covers only the three device answers that drive the transfer.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.responce.startpackage");
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.responce.validatepackage");
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.responce.endpackage");
        return intentFilter;
    }

}
