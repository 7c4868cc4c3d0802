/*
 * Screen that starts the upload of the flash-update file to the device and shows its progress. A
 * tap on the upload button records the file size, restyles the button and starts WordService
 * unless it is already running. The service reports start, percent progress, finish and error
 * through broadcasts, which this screen's receiver turns into status text and a ring running from
 * 0 to 100. The IS_UPDATE_MESSAGE flag on NotificationAccessService stays set for as long as the
 * screen exists. The screen closes itself when the finish broadcast arrives, whether the device
 * reported success or failure.
 */
package com.melrotro.android.vibyte.ui.word;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CircleProgress;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.ui.word.prefs.UpgradeProgressStore;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

public class WordActivity extends BaseActvity {
    String TAG = "WordActivity";
    TextView progressTv;
    TextView updateTv;
    TextView extralTv;
    TextView pointTv;
    CircleProgress circleProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised before anything else and lowered in onDestroy, so it covers the whole life of the
        // screen.
        NotificationAccessService.IS_UPDATE_MESSAGE=true;
        setContentView(R.layout.activity_word);
        showHeadBack();
        showLeftText("返回");
        initViews();

        //注册广播
        registerReceiver(wordUpdateReceiver, makeGattUpdateIntentFilter());
        // The receiver is registered before the button can start the service, so the start
        // broadcast cannot arrive unheard.
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpdateEvent();
            }
        });
    }

    boolean istarted=false;
    void initViews(){
        progressTv= (TextView) findViewById(R.id.word_progress_tv);
        pointTv= (TextView) findViewById(R.id.word_point_tv);
        updateTv= (TextView) findViewById(R.id.word_update_tv);
        extralTv= (TextView) findViewById(R.id.word_update_extral_tv);
        // Extra description text is shown only when UpdateActivity has set one.
        if(UpdateActivity.updateExtralTouch!=null){
            extralTv.setText("说明\r\n"+UpdateActivity.updateExtralTouch);
        }
        circleProgress= (CircleProgress) findViewById(R.id.word_circleprogress);
        // A maximum of 100 matches the whole-percent value WordService sends.
        circleProgress.setMax(100);
        circleProgress.setNormalReachedProgressBarHeight();
        circleProgress.setIsDrawFrame(true);
        circleProgress.setReachedBarColor(Color.WHITE);
        circleProgress.postInvalidate();
    }

    private void startUpdateEvent(){
        if(istarted){
            return;
        }
        // The size is stored before the service starts; WordService reads and saves it again in
        // its own onCreate.
        int totalsize = FileHandler.getInstance().getFileSize(PickerData.getFlashUpdatePath());
        UpgradeProgressStore.getInstance(getApplication()).saveTotalSize(totalsize);
        updateTv.setText("上传中...");
        updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
        updateTv.setBackgroundColor(Color.WHITE);
        // When isWordServiceRunning reports true, only the button is restyled and no new start is
        // issued.
        if(!isWordServiceRunning()) {
            //开启Service升级
            startUpdate();
        }
    }

    void startUpdate(){
        // Started, not bound; the start packet is sent from WordService's onCreate, which runs
        // once per instance, so calling startService on a running service does not restart the
        // upload.
        Intent startService = new Intent(this, WordService.class);
        startService(startService);
    }
    
    private  final BroadcastReceiver wordUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.melrotro.android.vibyte.word.update.start")) {
                Log.e(TAG, "word上传开始");
                pointTv.setText("开始上传");
            }else if(action.equals("com.melrotro.android.vibyte.word.update.progress")){
                // The extra is a whole percent as text, such as "39"; an unparsable value shows as
                // 0 on the ring while the raw text still goes to progressTv.
                String dataStr = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG, "word上传进度:" + dataStr);
                progressTv.setText(dataStr);
                pointTv.setText("正在上传...");
                int  progress=0;
                try{
                    progress=Integer.parseInt(dataStr);
                }catch(Exception e){

                }
                circleProgress.setProgress(progress);
                circleProgress.postInvalidate();
            }else if(action.equals("com.melrotro.android.vibyte.word.update.finish")){
                String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // "0" is the device's result for a successful check; any other code is shown in a
                // toast, and both paths close the screen.
                if (data.equals("0")) {//校验成功
                    Log.e(TAG, "触摸上传完成！！！");
                    pointTv.setText("上传完成");
                    finish();
                } else {//校验失败
                    Log.e(TAG, "触摸上传失败！！！");
                    Toast.makeText(WordActivity.this,"触摸上传失败,请重新上传！ 错误码："+data,Toast.LENGTH_SHORT).show();
                    pointTv.setText("上传失败");
                    finish();
                }
            }else if(action.equals("com.melrotro.android.vibyte.word.update.error")){
                // Sent when the service gives up after repeated check failures; the screen stays
                // open with a hint to leave and retry.
                Log.e(TAG, "word上传错误！！！");
                pointTv.setText("校验失败！请退出重试。");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowers the flag raised in onCreate.
        NotificationAccessService.IS_UPDATE_MESSAGE=false;
        try {
            unregisterReceiver(wordUpdateReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Covers the four status actions WordService broadcasts.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.start");
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.progress");
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.finish");
        intentFilter.addAction("com.melrotro.android.vibyte.word.update.error");
        return intentFilter;
    }
}
