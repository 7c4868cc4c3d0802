/*
 * Chooses the first screen at launch from stored account flags, opens it and closes itself. The
 * first-use check comes before the login check, so the guide wins even when a login is stored.
 */
package com.melrotro.android.vibyte.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.ui.guide.ManualActivity;
import com.melrotro.android.vibyte.ui.login.LoginActivity;

/**
 * 启动页：第一次使用进入操作指引，否则已登录进主界面，未登录进登录界面。
 */
public class WelcomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountPrefs prefs = AccountPrefs.getInstance(this);
        Intent intent;
        if (prefs.isFirstUse()) {
            intent = new Intent(this, ManualActivity.class);
            // Tells ManualActivity which screen opened it.
            intent.putExtra("fromClass", "WelcomActivity");
        } else if (prefs.isLoggedIn()) {
            intent = new Intent(this, MenuActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }
}
