/*
 * Contract for handling an incoming phone-related broadcast intent with its Context.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification.base;

import android.content.Context;
import android.content.Intent;

public interface PhoneManagerBase {

    void doReceivePhone(Context context, Intent intent);
}
