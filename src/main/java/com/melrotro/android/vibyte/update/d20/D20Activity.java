/*
 * Shows the D20 update screen and mirrors the progress of D20Service, which does the actual
 * transfer. Two seconds after creation, the screen stores the firmware file size in
 * D20ProgressStore, switches the button to its busy look and starts the service unless it is
 * already running. The service's start, progress, finish and error broadcasts arrive in
 * d20UpdateReceiver. That receiver updates the percent text, the status text and the ring, and
 * closes the screen when a finish result comes in. Both the receiver and the pending delayed start
 * are torn down in onDestroy.
 */
package com.melrotro.android.vibyte.update.d20;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.update.d20.state.D20ProgressStore;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CircleProgress;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

/**
 * 升级D20界面
 */
public class D20Activity extends BaseActvity{
    String TAG="D20Activity";
    TextView progressTv;
    TextView pointTv;
    CircleProgress circleProgress;
    TextView updateTv;
    TextView extralTv;
    /**
     * Read by startUpdateEvent, which starts the update only while this is false.
     */
    boolean istarted=false;
    /**
     * Holds the delayed start so that onDestroy can cancel it if the screen closes within the two
     * seconds.
     */
    private final Handler startHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised while this screen exists and lowered again in onDestroy.
        NotificationAccessService.IS_UPDATE_MESSAGE=true;
        setContentView(R.layout.activity_d20);
        showHeadBack();
        showLeftText("返回");
        initViews();
        // Registered before the delayed start, so the service's first broadcasts find a receiver.
        registerReceiver(d20UpdateReceiver, makeGattUpdateIntentFilter());

        // The start runs 2000 ms after the screen is built.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpdateEvent();
            }
        },2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationAccessService.IS_UPDATE_MESSAGE=false;
        // Drops a pending start so the service is not launched after the screen is gone.
        startHandler.removeCallbacksAndMessages(null);
        // Unregistering is wrapped so that a failure here is only logged.
        try {
            unregisterReceiver(d20UpdateReceiver);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载布局
     */
    void initViews(){
        progressTv = (TextView) findViewById(R.id.d20_progress_tv);
        pointTv = (TextView)findViewById(R.id.d20_point_tv);
        updateTv = (TextView)findViewById(R.id.d20_update_tv);
        extralTv = (TextView) findViewById(R.id.d20_update_extral_tv);
        // The release notes come from a static field on UpdateActivity and are shown only when
        // that field is set.
        if(UpdateActivity.updateExtralTouch !=null){
            extralTv.setText("升级说明\r\n"+UpdateActivity.updateExtralTouch);
        }
        circleProgress = (CircleProgress) findViewById(R.id.d20_circleprogress);
        circleProgress.setMax(100);
        circleProgress.setNormalReachedProgressBarHeight();
        circleProgress.setIsDrawFrame(true);
        circleProgress.setReachedBarColor(Color.WHITE);
        circleProgress.postInvalidate();

    }

    private void startUpdateEvent(){
        if(!istarted) {

            // Reads the size of the file at PickerData's D20 path and puts it in the shared
            // progress store; D20Service stores the same value again when it is created.
            int totalSize = FileHandler.getInstance().getFileSize(PickerData.getD20FilePath());
            D20ProgressStore.getInstance(getApplication()).setTotalSize(totalSize);

            updateTv.setText("升级中...");
            updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
            updateTv.setBackgroundColor(Color.WHITE);
            // A service that is already running keeps its transfer, and only the busy look is
            // applied.
            if(!isD20ServiceRunning()){
                startUpdate();
            }
        }
    }

    /**
     * 开始升级
     */
    void startUpdate(){
        startService(new Intent(D20Activity.this,D20Service.class));
    }

    private final BroadcastReceiver d20UpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // These action strings must match the ones D20Service broadcasts.
            if (action.equals("com.melrotro.android.vibyte.d20.update.start")) {
                Log.e(TAG,"D20升级开始");
                pointTv.setText("开始升级");
            } else if (action.equals("com.melrotro.android.vibyte.d20.update.progress")) {
                // The service sends the percent as a string under this extra key.
                String d20ProgramSize = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"D20升级进度:"+d20ProgramSize);
                progressTv.setText(d20ProgramSize);
                pointTv.setText("正在升级...");
                int size = 0;
                try {
                    // A value that fails to parse leaves the ring at 0, while the text still shows
                    // the raw string.
                    size = Integer.parseInt(d20ProgramSize);
                }catch (Exception e){

                }

                circleProgress.setProgress(size);
                circleProgress.postInvalidate();

            } else if (action.equals("com.melrotro.android.vibyte.d20.update.finish")) {
                String touchUpdateCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // A result of "0" means success, and any other code is shown in a toast; both
                // branches close the screen.
                if(touchUpdateCode.equals("0")){
                    Log.e(TAG,"触摸升级完成！！！");

                    pointTv.setText("升级完成");
                    finish();

                }else {
                    Log.e(TAG,"触摸升级失败！！！");
                    Toast.makeText(D20Activity.this, "触摸升级失败,请重新升级！ 错误码：" + touchUpdateCode, Toast.LENGTH_SHORT).show();
                    pointTv.setText("升级失败");
                    finish();
                }
            } else if (action.equals("com.melrotro.android.vibyte.d20.update.error")) {
                // Sent when the service gives up after repeated check failures; the screen stays
                // open and shows a hint to leave and retry.
                Log.e(TAG,"D20升级错误！！！");
                pointTv.setText("校验失败！请退出重试。");
            }
        }
    };

    /**
     * Lists exactly the four actions the receiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.start");
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.progress");
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.finish");
        intentFilter.addAction("com.melrotro.android.vibyte.d20.update.error");
        return intentFilter;
    }
}
