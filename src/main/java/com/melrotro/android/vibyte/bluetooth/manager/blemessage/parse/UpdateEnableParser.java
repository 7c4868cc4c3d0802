/*
 * Relays an update-enable notification as a broadcast of the caller's action, ignoring the
 * characteristic's contents; one shared instance is created lazily.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateEnableParser extends BaseParser {
    private static UpdateEnableParser instance = null;
    String tag = "TAG";

    protected UpdateEnableParser(Context context) {
        super(context);
    }

    public static UpdateEnableParser getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateEnableParser(context);
        }

        return instance;
    }

    /**
     * No extras are attached, so receivers can react only to the action itself.
     */
    public void parseCharacteristic(String ac, BluetoothGattCharacteristic characteristic) {
        Intent updateIntent = new Intent(ac);
        Log.e(tag, "------------------>更新操作!" + " enable");
        context.sendBroadcast(updateIntent);
    }
}
