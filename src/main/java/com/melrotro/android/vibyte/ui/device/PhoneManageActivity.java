/*
 * Shows one switch for the incoming-call alert, taking its starting position from AppManager and
 * writing each later change back through AppManager's enable or disable call.
 */
package com.melrotro.android.vibyte.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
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

        // The permission check runs each time this screen is created, before the saved setting is
        // read or the switch is wired.
        PermissionChecker.getInstance().checkAllPermissions(this);

        appManager = AppManager.getInstance(this);
        phoneSwtch = (Switch) findViewById(R.id.phone_switch);

        // The starting position is set before the listener below is attached, so loading the saved
        // value does not write it back to AppManager.
        if (appManager.isCallWarnEnabled()) {
            phoneSwtch.setChecked(true);
        } else {
            phoneSwtch.setChecked(false);
        }
        phoneSwtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the state the switch now shows, whether it was tapped or dragged.
                if (isChecked) {
                    appManager.enableCallWarn();
                } else {
                    appManager.disableCallWarn();
                }
            }
        });


    }
}
