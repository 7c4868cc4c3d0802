/*
 * Runs the theme settings screen: the tab views swap two fragments in theme_container, and clicks
 * on twelve thumbnails set the static checkedIndex and show the matching preview image. The static
 * isAsset and checkedIndex are the shared state that ThemeService reads each time it sizes or
 * reads the theme file, so they must be set before startUpdate launches the service.
 * startUpdateEvent stores the file's total size in ThemeUploadPrefs and starts ThemeService.
 * themeUpdateReceiver then turns the service's theme.upload.* broadcasts into progress text, a
 * 0–100 bar and a success or failure result. NotificationAccessService.IS_UPDATE_MESSAGE is true
 * from onCreate until onDestroy.
 */
package com.melrotro.android.vibyte.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.ToastUtil;

/**
 * Theme screen with two pages: LocalThemeFragment (one of twelve bundled themes) and
 * CustomizeThemeFragment (a picked .bin file). Either page starts the upload through ThemeService
 * and follows it through the theme.upload.* broadcasts that ThemeService sends. The views, receiver
 * and start methods below are the earlier single-page form of LocalThemeFragment.
 */
public class ThemeActivity extends BaseActvity implements View.OnClickListener {
    /**
     * Passed as the last argument to every FileHandler size and segment call, here and in
     * ThemeService, together with the path for checkedIndex.
     */
    public static boolean isAsset=true;
    /**
     * Holds 1 to 12, set by the thumbnail cases in onClick. ThemeService looks up the file path
     * again from this value on every size or segment read, so it must not change while an upload
     * runs.
     */
    public static int checkedIndex=1;
    /**
     * True from the upload's start broadcast to its finish broadcast, so neither page starts a
     * second upload meanwhile.
     */
    public static boolean isSetting=false;
    /**
     * The .bin file picked in CustomizeThemeFragment; null for the built-in themes.
     */
    public static String themeFilePath=null;
    Fragment localFragment=new LocalThemeFragment();
    Fragment customizeFragment=new CustomizeThemeFragment();
    String TAG="ThemeActivity";
    /**
     * startUpdateEvent starts the service only while this is false.
     */
    boolean istarted=false;
    ProgressBar progressBar;
    TextView progressTv;
    TextView updateTv;
    ImageView  showIv;
    ImageView themeIv1,themeIv2,themeIv3,themeIv4,themeIv5,themeIv6,themeIv7,themeIv8,themeIv9,themeIv10,themeIv11,themeIv12;
    RelativeLayout progressLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept true for the life of this screen and set back to false in onDestroy.
        NotificationAccessService.IS_UPDATE_MESSAGE=true;
        setContentView(R.layout.activity_theme);
        showHeadBack();
        setHeadTitle("主题设置");
        // The screen's two pages are LocalThemeFragment and CustomizeThemeFragment; each registers
        // its own theme.upload.* receiver and starts ThemeService itself.
        findViewById(R.id.theme_tab_local).setOnClickListener(this);
        findViewById(R.id.theme_tab_customize).setOnClickListener(this);
        // The local page is the one shown when the screen opens.
        showPage(localFragment);
    }

    /**
     * Replaces the page in theme_container. The fragments keep their inflated views, so a page
     * shown again keeps its state; isSetting stops a second upload from the other page.
     */
    void showPage(Fragment page) {
        // Uses replace, so the container holds only one page at a time; the two fragment instances
        // are kept in fields and reused on each tab switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.theme_container, page).commit();
    }

    @Override
    public void onClick(View view) {
        // The tab ids swap pages. Each thumbnail id from theme_iv_1 to theme_iv_12 stores its
        // number in checkedIndex, shows progressLayout and decodes the same-numbered mipmap into
        // showIv. For example, theme_iv_7 gives checkedIndex 7 and image_local_theme_7.
        // progressLayout is also given this listener in initViews, but no case matches it, so its
        // clicks do nothing.
        switch (view.getId()){
            case R.id.theme_tab_local:
                showPage(localFragment);
                break;
            case R.id.theme_tab_customize:
                showPage(customizeFragment);
                break;
            case R.id.theme_iv_1:
                checkedIndex=1;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_1));
                break;
            case R.id.theme_iv_2:
                checkedIndex=2;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_2));
                break;
            case R.id.theme_iv_3:
                checkedIndex=3;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_3));
                break;
            case R.id.theme_iv_4:
                checkedIndex=4;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_4));
                break;
            case R.id.theme_iv_5:
                checkedIndex=5;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_5));
                break;
            case R.id.theme_iv_6:
                checkedIndex=6;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_6));
                break;
            case R.id.theme_iv_7:
                checkedIndex=7;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_7));
                break;
            case R.id.theme_iv_8:
                checkedIndex=8;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_8));
                break;
            case R.id.theme_iv_9:
                checkedIndex=9;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_9));
                break;
            case R.id.theme_iv_10:
                checkedIndex=10;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_10));
                break;
            case R.id.theme_iv_11:
                checkedIndex=11;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_11));
                break;
            case R.id.theme_iv_12:
                checkedIndex=12;
                progressLayout.setVisibility(View.VISIBLE);
                showIv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.image_local_theme_12));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationAccessService.IS_UPDATE_MESSAGE=false;
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and any failure is only logged.
            unregisterReceiver(themeUpdateReceiver);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Binds the progress views and the twelve thumbnails and sends their clicks to onClick.
     */
    void initViews(){
        progressTv= (TextView) findViewById(R.id.theme_progress_tv);
        updateTv= (TextView) findViewById(R.id.theme_start_tv);
        progressBar= (ProgressBar) findViewById(R.id.theme_progressbar);
        // A maximum of 100 matches the whole-number percentage that ThemeService puts in its
        // progress broadcasts.
        progressBar.setMax(100);
        progressBar.postInvalidate();
        showIv=(ImageView)findViewById(R.id.theme_iv_show);
        progressLayout=(RelativeLayout)findViewById(R.id.theme_progress_layout);
        themeIv1=(ImageView)findViewById(R.id.theme_iv_1);
        themeIv2=(ImageView)findViewById(R.id.theme_iv_2);
        themeIv3=(ImageView)findViewById(R.id.theme_iv_3);
        themeIv4=(ImageView)findViewById(R.id.theme_iv_4);
        themeIv5=(ImageView)findViewById(R.id.theme_iv_5);
        themeIv6=(ImageView)findViewById(R.id.theme_iv_6);
        themeIv7=(ImageView)findViewById(R.id.theme_iv_7);
        themeIv8=(ImageView)findViewById(R.id.theme_iv_8);
        themeIv9=(ImageView)findViewById(R.id.theme_iv_9);
        themeIv10=(ImageView)findViewById(R.id.theme_iv_10);
        themeIv11=(ImageView)findViewById(R.id.theme_iv_11);
        themeIv12=(ImageView)findViewById(R.id.theme_iv_12);
        themeIv1.setOnClickListener(this);
        themeIv2.setOnClickListener(this);
        themeIv3.setOnClickListener(this);
        themeIv4.setOnClickListener(this);
        themeIv5.setOnClickListener(this);
        themeIv6.setOnClickListener(this);
        themeIv7.setOnClickListener(this);
        themeIv8.setOnClickListener(this);
        themeIv9.setOnClickListener(this);
        themeIv10.setOnClickListener(this);
        themeIv11.setOnClickListener(this);
        themeIv12.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
    }

    private void startUpdateEvent(){
        if(!istarted){
            // Sizes the file for the current checkedIndex and isAsset, the same inputs
            // ThemeService uses, so the stored total matches what the service will read.
            int totalLength = FileHandler.getInstance().getAvailableSize(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), ThemeActivity.isAsset);
            ThemeUploadPrefs.getInstance(getApplication()).setTotalSize(totalLength);
            updateTv.setText("正在设置");
            // Shows the "setting" state on the start label: primary-colour text on a white
            // background.
            updateTv.setTextColor(getResources().getColor(R.color.colorPrimary));
            updateTv.setBackgroundColor(Color.WHITE);
            Log.e(TAG,"开始运行！");
            startUpdate();
        }else{
            Log.e(TAG,"已经打开！");
        }
    }
    /**
     * The service begins the upload from its onCreate, so the upload begins when the service is
     * first created.
     */
    void startUpdate(){
        startService(new Intent(this, ThemeService.class));
    }

    /**
     * Handles the four theme.upload.* actions from ThemeService. Start and error are only logged.
     * Progress updates both the label and the bar. Finish ends the upload with a success or
     * failure result.
     */
    private final BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals("com.melrotro.android.vibyte.theme.upload.start")){
                Log.e(TAG,"theme开始上传");
            }else if(action.equals("com.melrotro.android.vibyte.theme.upload.progress")){
                // The value arrives as a string under the shared EXTRA_DATA key. ThemeService
                // writes the integer percentage as text with String.valueOf.
                String progressData = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                Log.e(TAG,"theme上传进度:"+progressData);
                progressTv.setText(progressData);
                int progress=0;
                try {
                    // A missing or non-numeric value makes parseInt throw; the exception is
                    // swallowed, so the bar drops to 0 while the label shows the raw text.
                    progress=Integer.parseInt(progressData);
                }catch (Exception e){

                }
                progressBar.setProgress(progress);
                progressBar.postInvalidate();
            }else if(action.equals("com.melrotro.android.vibyte.theme.upload.finish")){
                String errorCode = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // A result code of "0" counts as success. Any other code shows an error, hides the
                // progress layout, adds a toast containing the code and closes the screen.
                if(errorCode.equals("0")){
                    Log.e(TAG,"theme上传完成！！！");
                    ToastUtil.getInstance(ThemeActivity.this).showSuccess("主题设置成功!");
                    updateTv.setText("设置成功");
                    progressLayout.setVisibility(View.GONE);
                }else{
                    Log.e(TAG,"theme上传失败！！！");
                    ToastUtil.getInstance(ThemeActivity.this).showError("主题设置失败!");
                    updateTv.setText("设置失败");
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(ThemeActivity.this,"theme上传失败,请重新升级！ 错误码："+errorCode,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else if(action.equals("com.melrotro.android.vibyte.theme.upload.error")){
                Log.e(TAG,"theme上传错误！！！");
            }
        }
    };
    /**
     * Lists the four actions that ThemeService broadcasts during an upload.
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
