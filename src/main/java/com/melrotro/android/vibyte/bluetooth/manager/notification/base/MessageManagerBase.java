/*
 * Contract for turning a posted status-bar notification into an outgoing message command.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification.base;

import android.service.notification.StatusBarNotification;

public interface MessageManagerBase {

    /**
     * 发送通知信息命令
     */
    void sendNotifycationMessage(StatusBarNotification sbn);
}
