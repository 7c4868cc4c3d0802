/*
 * Shows the landscape step layout and nothing more; it loads no data and wires up no views.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.app.Activity;
import android.os.Bundle;

import com.melrotro.android.vibyte.R;

public class StepHorizontalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_step);
    }
}
