/*
 * Lets the user choose indoor or outdoor step-length calibration, opens the matching screen and
 * then finishes itself so this chooser does not stay behind it. The header back control only
 * finishes this screen.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.BaseActvity;

/*步长校准之-模式选择*/
public class StepCheckModeActivity extends BaseActvity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_stepcheck_mode);
        showHeadBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setHeadTitle("选择校准模式");

        findViewById(R.id.stepcheck_mode_indoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StepCheckModeActivity.this, StepCheckIndoorActivity.class);
                // With CLEAR_TOP, if the indoor screen is already in the task, the activities
                // above it are cleared and it is brought forward instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.stepcheck_mode_outdoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StepCheckModeActivity.this, StepCheckOutdoorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
