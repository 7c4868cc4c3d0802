/*
 * Shows the screen that ends password recovery. Its only button opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so the flow goes back to login.
 */
package com.melrotro.android.vibyte.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrotro.android.vibyte.R;

/**
 * 找回密码成功，并返回至登陆界面
 */
public class FindResultActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_result);
        findViewById(R.id.find_result_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindResultActivity.this,LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
                // it are closed rather than a new copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }
}
