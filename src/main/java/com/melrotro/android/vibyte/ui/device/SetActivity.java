/*
 * Settings screen that sends the time format, auto-record and wrist-flip options to the connected
 * device through BleMessageManager and reports each result with a toast. Every action first checks
 * the same three conditions: the static connect-status flag, the service's hasConnectBluetooth,
 * and the CAN_SEND_MESSAGE flag. If any of them is false, nothing is sent and error code 1 is
 * shown. The two switches start from UserConfig and write back to it only after a successful send.
 * Otherwise revertSwitch flips them back without running their listener again.
 */
package com.melrotro.android.vibyte.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.ToastUtil;

/**
 * 设置
 */
public class SetActivity extends BaseActvity {

    /**
     * The time-format buttons send a fixed code, 0 for the 12-hour button and 1 for the 24-hour
     * button. The choice is not stored locally, so neither button shows which format is currently
     * active.
     */
    Button setTimeFormat12Bt;
    Button setTimeFormat24Bt;
    Switch autoRecordSwitch;
    Switch turnWristSwitch;

    final String TAG = "SetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setHeadTitle("设置");
        showHeadBack();
        setTimeFormat12Bt = (Button) findViewById(R.id.set_time_format12_bt);
        setTimeFormat24Bt = (Button) findViewById(R.id.set_time_format24_bt);
        autoRecordSwitch = (Switch) findViewById(R.id.set_auto_record_switch);
        turnWristSwitch = (Switch) findViewById(R.id.set_turn_wrist_switch);

        // Both switches take their starting positions before any listener is attached, so setting
        // them here sends nothing to the device.
        autoRecordSwitch.setChecked(UserConfig.getInstance(this).isRecordActive());
        turnWristSwitch.setChecked(UserConfig.getInstance(this).isTurnWrist());

        setTimeFormat12Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conditions short-circuit left to right, so getService() is only called when
                // the static connect flag is already true.
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                        && SJJLApplication.application.getService().hasConnectBluetooth()
                        && NotificationAccessService.CAN_SEND_MESSAGE) {
                    // The boolean returned by sendTimeFormat alone decides whether the success or
                    // the failure toast appears.
                    if (BleMessageManager.getInstance(SJJLApplication.application.getService())
                            .sendTimeFormat(0)) {
                        ToastUtil.getInstance(SetActivity.this).showSuccess("设置成功！");
                    } else {
                        ToastUtil.getInstance(SetActivity.this).showError("设置失败！");
                    }
                } else {
                    // Code 1 is the same error shown by every handler on this screen whenever the
                    // connection checks fail.
                    ToastUtil.getInstance(SetActivity.this).showErrorByCode(1);
                }
            }
        });
        setTimeFormat24Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                        && SJJLApplication.application.getService().hasConnectBluetooth()
                        && NotificationAccessService.CAN_SEND_MESSAGE) {
                    if (BleMessageManager.getInstance(SJJLApplication.application.getService())
                            .sendTimeFormat(1)) {
                        ToastUtil.getInstance(SetActivity.this).showSuccess("设置成功！");
                    } else {
                        ToastUtil.getInstance(SetActivity.this).showError("设置失败！");
                    }
                } else {
                    ToastUtil.getInstance(SetActivity.this).showErrorByCode(1);
                }
            }
        });
        // The switch has already toggled when this runs. On a failed send or no link it is set
        // back to the previous position, matching UserConfig.
        autoRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                        && SJJLApplication.application.getService().hasConnectBluetooth()
                        && NotificationAccessService.CAN_SEND_MESSAGE) {
                    // UserConfig takes 1 or 0 instead of a boolean. It is written only after the
                    // send succeeds, so a failed send leaves the stored value matching the switch
                    // once it has been reverted.
                    if (BleMessageManager.getInstance(SJJLApplication.application.getService())
                            .sendAutoRecordSwitch(isChecked)) {
                        ToastUtil.getInstance(SetActivity.this).showSuccess("设置成功！");
                        UserConfig.getInstance(SetActivity.this).setRecordActive(isChecked ? 1 : 0);
                    } else {
                        ToastUtil.getInstance(SetActivity.this).showError("设置失败！");
                        revertSwitch(buttonView, isChecked, this);
                    }
                } else {
                    ToastUtil.getInstance(SetActivity.this).showErrorByCode(1);
                    revertSwitch(buttonView, isChecked, this);
                }

            }
        });
        // This follows the same flow as the auto-record switch, except that UserConfig is written
        // before the success toast is shown.
        turnWristSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
                        && SJJLApplication.application.getService().hasConnectBluetooth()
                        && NotificationAccessService.CAN_SEND_MESSAGE) {
                    if (BleMessageManager.getInstance(SJJLApplication.application.getService())
                            .sendWristFlipSwitch(isChecked)) {
                        UserConfig.getInstance(SetActivity.this).setTurnWrist(isChecked ? 1 : 0);
                        ToastUtil.getInstance(SetActivity.this).showSuccess("设置成功！");
                    } else {
                        ToastUtil.getInstance(SetActivity.this).showError("设置失败！");
                        revertSwitch(buttonView, isChecked, this);
                    }
                } else {
                    ToastUtil.getInstance(SetActivity.this).showErrorByCode(1);
                    revertSwitch(buttonView, isChecked, this);
                }

            }
        });


    }

    /**
     * setChecked fires onCheckedChanged, so the listener is detached first. Without that, the
     * revert would run the handler again, try another send with the opposite value and, if that
     * also failed, revert again. For example, the user turns the switch on (isChecked true) and
     * the send fails: the switch is set back to false silently. The caller passes its own
     * anonymous listener as the third argument, so that same object is re-attached afterwards.
     */
    private void revertSwitch(CompoundButton buttonView, boolean isChecked,
                              CompoundButton.OnCheckedChangeListener listener) {
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(!isChecked);
        buttonView.setOnCheckedChangeListener(listener);
    }

}
