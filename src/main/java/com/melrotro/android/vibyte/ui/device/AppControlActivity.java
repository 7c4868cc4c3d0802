/*
 * Builds the notification-settings screen, where five switches mirror alert flags stored through
 * AppManager. Each switch is first set from the matching isXxxWarnEnabled value, and each later
 * user toggle writes straight back through the matching enable or disable call, so AppManager
 * holds the only lasting copy of this state. A text link opens MoreAppActivity, where per-app
 * settings for other installed apps are handled.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.ui.BaseActvity;

public class AppControlActivity extends BaseActvity {
    /**
     * Shared store for every alert flag on this screen. It must be assigned in onCreate before any
     * switch block reads it.
     */
    AppManager appManager;
    /**
     * Each switch maps to one is/enable/disable trio on AppManager, such as isWxWarnEnabled with
     * enableWxWarn and disableWxWarn.
     */
    Switch messageSwitch, wxSwitch, qqSwitch, emailSwitch, wbSwitch;
    TextView tvMoreApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appcontrol);
        setHeadTitle("设置通知提醒");
        showHeadBack();
        // Obtained before the switch setup below, because every block there calls it.
        appManager = AppManager.getInstance(this);

        //打开更多设置
        tvMoreApp = (TextView) findViewById(R.id.app_more_app);
        tvMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppControlActivity.this,MoreAppActivity.class);
                // With CLEAR_TOP, an instance of MoreAppActivity already in the task is brought
                // forward and the activities above it are closed, rather than a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // These lookups only work after setContentView, otherwise findViewById returns null and
        // the setChecked calls below would throw.
        messageSwitch = (Switch) findViewById(R.id.app_message_switch);
        wxSwitch = (Switch) findViewById(R.id.app_wx_switch);
        qqSwitch = (Switch) findViewById(R.id.app_qq_switch);
        emailSwitch = (Switch) findViewById(R.id.app_email_switch);
        wbSwitch = (Switch) findViewById(R.id.app_wb_switch);

        //信息通知初始化
        if (appManager.isMsgWarnEnabled()) {
            // The stored value is applied before the listener exists, so this programmatic change
            // cannot fire onCheckedChanged and write the same value back.
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }
        // Every toggle is saved at once; there is no separate save step when the screen closes.
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableMsgWarn();
                } else {
                    appManager.disableMsgWarn();
                }
            }
        });
        //信息通知初始化
        if (appManager.isMsgWarnEnabled()) {
            messageSwitch.setChecked(true);
        } else {
            messageSwitch.setChecked(false);
        }
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableMsgWarn();
                } else {
                    appManager.disableMsgWarn();
                }
            }
        });

        //微信提醒初始化
        if (appManager.isWxWarnEnabled()) {
            // Same order as the message switch: load the stored flag first, then attach the
            // listener that persists changes.
            wxSwitch.setChecked(true);
        } else {
            wxSwitch.setChecked(false);
        }
        wxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableWxWarn();
                } else {
                    appManager.disableWxWarn();
                }
            }
        });

        //QQ提醒初始化
        if (appManager.isQqWarnEnabled()) {
            // A true stored value shows the switch on; turning it off later calls disableQqWarn.
            qqSwitch.setChecked(true);
        } else {
            qqSwitch.setChecked(false);
        }
        qqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableQqWarn();
                } else {
                    appManager.disableQqWarn();
                }
            }
        });

        //邮件提醒初始化
        if (appManager.isEmailWarnEnabled()) {
            // The email flag follows the same load-then-listen rule, so opening the screen never
            // changes storage.
            emailSwitch.setChecked(true);
        } else {
            emailSwitch.setChecked(false);
        }
        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableEmailWarn();
                } else {
                    appManager.disableEmailWarn();
                }
            }
        });

        //微博提醒初始化
        if (appManager.isWbWarnEnabled()) {
            // Last of the five channels; it uses the same pattern.
            wbSwitch.setChecked(true);
        } else {
            wbSwitch.setChecked(false);
        }
        wbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appManager.enableWbWarn();
                } else {
                    appManager.disableWbWarn();
                }
            }
        });
    }
}
