/*
 * Base activity offering helpers for the shared head bar (title, back arrow, left and right text
 * buttons), a short toast, and checks for whether the DFU, D20, Alp or Word service is currently
 * running. Head views are looked up on each call and skipped when absent, so layouts without the
 * head bar are unaffected.
 */
package com.melrotro.android.vibyte.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.alp.AlpService;
import com.melrotro.android.vibyte.ui.word.WordService;
import com.melrotro.android.vibyte.update.d20.D20Service;
import com.melrotro.android.vibyte.update.dfu.DfuService;

/**
 * 各界面的基类：头部栏（layout_head，随布局 include 进来）及几个后台服务是否在运行的判断。
 * 头部的控件在 setContentView 之后才能找到，所以每次调用时再 findViewById。
 */
public class BaseActvity extends FragmentActivity {

    /**
     * Shared by the back arrow and the left text, so tapping either one closes this activity.
     */
    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public void setHeadTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.head_text);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /** 显示返回箭头，点击关闭本界面 */
    public void showHeadBack() {
        showHeadBack(finishListener);
    }

    /**
     * The given listener replaces the default finish behaviour, letting a screen handle the back
     * arrow itself.
     */
    public void showHeadBack(View.OnClickListener listener) {
        View back = findViewById(R.id.head_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
        }
    }

    /** 返回箭头旁的文字，点击同样返回 */
    public void showLeftText(String text) {
        TextView tv = (TextView) findViewById(R.id.head_left_text);
        if (tv != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(finishListener);
        }
    }

    /**
     * The listener is supplied by the caller; unlike the left text, the right text has no default
     * action.
     */
    public void showRightText(String text, View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(R.id.head_right_text);
        if (tv != null) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(listener);
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isDfuServiceRunning() {
        return isServiceRunning(DfuService.class);
    }

    public boolean isD20ServiceRunning() {
        return isServiceRunning(D20Service.class);
    }

    public boolean isAlpServiceRunning() {
        return isServiceRunning(AlpService.class);
    }

    public boolean isWordServiceRunning() {
        return isServiceRunning(WordService.class);
    }

    /**
     * Scans every running service that the ActivityManager reports and matches on the fully
     * qualified class name. Integer.MAX_VALUE lifts the result limit so that no entry is cut off.
     * Returns false when nothing matches.
     */
    private boolean isServiceRunning(Class<?> service) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
