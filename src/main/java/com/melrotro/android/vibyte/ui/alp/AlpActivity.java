/*
 * Runs the upload screen: a button starts AlpService, and the screen then shows the upload's
 * progress from the broadcasts that service sends. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, so updates reach the views only while the screen exists.
 * Progress arrives as a percentage string and is drawn on a 0–100 circle. A finish broadcast
 * closes the screen whether the upload succeeded or failed, while an error broadcast only changes
 * the status text.
 */
package com.melrotro.android.vibyte.ui.alp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CircleProgress;
import com.melrotro.android.vibyte.ui.alp.update.UpdateProgressStore;

public class AlpActivity extends BaseActvity {

    String TAG = "AlpActivity";

    TextView progressTv;
    TextView pointTv;
    TextView updateTv;
    CircleProgress circleProgress;

    boolean istarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static on another class, so it stays true until onDestroy clears it, even
        // while this screen is in the background.
        NotificationAccessService.IS_UPDATE_MESSAGE=true;//进入升级页面时，设置升级状态为true
        setContentView(R.layout.activity_alp);

        showHeadBack();
        showLeftText("返回");

        initViews();

        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so it takes only
        // broadcasts sent from inside this app, such as those from AlpService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alpUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alpUpdateReceiver, makeGattUpdateIntentFilter());
        }

        findViewById(R.id.alp_start_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateEvent();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationAccessService.IS_UPDATE_MESSAGE=false;//离开升级页面时，设置升级状态为false
        // unregisterReceiver throws if the receiver is not registered, so that case is only logged
        // and teardown goes on.
        try {
            unregisterReceiver(alpUpdateReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    void initViews() {
        progressTv = (TextView) findViewById(R.id.alp_progress_tv);
        pointTv = (TextView) findViewById(R.id.alp_point_tv);
        updateTv = (TextView) findViewById(R.id.alp_start_tv);
        circleProgress = (CircleProgress) findViewById(R.id.alp_circleprogress);
        // A maximum of 100 matches the 0–100 percentage that AlpService sends as progress, so a
        // value can be passed to the circle unchanged.
        circleProgress.setMax(100);
        circleProgress.setNormalReachedProgressBarHeight();
        circleProgress.setIsDrawFrame(true);
        circleProgress.setReachedBarColor(Color.WHITE);
        circleProgress.postInvalidate();
    }

    /**
     * Stores the file's total size before the service starts, so the shared progress store already
     * holds it when AlpService reads it. The button is restyled even when the service is already
     * running.
     */
    private void startUpdateEvent() {
        if (!istarted) {
            int totalSize = FileHandler.getInstance().getFileSize(PickerData.getAlpFilePath());
            UpdateProgressStore.getInstance(getApplication()).setTotalSize(totalSize);
            updateTv.setText("正在上传...");
            updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
            updateTv.setBackgroundColor(Color.WHITE);
            if (!isAlpServiceRunning()) {
                Log.e(TAG, "开始运行！");
                startUpdate();
            } else {
                Log.e(TAG, "已经运行！");
            }
        } else {
            Log.e(TAG, "已经打开！");
        }
    }


    /**
     * AlpService sends its start packet from onCreate, so calling startService again while that
     * service is alive runs no second onCreate and starts no second upload.
     */
    void startUpdate() {
        Intent mIntent = new Intent(this, AlpService.class);
        startService(mIntent);
    }


    /**
     * Handles the four actions from makeGattUpdateIntentFilter. Progress and finish broadcasts
     * read their value from the same string extra that AlpService fills.
     */
    private final BroadcastReceiver alpUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.melrotro.android.vibyte.alp.update.start")) {
                Log.e(TAG, "alp开始上传");
                pointTv.setText("开始上传");
            } else if (action.equals("com.melrotro.android.vibyte.alp.update.progress")) {
                String progressStr = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG, "alp上传进度:" + progressStr);
                progressTv.setText(progressStr);
                pointTv.setText("正在上传...");
                // If the extra is missing or is not a number, the parse fails and the circle falls
                // back to 0. For example, "42" fills 42 of the 100 steps.
                int progressInt = 0;
                try {
                    progressInt = Integer.parseInt(progressStr);
                } catch (Exception e) {
                }
                circleProgress.setProgress(progressInt);
                circleProgress.postInvalidate();
            } else if (action.equals("com.melrotro.android.vibyte.alp.update.finish")) {
                String result = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // Only the exact string "0" counts as success. The order of the equals call also
                // sends a missing result (null) to the failure branch, where it appears as the
                // error code in the toast.
                if ("0".equals(result)) {
                    Log.e(TAG, "alp上传完成！！！");
                    pointTv.setText("上传完成");
                    finish();
                } else {
                    Log.e(TAG, "alp上传失败！！！");
                    Toast.makeText(AlpActivity.this, "alp上传失败,请重新升级！ 错误码：" + result, Toast.LENGTH_SHORT).show();
                    pointTv.setText("上传失败");
                    finish();
                }
            } else if (action.equals("com.melrotro.android.vibyte.alp.update.error")) {
                Log.e(TAG, "alp上传错误！！！");
                pointTv.setText("校验失败！请退出重试。");
            }
        }
    };

    /**
     * Lists the actions AlpService broadcasts for start, progress, finish and error.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.start");
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.progress");
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.finish");
        intentFilter.addAction("com.melrotro.android.vibyte.alp.update.error");
        return intentFilter;
    }
}
