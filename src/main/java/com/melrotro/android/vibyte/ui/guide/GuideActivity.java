/*
 * Shows the fixed activity_guide layout and does nothing more. It extends plain Activity, so the
 * header helpers the other screens call are not used here.
 */
package com.melrotro.android.vibyte.ui.guide;

import android.app.Activity;
import android.os.Bundle;

import com.melrotro.android.vibyte.R;

/**
 * 指导界面
 */

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
    }

}
