/*
 * Checks the update server for new device master (dfu) software and downloads the file to the path
 * given by PickerData. Two flows share one singleton. checkForUpdate stores the server's info,
 * compares its version with the stored software version and broadcasts when it is newer, leaving
 * the download to a later downloadDfu call. checkForUpgrade validates the reply, downloads right
 * away through downloadUpgradeFile and shows a toast on each failure. Both download methods report
 * on the same file action, with status 0 for success and 1 for failure.
 */
package com.melrotro.android.vibyte.update2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.util.JsonParser;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 功能：主机软件更新
 */
public class MasterUpdater extends UpdateBase {
    String tag3 = "MasterUpdate";

    private static MasterUpdater instance = null;

    protected MasterUpdater(Context context) {
        super(context);
    }

    /**
     * Same lazy singleton as the other updaters: the Context from the first call is the one kept.
     */
    public static MasterUpdater getInstance(Context context) {
        if (instance == null)
            instance = new MasterUpdater(context);
        return instance;
    }

    /**
     * 检测是否有新版本
     */
    public void checkForUpdate(String softVersion){

        final FinalHttp http = new FinalHttp();//创建http对象

        AjaxParams params = new AjaxParams();
        params.put("requestType","query");
        params.put("fileType","dfu");
        params.put("versionType",softVersion);

        http.post("http://www.vendor.example/vibyte_app/app/controllor/update/versionManager.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                Log.e(tag3, "（服务器）开始获取软件(dfu)更新文件......");
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                Log.e(tag3, "（服务器）获取最新软件(dfu)版本 onSuccess :" + t);
                // Sent before the null check, so listeners learn that the query returned even when
                // the body is null or unparseable; a request failure in onFailure sends nothing.
                broadcastStatus("com.melrotro.android.vibyte.getted_master_version_from_net", 0);
                if (t == null){
                    return;
                }
                Log.e(tag3, "（服务器）获取最新软件(dfu)版本 onSuccess :");
                ProfileInfo info = JsonParser.parseVersionInfo(t.toString());
                if(info != null){
                    String version = info.getVersion();
                    if(version == null||version.equals("")
                            ||version.equals(" ")) {
                        return;
                    }
                    Log.e(tag3,"（服务器）最新软件(dfu)版本号1 : "+info.getVersion());
                    Log.e(tag3,"（服务器）最新软件(dfu)版本号2 : "+version);
                    // Stored before the comparison, so the server's info is kept even when no
                    // update is needed.
                    VersionManager.getInstance(context).setNetSoftwareInfo(info);
                    // Example: server "2.1.0" against installed "2.0.9" is newer at the second
                    // segment and triggers the broadcast; a differing segment count such as "2.1"
                    // returns false.
                    if(isNewerVersion(version, VersionManager.getInstance(context).getSoftwareVersion())){//有新版本
                        Log.e(tag3,"（服务器）软件(dfu)有最新版本 "+version);
                        broadcast("com.melrotro.android.vibyte.get_master_version", version);
                    }else{//无新版本
                        Log.e(tag3,"（服务器）软件(dfu)不需要更新");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.e(tag3, "（服务器）获取软件(dfu)更新文件 onFailure：" + strMsg);
            }
        });
    }
    /**
     * 下载文件
     */
    public void downloadDfu(ProfileInfo profileInfo) {
        // A null profileInfo does nothing and sends no broadcast, so listeners on the file action
        // get no reply.
        if (profileInfo != null) {
            FinalHttp http = new FinalHttp();

            // The server-supplied file name is appended to the device_file directory; TouchUpdater
            // downloads from firmware_file instead.
            String url = "http://www.vendor.example/vibyte_app/app/controllor/update/device_file/"+profileInfo.getFileName();
            Log.e(tag3, "（服务器）开始下载软件(dfu)文件......url = "+url);

            http.download(url,
                    PickerData.getDfuFilePath(), new AjaxCallBack() {

                        @Override
                        public void onSuccess(Object t) {
                            // The result is cast to File, but handleDownloadedFile only logs and
                            // broadcasts success without using it.
                            File f = (File) t;
                           handleDownloadedFile(f);
                        }
                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.e(tag3, "（服务器）开始下载软件(dfu)文件......");
                        }

                        public void handleDownloadedFile(File file){
                            Log.e(tag3, "（服务器）下载软件(dfu)文件 onSuccess");
                            // Status 0 on the file action marks success; onFailure sends 1 on the
                            // same action.
                            broadcastStatus("com.melrotro.android.vibyte" +
                                ".get_master_version_file", 0);//成功
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            Log.e(tag3, "（服务器）下载软件(dfu)文件 onFailure :" + strMsg + "            ");
                            broadcastStatus("com.melrotro.android.vibyte" +
                                    ".get_master_version_file", 1);//失败
                        }
                    });
        }
    }

    /**
     * 检测是否有新版本是否升级
     */
    public void checkForUpgrade(String softVersion){

        // Sends the same query as checkForUpdate but makes no version comparison and stores
        // nothing: any non-blank version leads straight to a download.
        final FinalHttp http = new FinalHttp();//创建http对象

        AjaxParams params = new AjaxParams();
        params.put("requestType","query");
        params.put("fileType","dfu");
        params.put("versionType",softVersion);

        http.post("http://www.vendor.example/vibyte_app/app/controllor/update/versionManager.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                Log.e(tag3, "（服务器）开始获取软件(dfu)更新文件......");
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                Log.e(tag3, "（服务器）获取最新软件(dfu)版本 onSuccess :" + t);
                if (t == null){
                    // Each failure path here, including onFailure, shows the same short toast and
                    // stops.
                    Toast.makeText(context,"升级文件下载失败!",Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(tag3, "（服务器）获取最新软件(dfu)版本 onSuccess :");
                ProfileInfo info = JsonParser.parseVersionInfo(t.toString());
                if(info == null){
                    Toast.makeText(context,"升级文件下载失败!",Toast.LENGTH_SHORT).show();
                    return;
                }
                String version = info.getVersion();
                if(version == null||version.equals("")
                        ||version.equals(" ")) {
                    Toast.makeText(context,"升级文件下载失败!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Starts the download with the parsed info; its outcome arrives later as a
                // file-action broadcast.
                downloadUpgradeFile(info);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.e(tag3, "（服务器）获取软件(dfu)更新文件 onFailure：" + strMsg);
                Toast.makeText(context,"升级文件下载失败!",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 下载文件
     */
    public void downloadUpgradeFile(ProfileInfo profileInfo) {
        // Matches downloadDfu in URL, target path and broadcasts; the only addition is that it
        // logs the save path.
        if (profileInfo != null) {
            FinalHttp http = new FinalHttp();
            String url = "http://www.vendor.example/vibyte_app/app/controllor/update/device_file/"+profileInfo.getFileName();
            Log.e(tag3, "（服务器）开始下载软件(dfu)文件 保存在："+PickerData.getDfuFilePath()+"......url = "+url);
            http.download(url,
                    PickerData.getDfuFilePath(), new AjaxCallBack() {

                        @Override
                        public void onSuccess(Object t) {
                            File f = (File) t;
                            handleDownloadedFile(f);
                        }
                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.e(tag3, "（服务器）开始下载软件(dfu)文件......");
                        }

                        public void handleDownloadedFile(File file){
                            Log.e(tag3, "（服务器）下载软件(dfu)文件 onSuccess");
                            broadcastStatus("com.melrotro.android.vibyte" +
                                    ".get_master_version_file", 0);//成功
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            Log.e(tag3, "（服务器）下载软件(dfu)文件 onFailure :" + strMsg + "            ");
                            broadcastStatus("com.melrotro.android.vibyte" +
                                    ".get_master_version_file", 1);//失败
                        }
                    });
        }
    }
}
