/*
 * Checks the update server for new touch-module (d20) firmware and downloads it to
 * PickerData.getD20FilePath(). checkForUpdate queries with fileType "touch" and compares the
 * reply's version with the stored touch version. On a newer version it stores the server info and
 * broadcasts the version; otherwise it sends status 0 on that same action. downloadFirmware
 * fetches the named file from the firmware_file directory and broadcasts 0 or 1 on the touch file
 * action.
 */
package com.melrotro.android.vibyte.update2;

import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.util.JsonParser;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 功能：触摸贴软件更新
 */
public class TouchUpdater extends UpdateBase {
    String tag4 = "TouchUpdate";

    private static TouchUpdater instance = null;

    protected TouchUpdater(Context context) {
        super(context);
    }

    public static TouchUpdater getInstance(Context context) {
        if (instance == null)
            instance = new TouchUpdater(context);
        return instance;
    }

    /**
     * 检测是否有新版本
     */
    public void checkForUpdate(String softVersion){

        final FinalHttp http = new FinalHttp();//创建http对象

        AjaxParams params = new AjaxParams();
        params.put("requestType","query");
        params.put("fileType","touch");
        params.put("versionType",softVersion);

        http.post("http://www.vendor.example/vibyte_app/app/controllor/update/versionManager.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                Log.e(tag4, "（服务器）开始获取触摸(d20)更新文件......");
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                Log.e(tag4, "（服务器）获取最新触摸(d20)版本 onSuccess :" + t);
                // Sent for every successful response before any check, so a listener knows the
                // query ended even if nothing else follows.
                broadcastStatus("com.melrotro.android.vibyte.getted_touch_version_from_net", 0);
                if (t == null){
                    return;
                }
                Log.e(tag4, "（服务器）获取最新触摸(d20)版本 onSuccess :");
                ProfileInfo info = JsonParser.parseVersionInfo(t.toString());
                if(info != null){
                    String version = info.getVersion();
                    if(version == null||version.equals("")
                            ||version.equals(" ")) {
                        return;
                    }
                    Log.e(tag4,"（服务器）最新触摸(d20)版本号1 : "+info.getVersion());
                    Log.e(tag4,"（服务器）最新触摸(d20)版本号2 : "+version);
                    // Unlike MasterUpdater, info is stored only when the version is newer.
                    // Example: "1.2" against "1.10" compares 2 with 10 numerically, so it is not
                    // newer.
                    if(isNewerVersion(version, VersionManager.getInstance(context).getTouchVersion())){//有新版本
                        Log.e(tag4,"（服务器）触摸(d20)有最新版本 "+version);
                        VersionManager.getInstance(context).setNetTouchInfo(info);
                        // When newer, the extra carries the version string; the else branch reuses
                        // this action with "0", so listeners tell the two cases apart by the
                        // extra's value.
                        broadcast("com.melrotro.android.vibyte.get_touch_version", version);
                    }else{//无新版本
                        Log.e(tag4,"（服务器）触摸(d20)不需要更新");
                        broadcastStatus("com.melrotro.android.vibyte" +
                                ".get_touch_version", 0);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // A request failure sends no broadcast at all.
                Log.e(tag4, "（服务器）获取触摸(dfu)更新文件 onFailure：" + strMsg);
            }
        });
    }

    public void downloadFirmware(ProfileInfo profileInfo) {
        // A null profileInfo is skipped with no broadcast.
        if (profileInfo != null) {
            FinalHttp http = new FinalHttp();
            String url = "http://www.vendor.example/vibyte_app/app/controllor/update/firmware_file/"+profileInfo.getFileName();
            http.download(url,
                    PickerData.getD20FilePath(), new AjaxCallBack() {

                        @Override
                        public void onSuccess(Object t) {
                            // The downloaded File is passed on but only logged as a success; its
                            // contents are not checked here.
                            File f = (File) t;
                            handleDownloadedFile(f); // 这里执行下载完成的操作
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.e(tag4, "（服务器）开始下载触摸(d20)文件......");
                        }

                        public void handleDownloadedFile(File file){
                            Log.e(tag4, "（服务器）下载触摸(d20)文件 onSuccess");
                            broadcastStatus("com.melrotro.android.vibyte" +
                                    ".get_touch_version_file", 0);//成功
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            Log.e(tag4, "（服务器）下载触摸(d20)文件 onFailure :" + strMsg + "            ");
                            // Status 1 on the same file action marks failure, mirroring the 0 sent
                            // on success.
                            broadcastStatus("com.melrotro.android.vibyte" +
                                    ".get_touch_version_file", 1);//失败
                        }
                    });
        }
    }
}
