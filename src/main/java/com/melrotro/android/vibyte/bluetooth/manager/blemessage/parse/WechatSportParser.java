/*
 * Rebroadcasts a notification under the caller's action after logging it; the characteristic's
 * bytes are read but not forwarded, so receivers get the action alone.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WechatSportParser extends BaseParser {
    private static WechatSportParser instance = null;
    String tag = "WechatSportParse";

    protected WechatSportParser(Context context) {
        super(context);
    }

    /**
     * Lazily creates a single shared instance; the Context from the first call is kept for all
     * later broadcasts.
     */
    public static WechatSportParser getInstance(Context context) {
        if (instance == null) {
            instance = new WechatSportParser(context);
        }

        return instance;
    }

    public void parseCharacteristic(String ac, BluetoothGattCharacteristic characteristic) {
        Intent updateIntent = new Intent(ac);

        byte[] ret = characteristic.getValue();

        Log.e(tag, "data ----->" + ret);

        context.sendBroadcast(updateIntent);
    }

}
