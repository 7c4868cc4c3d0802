package com.melrotro.android.vibyte.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.PermissionChecker;

public class PhoneManageActivity extends BaseActvity {
    AppManager appManager;
    Switch phoneSwtch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phonemanage);
        setHeadTitle("来电提醒");
        showHeadBack();

        PermissionChecker.getInstance().checkAllPermissions(this);

        appManager = AppManager.getInstance(this);
        phoneSwtch = (Switch) findViewById(R.id.phone_switch);

        // The switch shows the stored call-alert flag each time this screen is created.
        if (appManager.isCallWarnEnabled()) {
            phoneSwtch.setChecked(true);
        } else {
            phoneSwtch.setChecked(false);
        }
        phoneSwtch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag instead of reading the switch. The two agree only while
                // each click also toggles the switch once.
                if (!appManager.isCallWarnEnabled()) {
                    appManager.enableCallWarn();
                } else {
                    appManager.disableCallWarn();
                }
            }
        });


    }
}
