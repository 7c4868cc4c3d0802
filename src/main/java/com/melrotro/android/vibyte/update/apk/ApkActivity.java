/*
 * Shows an APK update screen that downloads an installer from the path passed in the intent's
 * "path" extra, then hands the file to the system installer. Tapping the update text starts
 * download() on a worker thread. That thread stores the remote size in the shared totalSize and
 * reports each byte count as a message to the main-thread handler. The handler turns each count
 * into a percentage for the ring and label. When the count equals totalSize, the handler opens the
 * installer file chosen by user mode and closes the screen. A failed download posts a -1 message
 * that resets the button so the user can try again.
 */
package com.melrotro.android.vibyte.update.apk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.CircleProgress;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.update.download.ApkDownloader;
import com.melrotro.android.vibyte.update.download.DownloadProgressListener;

import java.io.File;

/**
 * apk更新过渡页
 */
public class ApkActivity extends BaseActvity {
    String TAG="ApkActivity";
    TextView progressTv;
    CircleProgress circleProgress;
    TextView updateTv;
    TextView extralTv;
    /**
     * Written by the download thread once the remote size is known, and read by the handler for
     * both the percentage and the completion check.
     */
    static  int totalSize = 0;
    String filePath = null;
    /**
     * Blocks repeated taps so a second tap during a running download does nothing; only the
     * failure message clears it.
     */
    boolean istarted=false;
    /**
     * Created with the activity on the main thread, so messages posted from the download thread
     * are handled where the views can be changed.
     */
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Converts the byte count to a percent with float division; for example, 512
                    // of 2048 bytes gives 512f / 2048 * 100 = 25.
                    int size=(int)((float)msg.getData().getInt("size")/totalSize*100);
                    progressTv.setText(size+"");
                    circleProgress.setProgress(size);

                    // Completion is detected only when the reported count exactly equals the size
                    // read before the download.
                    if(msg.getData().getInt("size") == totalSize){
                        // The installer file name follows the account's user mode: "alpha" and
                        // "beta" each pick their own file, and any other mode picks the release
                        // file, all under the vibyte folder on external storage.
                        if(AccountPrefs.getInstance(ApkActivity.this).getUserMode().equals("alpha")){
                            openFile(Environment.getExternalStorageDirectory()+ "/vibyte"+"/vibyteAlpha.apk");
                        }else if(AccountPrefs.getInstance(ApkActivity.this).getUserMode().equals("beta")){
                            openFile(Environment.getExternalStorageDirectory()+ "/vibyte"+"/vibyteBeta.apk");
                        }else{
                            openFile(Environment.getExternalStorageDirectory()+ "/vibyte"+"/vibyteRelease.apk");
                        }

                        // Closes this screen right after launching the installer, which was
                        // started with NEW_TASK.
                        finish();
                    }
                    break;
                // Sent from the catch block in download(); resets the flag and restores the
                // button's look so the user can tap to retry.
                case -1:
                    Toast.makeText(ApkActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
                    istarted=false;
                    updateTv.setText("开始升级");
                    updateTv.setTextColor(Color.WHITE);
                    updateTv.setBackgroundColor(getResources().getColor(R.color.colorHeadBg));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can be null, in which case a tap prepares the folder but starts no download.
        filePath = getIntent().getStringExtra("path");
        // Raised for as long as this screen exists and lowered again in onDestroy.
        NotificationAccessService.IS_UPDATE_MESSAGE=true;
        setContentView(R.layout.activity_apk);
        showHeadBack();
        showLeftText("返回");
        initViews();
        initClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationAccessService.IS_UPDATE_MESSAGE=false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载布局
     */
    void initViews(){
        progressTv = (TextView) findViewById(R.id.apk_progress_tv);
        updateTv = (TextView)findViewById(R.id.apk_update_tv);
        extralTv = (TextView)findViewById(R.id.apk_update_extral_tv);
        // The release notes come from a static field on UpdateActivity and are shown only when
        // that field is set.
        if(UpdateActivity.updateExtralApk!=null){
            extralTv.setText("升级说明\r\n"+UpdateActivity.updateExtralApk);
        }
        circleProgress = (CircleProgress) findViewById(R.id.apk_circleprogress);
        // A maximum of 100 matches the percentage values the handler passes to setProgress.
        circleProgress.setMax(100);
        circleProgress.setNormalReachedProgressBarHeight();
        circleProgress.setIsDrawFrame(true);
        circleProgress.setReachedBarColor(Color.WHITE);
        circleProgress.postInvalidate();
    }

    /**
     * 点击
     */
    void initClick(){
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on the first tap; the flag stays set until a failure message clears
                // it.
                if(istarted==false){
                    istarted=true;
                    updateTv.setText("升级中...");
                    updateTv.setTextColor(getResources().getColor(R.color.colorHeadBg));
                    updateTv.setBackgroundColor(Color.WHITE);
                    Log.e(TAG, Environment.getExternalStorageState()+"------mounted");
                    // Downloading needs mounted external storage; without it only a toast is
                    // shown.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(ApkActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
                    } else {
                        String dir = Environment.getExternalStorageDirectory().getPath()+"/vibyte";
                        File dir_file=new File(dir);
                        if (!dir_file.exists()) {
                            // mkdir creates only the last folder level, and on failure the tap
                            // ends with a toast.
                            boolean is_create = dir_file.mkdir();
                            if(!is_create){
                                Toast.makeText(ApkActivity.this,"创建文件失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if(filePath != null) {

                            download(filePath, dir_file);
                        }
                    }
                }


            }
        });
    }
    /**
     * 下载
     * */
    private void download(final String path, final File dir){
        // The size lookup and the download run on a new thread; their results reach the views only
        // through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"下载路径 path = "+path);
                    ApkDownloader loader =new ApkDownloader(ApkActivity.this,path,dir);
                    Log.e(TAG,"下载路径 path = "+path);
                    // Must be set before the downloader starts reporting, since every progress
                    // message is divided by this value.
                    totalSize = loader.getFileSize();//获取文件大小
                    loader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(int size) {
                            // Sends one message per progress callback, carrying the downloaded
                            // byte count under the "size" key that the handler reads.
                            Message msg =new Message();
                            msg.what=1;
                            msg.getData().putInt("size",size);
                            handler.sendMessage(msg);
                        }
                    });

                } catch (Exception e) {
                    // Any exception from creating the downloader, reading the size or downloading
                    // ends in the same -1 failure message.
                    handler.obtainMessage(-1).sendToTarget();
                    Log.e(TAG, "download error : "+e.toString());
                }
            }
        }).start();
    }

    /**
     * 打开apk安装包
     * @param fileName
     */
    public void openFile(String fileName) {
        Log.e(TAG,">>>>>>>>>>>>>>>>>>>>>>  打开apk安装文件："+fileName);
        try{
            File file = new File(fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start in its own task while this activity finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(ApkActivity.this, "vibyte.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older versions take a plain file URI, with the MIME type looked up from the file
                // extension.
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
            }
            startActivity(intent);
        }catch(Exception e1){
            // Any failure to build the URI or start the installer is shown as a missing-package
            // toast.
            Toast.makeText(ApkActivity.this, "没找到安装包！", Toast.LENGTH_SHORT).show();
        }

    }

    public String getMIMEType(File file) {
        String mimeType;
        String name = file.getName();
        // Takes the text after the last dot in lower case, so "vibyteBeta.apk" gives "apk". A name
        // without a dot yields the whole name, because lastIndexOf returns -1 and the substring
        // then starts at 0.
        String extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        // Can return null when MimeTypeMap does not know the extension.
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }
}
