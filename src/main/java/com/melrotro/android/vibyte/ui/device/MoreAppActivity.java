/*
 * Lists the user-installed apps, each with a notification on/off flag. A background thread reads
 * the saved entries from AppManager and collects packages without the system flag, leaving out
 * three fixed labels. It restores each app's saved flag by matching both label and package name,
 * and stores any app not seen before with a default flag. It then sends message 1 to the
 * main-thread Handler, which builds the AppControlAdapter from appList and hides the progress bar.
 * The adapter is created only after appList is fully filled.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.model.AppInfo;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.adapter.AppControlAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends BaseActvity {
    ListView listView;
    ProgressBar progressBar;
    List<PackageInfo> packages;
    AppControlAdapter adapter;
    AppManager appManager;
    List<AppInfo> appList = new ArrayList<AppInfo>();
    List<AppInfo> appHistoryList;
    Handler handler;
    String TAG = "MoreAppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        setHeadTitle("设置通知提醒");
        showHeadBack();
        appManager = AppManager.getInstance(this);
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        listView = (ListView) findViewById(R.id.listview);

        // Created on the main thread, so handleMessage runs there and may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    adapter = new AppControlAdapter(MoreAppActivity.this, appList);
                    listView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        //获取手机中安装的应用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saved entries are read before scanning packages so they can be matched below.
                appHistoryList = appManager.getAllApps();
                Log.e("AppControlActivity", "获取数据库中已保存的数据 appHistoryList.size()=" + appHistoryList.size());
                packages = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // FLAG_SYSTEM is a bit mask, so any non-zero result marks a system app, and
                    // those are skipped.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setLabel(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                        appInfo.setPackageName(packageInfo.packageName);
                        appInfo.setDescription(packageInfo.versionName);
                        appInfo.setOrder(packageInfo.versionCode);
                        appInfo.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                        // Apps with these labels are only logged and left out of appList, so they
                        // never appear on this screen.
                        if (appInfo.getLabel().equals("微信") || appInfo.getLabel().equals("QQ") || appInfo.getLabel().equals("微博")) {
                            Log.e(TAG, appInfo.getLabel() + "  :  " + packageInfo.packageName);
                        } else {
                            appList.add(appInfo);
                        }
                    }
                }

                // A saved entry counts only if both label and package match. For example, an app
                // that now shows a new label under the same package is treated as new and inserted
                // again.
                for (int i = 0; i < appList.size(); i++) {
                    boolean hasClassified = false;
                    if (appHistoryList != null && appHistoryList.size() > 0) {
                        for (int j = 0; j < appHistoryList.size(); j++) {
                            if (appHistoryList.get(j).getLabel().equals(appList.get(i).getLabel())
                                    && appHistoryList.get(j).getPackageName().equals(appList.get(i).getPackageName())) {
                                appList.get(i).setOpen(appHistoryList.get(j).getIsOpen());
                                hasClassified = true;
                                break;
                            }
                        }
                    }
                    if (!hasClassified) {
                        // New apps get a default flag of 1 (open) for these two labels and 0
                        // (closed) otherwise. The default is saved at once, so later visits
                        // restore it from history.
                        if (appList.get(i).getLabel().equals("微信") || appList.get(i).getLabel().equals("QQ")) {
                            appList.get(i).setOpen(1);
                        } else {
                            appList.get(i).setOpen(0);
                        }
                        AppInfo info = appList.get(i);
                        appManager.insertApp(info);
                    }
                }

                // Sent only after every insert, so the adapter is built with the final flags.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        }).start();
    }
}
