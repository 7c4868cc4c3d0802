/*
 * Asks the update server whether a newer app build exists and records it locally. A singleton
 * posts a query with fileType "app" and parses the JSON reply into a ProfileInfo. It compares the
 * reply's version with a fixed "4.0.0" through UpdateBase.isNewerVersion. On a newer version it
 * stores the info, sets UpdateActivity's extra-APK field and broadcasts the version string. The
 * request is asynchronous, so results arrive only through the callback.
 */
package com.melrotro.android.vibyte.update2;

import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.util.JsonParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 功能：App 更新
 */
public class AppUpdater extends UpdateBase {
    String tag2 = "AppUpdate";

    private static AppUpdater instance = null;

    protected AppUpdater(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance; the Context from the first call is kept, and Context
     * arguments on later calls are ignored.
     */
    public static AppUpdater getInstance(Context context) {
        if (instance == null)
            instance = new AppUpdater(context);
        return instance;
    }

    /**
     * 检测是否有新版本
     */
    public void checkForUpdate(String softVersion){

        final FinalHttp http = new FinalHttp();//创建http对象

        AjaxParams params = new AjaxParams();
        params.put("requestType","query");
        params.put("fileType","app");
        params.put("versionType",softVersion);

        http.post("http://www.vendor.example/vibyte_app/app/controllor/update/versionManager.php", params, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
                Log.e(tag2, "开始获取app更新版本......");
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                Log.e(tag2, "获取最新app版本 onSuccess :" + t);
                if (t == null){
                    return;
                }
                Log.e(tag2, "获取最新app版本 onSuccess :");
                ProfileInfo info = JsonParser.parseVersionInfo(t.toString());
                if(info != null){
                    String version = info.getVersion();
                    // An empty or single-space version counts as no answer and ends processing
                    // without a broadcast.
                    if(version == null||version.equals("")
                            ||version.equals(" ")) {
                        return;
                    }
                    Log.e(tag2,"最新app版本号1 : "+info.getVersion());
                    Log.e(tag2,"最新app版本号min-m-v : "+info.getMinMasterVersion());
                    Log.e(tag2,"最新app版本号2 : "+version);
                    // Example: a reply of "4.1.0" beats "4.0.0" at the second segment, so the info
                    // is stored and broadcast; "4.0.0" itself is not newer and falls to the else
                    // branch.
                    if(isNewerVersion(version, "4.0.0")){
                        UpdateActivity.updateExtralApk = info.getExtral();
                        VersionManager.getInstance(context).setAppNetSoftwareInfo(info);
                        broadcast("com.melrotro.android.vibyte.get_app_version", version);
                    }else{
                        // Only an exact "4.0.0" reply updates the stored minimum master version;
                        // older versions change nothing.
                        if(version.equals("4.0.0")){
                            VersionManager.getInstance(context).setAppNetMinMasterVersion(info.getMinMasterVersion());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.e(tag2, "获取app更新文件 onFailure：" + strMsg);
            }
        });
    }
}
