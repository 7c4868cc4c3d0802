/*
 * Shows twelve built-in theme thumbnails, lets the user preview one and send it over Bluetooth,
 * then tracks the upload through broadcasts. Clicking a thumbnail stores its number, 1 to 12, in
 * ThemeActivity.checkedIndex and opens the preview overlay. The start button checks the shared
 * ThemeActivity.isSetting flag and the Bluetooth connection, records the theme size through
 * ThemeUploadPrefs and starts ThemeService. The receiver registered in onCreate and unregistered
 * in onDestroy handles the start, progress, finish and error actions, updating the UI and clearing
 * the flags that allow the next upload.
 */
package com.melrotro.android.vibyte.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.ToastUtil;

public class LocalThemeFragment extends Fragment implements View.OnClickListener {
    String TAG ="LocalThemeFragment";
    /**
     * Inflated only on the first onCreateView and reused afterwards, so a recreated view returns
     * the same tree and the view fields are bound to the same widgets again.
     */
    View contentView;
    TextView progressTv, startTv;
    ImageView showIv,themeIv1,themeIv2,themeIv3,themeIv4,themeIv5,themeIv6,
            themeIv7,themeIv8,themeIv9,themeIv10,themeIv11,themeIv12;
    ProgressBar progressBar;
    RelativeLayout progressLayout;
    LinearLayout progressBarLayout;
    /**
     * Stops startUpdateEvent from starting the service twice; it is set just before the service
     * starts and cleared only by a finish or error broadcast.
     */
    boolean istarted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true for exactly the span in which themeUpdateReceiver is registered, because
        // onDestroy resets it next to the unregister call.
        NotificationAccessService.IS_UPDATE_MESSAGE = true;

        // The receiver is tied to the activity, not the view, and the unregister call in onDestroy
        // must use the same activity for the pair to match.
        getActivity().registerReceiver(themeUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(contentView == null)
            contentView = inflater.inflate(R.layout.activity_theme_local, null);
        progressTv = (TextView)contentView.findViewById(R.id.theme_progress_tv);
        startTv = (TextView)contentView.findViewById(R.id.theme_start_tv);
        progressBar = (ProgressBar)contentView.findViewById(R.id.theme_progressbar);
        // Progress broadcasts carry percentages, so a maximum of 100 lets each value go straight
        // into setProgress.
        progressBar.setMax(100);
        progressBar.postInvalidate();
        showIv = (ImageView)contentView.findViewById(R.id.theme_iv_show);
        progressLayout = (RelativeLayout)contentView.findViewById(R.id.theme_progress_layout);
        progressBarLayout = (LinearLayout)contentView.findViewById(R.id.theme_progressbar_layout);

        themeIv1 =(ImageView)contentView.findViewById(R.id.theme_iv_1);
        themeIv2 =(ImageView)contentView.findViewById(R.id.theme_iv_2);
        themeIv3 =(ImageView)contentView.findViewById(R.id.theme_iv_3);
        themeIv4 =(ImageView)contentView.findViewById(R.id.theme_iv_4);
        themeIv5 =(ImageView)contentView.findViewById(R.id.theme_iv_5);
        themeIv6 =(ImageView)contentView.findViewById(R.id.theme_iv_6);
        themeIv7 =(ImageView)contentView.findViewById(R.id.theme_iv_7);
        themeIv8 =(ImageView)contentView.findViewById(R.id.theme_iv_8);
        themeIv9 =(ImageView)contentView.findViewById(R.id.theme_iv_9);
        themeIv10 =(ImageView)contentView.findViewById(R.id.theme_iv_10);
        themeIv11 =(ImageView)contentView.findViewById(R.id.theme_iv_11);
        themeIv12 =(ImageView)contentView.findViewById(R.id.theme_iv_12);

        //点击事件
        themeIv1.setOnClickListener(this);
        themeIv2.setOnClickListener(this) ;
        themeIv3.setOnClickListener(this) ;
        themeIv4.setOnClickListener(this) ;
        themeIv5.setOnClickListener(this) ;
        themeIv6.setOnClickListener(this) ;
        themeIv7.setOnClickListener(this) ;
        themeIv8.setOnClickListener(this) ;
        themeIv9.setOnClickListener(this) ;
        themeIv10.setOnClickListener(this) ;
        themeIv11.setOnClickListener(this) ;
        themeIv12.setOnClickListener(this) ;

        // Tapping the overlay hides it through the theme_progress_layout case in onClick; the
        // start broadcast disables it so it cannot be dismissed mid-upload.
        progressLayout.setOnClickListener(this);
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSetting is raised by the start broadcast and lowered only by the finish
                // broadcast, so a second upload is refused while one is reported as running.
                if(!ThemeActivity.isSetting) {
                    if (SJJLApplication.application.getService().hasConnectBluetooth()) {
                        // These shared fields are set before startUpdateEvent, which passes
                        // isAsset to FileHandler together with the path PickerData returns for the
                        // current checkedIndex.
                        ThemeActivity.isAsset = true;
                        ThemeActivity.themeFilePath = null;
                        startUpdateEvent();
                    } else {
                        Toast.makeText(getActivity(), "没有连接蓝牙！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "正在设置请稍等。。。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Each thumbnail id maps to one index and its matching image; for example theme_iv_5 sets
        // checkedIndex to 5 and decodes image_local_theme_5 into showIv. Any id not listed falls
        // to the default case and does nothing.
        switch(view.getId()) {
            case R.id.theme_iv_1:
                ThemeActivity.checkedIndex = 1;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_1));
                break;
            case R.id.theme_iv_2:
                ThemeActivity.checkedIndex = 2;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_2));
                break;
            case R.id.theme_iv_3:
                ThemeActivity.checkedIndex = 3;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_3));
                break;
            case R.id.theme_iv_4:
                ThemeActivity.checkedIndex = 4;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_4));
                break;
            case R.id.theme_iv_5:
                ThemeActivity.checkedIndex = 5;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_5));
                break;
            case R.id.theme_iv_6:
                ThemeActivity.checkedIndex = 6;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_6));
                break;
            case R.id.theme_iv_7:
                ThemeActivity.checkedIndex = 7;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_7));
                break;
            case R.id.theme_iv_8:
                ThemeActivity.checkedIndex = 8;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_8));
                break;
            case R.id.theme_iv_9:
                ThemeActivity.checkedIndex = 9;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_9));
                break;
            case R.id.theme_iv_10:
                ThemeActivity.checkedIndex = 10;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_10));
                break;
            case R.id.theme_iv_11:
                ThemeActivity.checkedIndex = 11;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_11));
                break;
            case R.id.theme_iv_12:
                ThemeActivity.checkedIndex = 12;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_12));
                break;
            case R.id.theme_progress_layout:
                progressLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset before unregistering so the flag is false even if the unregister call throws.
        NotificationAccessService.IS_UPDATE_MESSAGE = false;
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is logged
            // so teardown still finishes.
            getActivity().unregisterReceiver(themeUpdateReceiver);
        }catch(Exception e){
            Log.e(TAG,e.toString());
        }
    }

    private void startUpdateEvent() {
        if(!istarted){
            // The size is worked out from the theme chosen by checkedIndex and stored before the
            // service starts, so the stored total matches the theme being sent.
            int totalSize = FileHandler.getInstance().getAvailableSize(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), ThemeActivity.isAsset);
            ThemeUploadPrefs.getInstance(getActivity()).setTotalSize(totalSize);
            // The button turns gray and shows the in-progress text at once, before any broadcast
            // arrives; the finish broadcast restores its background colour.
            startTv.setText("正在设置");
            startTv.setTextColor(Color.WHITE);
            startTv.setBackgroundColor(Color.GRAY);
            Log.e(TAG,"开始运行！");
            // 开始升级
            istarted = true;
            startUpdate();
        }else{
            Log.e(TAG,"已经打开！");
        }
    }

    private final BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The action strings here must match the four added in makeGattUpdateIntentFilter; the
            // filter means only these actions reach this method.
            if (action.equals("com.melrotro.android.vibyte.theme.upload.start")) {//开始
                // Disabling the start button and the overlay blocks both a new start and a
                // dismissal while the upload runs, and isSetting tells the click handler to show
                // the wait message.
                startTv.setEnabled(false);
                progressLayout.setEnabled(false);
                progressBarLayout.setVisibility(View.VISIBLE);
                ThemeActivity.isSetting = true;
                Log.e(TAG,"theme开始上传");
            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.progress")) { //进度
                // The percentage arrives as text: "42" shows "42%" and sets the bar to 42, while a
                // non-numeric string is still shown in the label but sets the bar to 0 through the
                // catch block.
                String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"theme上传进度:" +data);
                progressTv.setText(data + "%");
                int temp = 0;
                try {
                    temp = Integer.parseInt(data);
                }catch(Exception e){
                    temp = 0;
                }
                progressBar.setProgress(temp);
                progressBar.postInvalidate();
            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.finish")) { //完成
                // Success and failure both re-enable the controls, clear isSetting and istarted,
                // hide the bar and close the overlay, so the user can start again either way.
                startTv.setEnabled(true);
                ThemeActivity.isSetting = false;
                istarted = false;
                progressBarLayout.setVisibility(View.GONE);
                progressLayout.setEnabled(true);
                startTv.setBackgroundColor(getResources().getColor(R.color.colorHeadBg));
                String errorCode= intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // The extra "0" means success; any other value counts as a failure and is shown to
                // the user as the error code in the toast.
                if(errorCode.equals("0")){
                    Log.e(TAG,"theme上传完成！！！");
                    ToastUtil.getInstance(getActivity()).showSuccess("主题设置成功!");
                    startTv.setText("设置成功");
                    progressLayout.setVisibility(View.GONE);
                }else{
                    Log.e(TAG,"theme上传失败！！！");
                    ToastUtil.getInstance(getActivity()).showError("主题设置失败!");
                    startTv.setText("设置失败");
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "theme上传失败,请重新升级！ 错误码：" +
                            errorCode, Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("com.melrotro.android.vibyte.theme.upload.error")) {
                // An error clears istarted so a new start is possible once the service has stopped.
                // isSetting, set by the start broadcast, is only cleared by a finish broadcast.
                Log.e(TAG,"theme上传错误！！！");
                istarted = false;
            }
        }
    };

    /**
     * 开始升级
     */
    void startUpdate() {
        // The fragment learns the result only through the broadcasts that themeUpdateReceiver
        // listens for.
        getActivity().startService(new Intent(getActivity(), ThemeService.class));
    }
    /**
     * Static and built fresh on each call. Adding an action here without a branch for it in
     * onReceive would deliver it there and ignore it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.start");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.progress");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.finish");
        intentFilter.addAction("com.melrotro.android.vibyte.theme.upload.error");
        return intentFilter;
    }
}
