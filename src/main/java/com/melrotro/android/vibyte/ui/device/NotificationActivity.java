/*
 * Closes itself at once in onCreate without showing any content, whether or not it is the task
 * root.
 */
package com.melrotro.android.vibyte.ui.device;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
        }
        // 启动后立即结束自身
        finish();
    }
}
