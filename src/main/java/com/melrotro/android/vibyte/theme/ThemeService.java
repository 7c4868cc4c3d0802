/*
 * Uploads the selected theme file to the device in segments of at most 392 bytes through
 * ThemeTransmitter, driven by response broadcasts. onCreate sizes the file, stores the total in
 * ThemeUploadPrefs and sends the start packet. The start response resets the position and sends
 * segment 0. Each validation response of "0" advances the stored start position, reports progress
 * and sends the next segment or the end packet. Any other code resends the same segment, up to
 * three times. The end response broadcasts the result and stops the service. Progress is kept in
 * three static fields and in ThemeUploadPrefs: the segment number packageNum, the last segment
 * length dataItemSize, and the byte offset.
 */
package com.melrotro.android.vibyte.theme;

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

public class ThemeService extends Service {
    private final int NOTIFYCATION_ID =1;
    final String TAG="ThemeService";
    /**
     * Length of the segment most recently read. The validation handler adds it to the start
     * position, so it must still hold the length of the segment being confirmed.
     */
    static int dataItemSize=392;
    final int DATA_ITEM_MAX_SIZE=392;
    static int TOTAL_SIZE=0;
    /**
     * Number of the next segment to send. sendDataPakage increments it after each send, and the
     * first resend decrements it so the resent segment keeps its number.
     */
    static int packageNum=0;
    /**
     * Counts resends of the current segment. It is cleared on a successful validation and on the
     * end response.
     */
    int reSendTimes =0;
    public ThemeService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started with startService.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the start packet is sent, so the start response can be received.
        registerReceiver(themeUpdateReceiver, makeGattUpdateIntentFilter());
        TOTAL_SIZE = FileHandler.getInstance().getAvailableSize(PickerData.getThemeFilePath(ThemeActivity.checkedIndex),ThemeActivity.isAsset);
        ThemeUploadPrefs.getInstance(getApplication()).setTotalSize(TOTAL_SIZE);
        try {
            ThemeTransmitter.getInstance(SJJLApplication.application.getService()).sendStartPacket(TOTAL_SIZE);
        }catch (Exception e){
            Log.e(TAG,"onCreate() error : "+e.toString());
            sendThemeBroadcast("com.melrotro.android.vibyte.theme.upload.error");
            // Stopping calls onDestroy, which unregisters the receiver registered above.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(themeUpdateReceiver);
    }

    /**
     * Returns the remaining byte count, capped at 392. For example, start 1960 and max 2000 give
     * 40; start equal to max gives 0, which canSendData treats as the end.
     */
    private int calculateReadSize(int start,int max){
        if((max-start)<DATA_ITEM_MAX_SIZE){
            return max-start;
        }else{
            return DATA_ITEM_MAX_SIZE;
        }
    }

    //开始升级事件
    private void sendThemeBroadcast(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    //升级过程事件-升级进度
    private void sendThemeBroadcast(final String action, int progress) {
        final Intent intent = new Intent(action);
		// The progress is sent as text; ThemeActivity parses it back with Integer.parseInt.
		intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(progress));
		sendBroadcast(intent);
    }

    //结束升级事件-升级结果
    private void sendThemeBroadcast(final String action, String resultCode) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", resultCode);
        sendBroadcast(intent);
    }
    private final BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if( action.equals("com.melrotro.android.vibyte.theme.upload.responce.startpackage")){
                Log.e(TAG,"theme上传-收到开始包响应");
                resetData();
                if(canSendData()){
                    sendDataPakage();
                }
                // The start broadcast goes out after the first segment has already been handed to
                // the transmitter.
                sendThemeBroadcast("com.melrotro.android.vibyte.theme.upload.start");
            }else if(action.equals("com.melrotro.android.vibyte.theme.upload.responce.validatepackage")){
                String validateCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"theme上传-收到校验包响应:"+validateCode);
                if(validateCode.equals("0")){
                    //校验成功
                    if(reSendTimes>0){
                        packageNum++;
                    }
                    reSendTimes =0;
                    Log.e(TAG,"theme上传-校验成功");
                    ThemeUploadPrefs.getInstance(getApplication()).setStartPosition(ThemeUploadPrefs.getInstance(getApplication()).getStartPosition()+ dataItemSize);
                    // Percentage of bytes confirmed, e.g. 784 of 2000 gives 39; sent before canSendData,
                    // which resets the position after the last package.
                    int progress=(int)(((float)(ThemeUploadPrefs.getInstance(getApplication()).getStartPosition()/(TOTAL_SIZE*1.0f)))*100);
                    sendThemeBroadcast("com.melrotro.android.vibyte.theme.upload.progress",progress);
                    if(canSendData()){
                        sendDataPakage();
                    }else{
                        Log.e(TAG,"theme上传-发送结束包响应");
                        ThemeTransmitter.getInstance(SJJLApplication.application.getService()).sendEndPacket();
                    }
                }else{
                    // Three resends are allowed, with counts 0, 1 and 2. After that, only an error
                    // broadcast is sent and this branch sends no further packet.
                    if(reSendTimes<3){
                        //校验失败
                        Log.e(TAG,"theme上传-校验失败,重发"+ reSendTimes);
                        reSendDataPakage(reSendTimes);
                        reSendTimes++;
                    }else{
                        Log.e(TAG,"theme上传-校验失败,不重发");
                        sendThemeBroadcast("com.melrotro.android.vibyte.theme.upload.error");
                    }
                }
            }else if(action.equals("com.melrotro.android.vibyte.theme.upload.responce.endpackage")){
                String endCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"theme升级-收到结束包响应:"+endCode);
                reSendTimes =0;
                // Clears the segment number and offset before broadcasting the finish result with
                // the device's code.
                resetData();
                sendThemeBroadcast("com.melrotro.android.vibyte.theme.upload.finish",endCode);
                stopSelf();
            }
        }
    };


    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.responce.startpackage");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.responce.validatepackage");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.responce.endpackage");
        return intentFilter;
    }
    /**
     * Returns false once the offset reaches TOTAL_SIZE, and then also resets the stored offset to
     * 0 for a later upload.
     */
    private boolean canSendData(){
        boolean canSend=false;
        dataItemSize=calculateReadSize(ThemeUploadPrefs.getInstance(getApplication()).getStartPosition(),TOTAL_SIZE);
        if(dataItemSize<=0){
            ThemeUploadPrefs.getInstance(getApplication()).setStartPosition(0);
        }else{
            canSend=true;
        }
        return canSend;
    }
    private void sendDataPakage(){
        dataItemSize=calculateReadSize(ThemeUploadPrefs.getInstance(getApplication()).getStartPosition(),TOTAL_SIZE);
        // Reads the segment at the stored offset from the file for the current checkedIndex and
        // isAsset.
        byte[] data = FileHandler.getInstance().readSegment(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), dataItemSize, ThemeUploadPrefs.getInstance(getApplication()).getStartPosition(), ThemeActivity.isAsset);
        String dataStr="数据长度<"+data.length+">";
        dataStr+="    ";
        // Logs every byte as a signed integer.
        for(int i=0;i<data.length;i++){
            dataStr+=(int)data[i]+" ";
        }
        Log.e(TAG,"#-----#----#校验成功，发送内容："+dataStr);
        ThemeTransmitter.getInstance(SJJLApplication.application.getService()).sendDataPackets(data, dataItemSize,packageNum);
        packageNum++;
    }
    private void reSendDataPakage(int resendTimes){
        // Only the first resend of a segment decrements packageNum, because the failed segment's
        // send had already incremented it. Later resends reuse the same number.
        if(resendTimes==0){
            packageNum--;
        }
        dataItemSize=calculateReadSize(ThemeUploadPrefs.getInstance(getApplication()).getStartPosition(),TOTAL_SIZE);
        byte[] data = FileHandler.getInstance().readSegment(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), dataItemSize, ThemeUploadPrefs.getInstance(getApplication()).getStartPosition(), ThemeActivity.isAsset);
        String dataStr="数据长度<"+data.length+">";
        dataStr+="    ";
        for(int i=0;i<data.length;i++){
            dataStr+=(int)data[i]+" ";
        }
        Log.e(TAG,"#-----#----#校验失败，重传内容："+dataStr);
        ThemeTransmitter.getInstance(SJJLApplication.application.getService()).sendDataPackets(data, dataItemSize,packageNum);
    }
    private void resetData(){
        packageNum=0;
        ThemeUploadPrefs.getInstance(getApplicationContext()).setStartPosition(0);
        // Recomputes the stored total from the current checkedIndex, so a different selection here
        // changes the size that is recorded.
        ThemeUploadPrefs.getInstance(getApplicationContext()).setTotalSize(FileHandler.getInstance().getAvailableSize(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), ThemeActivity.isAsset));
    }

}
