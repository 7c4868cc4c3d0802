/*
 * Lets the user type a daily step goal, sends it to the connected band over Bluetooth, and saves
 * it only after the band replies. A tap on the save button parses the digits, shows a blocking
 * progress overlay, starts a seven-second watchdog thread and calls the message manager. The reply
 * arrives as a broadcast that hides the overlay and stops the watchdog; on a result of "0" it
 * stores the goal and closes the screen with RESULT_OK. The overlay, the timeOutRun flag and the
 * static sportTarget field are the state shared by the click handler, the receiver, the watchdog
 * and the lifecycle methods. The header also shows the user's avatar, from a local file or a
 * download, and the nickname.
 */
package com.melrotro.android.vibyte.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.camara_gallary.CircleImageView;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TargetActivity extends BaseActvity {

    private final String TAG = "TargetActivity";
    Button targetSaveBt;
    /**
     * Static, so the last text submitted is held across instances; the receiver parses this saved
     * text again when the band confirms, not the current contents of the edit box.
     */
    private static String sportTarget = null;
    EditText editText;
    CircleImageView headIv;
    TextView nickTv;
    //刷新页面
    RelativeLayout freshLayout;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);

        showHeadBack();
        setHeadTitle("设置运动目标");

        // The service may not exist yet; in that case messageManager stays null and the click
        // handler fetches it before sending.
        if (((SJJLApplication) getApplication()).getService() != null) {
            messageManager = BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService());
        }
        // Registered for the whole lifetime of the activity and removed only in onDestroy, so
        // replies are still handled while the screen is stopped.
        registerReceiver(targetStatusChangeReceiver, makeGattUpdateIntentFilter());

        freshLayout = (RelativeLayout) findViewById(R.id.fresh_progress_rlayout);
        //拦截点击事件
        freshLayout.setOnClickListener(new View.OnClickListener() {
            //拦截点击事件，不然刷新时会点击到下层的东西
            @Override
            public void onClick(View v) {
            }
        });

        //获取显示对象及加载参数
        imageLoader = ImageLoader.getInstance();
        // The default head image covers loading, an empty URI and a failed load; results are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_head)
                .showImageForEmptyUri(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        headIv= (CircleImageView) findViewById(R.id.target_head);
        String headUrl= UserManager.getInstance(this).loadUserInfo().getHead();
        // Only names containing png or jpg are treated as an avatar file; otherwise the layout's
        // own image stays.
        if (headUrl != null && (headUrl.contains("png")||headUrl.contains("jpg"))) {//更新头像
            // A copy saved under the files directory with the same name is preferred, so the
            // network is used only when that file is absent.
            File headFile=new File(PickerData.getFilesDirPath(),headUrl);
            if(headFile.exists()){
                headIv.setImageURI(Uri.fromFile(headFile));
            }else if(NetworkUtils.isNetworkAvailable(this)) {
                // Shows the remote image at once while the same file is downloaded into the files
                // directory, so the next visit takes the local branch above.
                imageLoader.displayImage("http://www.vendor.example/vibyte_app/app/controllor/user/image_head/"+headUrl,headIv,options);
                FinalHttp fh = new FinalHttp();
                fh.download("http://www.vendor.example/vibyte_app/app/controllor/user/image_head/"+headUrl,
                        PickerData.getFilesDirPath()+"/"+ headUrl, new AjaxCallBack<File>() {
                    @Override
                    public void onSuccess(File file) {
                        onHeadDownloaded(file);
                    }
                    @Override
                    public void onFailure(Throwable t, String strMsg){
                        super.onFailure(t, strMsg);
                        Log.e(TAG, "---------> 头像下载失败");
                    }
                    public void onHeadDownloaded(File file){
                        super.onSuccess(file);
                        Log.e(TAG, "---------> 头像下载成功");
                    }
                });
            }
        }

        nickTv = (TextView) findViewById(R.id.target_user_nick);
        UserInfo userInfo=UserManager.getInstance(this).loadUserInfo();
        // The nickname is shown only when the stored profile has one and a non-zero age; otherwise
        // the layout's default text remains.
        if(userInfo!=null&&userInfo.getNick()!=null&&userInfo.getAge()!=0){
            nickTv.setText(userInfo.getNick());
        }

        targetSaveBt = (Button) findViewById(R.id.target_save);
        editText = (EditText) findViewById(R.id.target_edit);
        // Pre-fills the box with the goal last saved; concatenating with the empty string turns
        // the number into text.
        editText.setText(UserConfig.getInstance(this).getSportTarget()+"");

        targetSaveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the notification service reports it may send; otherwise
                // error code 1 is shown.
                if (NotificationAccessService.CAN_SEND_MESSAGE) {
                    sportTarget = editText.getText().toString();
                    // Empty or single-space input is refused with a prompt; any other text falls
                    // through to the connection check and the parse below.
                    if (sportTarget != null && !sportTarget.equals("") && !sportTarget.equals(" ")) {
                        if (!SJJLApplication.application.getService().hasConnectBluetooth()) {
                            ToastUtil.getInstance(TargetActivity.this).showErrorByCode(2);
                            return;
                        }
                        if (!NotificationAccessService.CAN_SEND_MESSAGE) {
                            ToastUtil.getInstance(TargetActivity.this).showErrorByCode(1);
                            return;
                        }
                        Log.e("运动目标",sportTarget);
                        int goal;
                        try {
                            // Non-digits are stripped before parsing, so "8,000 steps" becomes
                            // 8000; text with no digits leaves an empty string, and a value above
                            // Integer.MAX_VALUE such as 3000000000 overflows, and both throw and
                            // show the prompt instead.
                            goal = Integer.parseInt(sportTarget.replaceAll("\\D+",""));
                        } catch (NumberFormatException e) {
                            Toast.makeText(TargetActivity.this, "填写目标步数!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (messageManager == null) {
                            messageManager = BleMessageManager.getInstance(SJJLApplication.application.getService());
                        }
                        //超时线程设置超时状态
                        freshLayout.setVisibility(View.VISIBLE);
                        new TargetActivity.TimeOutThread().start();

                        // The goal is only sent here; it is written to UserConfig only after the
                        // band's reply.
                        messageManager.sendSportGoal(goal);
                    } else {
                        Toast.makeText(TargetActivity.this, "填写目标步数!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    ToastUtil.getInstance(TargetActivity.this).showErrorByCode(1);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //超时线程状态改为true
        timeOutRun = true;
        // Returning with a request still pending starts a new watchdog with a fresh seven-second
        // window, because onStop cleared the flag that kept the old thread waiting.
        if (freshLayout.getVisibility() == View.VISIBLE) {
            new TargetActivity.TimeOutThread().start();
        }
    }

    /**
     * Clearing the flag makes any running watchdog leave its loop without posting a timeout.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //超时线程状态重置
        timeOutRun = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so an unregister that throws, for example when the receiver is not registered,
        // does not escape onDestroy.
        try {
            unregisterReceiver(targetStatusChangeReceiver);
        } catch (Exception e) {

        }
    }

    private  final BroadcastReceiver targetStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the goal reply action is registered; the result code travels in the EXTRA_DATA
            // string extra.
            if (action.equals("com.melrotro.android.vibyte.settingparam.goals")) {
                String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // Any reply, success or not, hides the overlay and stops the watchdog, so no
                // timeout toast follows.
                freshLayout.setVisibility(View.GONE);
                timeOutRun = false;
                if(data.equals("0")) {
                    // sportTarget holds the text from the last click, parsed the same way again;
                    // it is null if no save was pressed since the class was loaded.
                    if(sportTarget!=null){
                        UserConfig.getInstance(TargetActivity.this).setSportTarget(
                                Integer.parseInt(sportTarget.replaceAll("\\D+","")));
                        Log.e(TAG, "修改运动目标-成功");
                        ToastUtil.getInstance(TargetActivity.this).showSuccess("设置成功！");
                        TargetActivity.this.setResult(RESULT_OK);
                        TargetActivity.this.finish();
                    }
                }else{
                    // Any code other than "0" keeps the screen open with error code 5 so the user
                    // can retry.
                    ToastUtil.getInstance(TargetActivity.this).showErrorByCode(5);
                    Log.e(TAG, "设置运动目标失败！！！");
                }
            }
        }
    };
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.settingparam.goals");
        return intentFilter;
    }

    //超时线程
    private boolean timeOutRun=false;
    /**
     * Created on the main thread, so timeout messages run there and may touch the overlay; what ==
     * 1 is the only message the watchdog posts.
     */
    Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    freshLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance(TargetActivity.this).showErrorByCode(6);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Checks once a second until timeOutRun is cleared or seven seconds have passed since run
     * began; in the latter case it posts what == 1, which hides the overlay and shows error code
     * 6.
     */
    private class TimeOutThread extends Thread {
        public long startTime= System.currentTimeMillis();
        @Override
        public void run() {
            //超时事件
            startTime = System.currentTimeMillis();
            timeOutRun = true;
            while (timeOutRun) {
                // A reply or onStop clears timeOutRun, which ends the loop at the next check
                // without posting anything.
                if ((System.currentTimeMillis() - startTime) < 7000L) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    timeOutHandler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Filled in onCreate when the application service already exists, otherwise on the first save.
     */
    BleMessageManager messageManager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is pending the key is consumed without calling super, so the back key
        // cannot close the screen before a reply or the timeout.
        if(keyCode==KeyEvent.KEYCODE_BACK&&freshLayout.getVisibility()==View.VISIBLE){
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
