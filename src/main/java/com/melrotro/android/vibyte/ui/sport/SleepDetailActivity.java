/*
 * Shows the sleep detail for one day: it reads a start point, end point and date string from the
 * intent, titles the screen with the date and lets SleepDetailHelper bind the views for that
 * range.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.BaseActvity;

public class SleepDetailActivity extends BaseActvity {
    String TAG = "SleepDetailActivity";
    SleepDetailHelper viewHelper;
    int startPoint;
    int endPoint;
    String dateStr = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPoint = getIntent().getIntExtra("startPoint", 0);
        endPoint = getIntent().getIntExtra("endPoint", 0);
        dateStr = getIntent().getStringExtra("dateStr");
        setContentView(R.layout.activity_sleepdetail);

        setHeadTitle(dateStr);
        showHeadBack();

        viewHelper = new SleepDetailHelper(this, startPoint, endPoint);
        viewHelper.bindViews();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // When the UI is hidden the helper is released and dropped; in this class it is
            // created only in onCreate.
            case TRIM_MEMORY_UI_HIDDEN:
                //应用程序UI不可见-释放视图资源
                if (viewHelper != null) {
                    viewHelper.release();
                    viewHelper = null;
                }
                break;

            default:
                break;
        }
    }
}
