/*
 * Turns a heart-rate notification into a stored reading and a broadcast. It reads the value,
 * records it in RealtimeData with the current time, and sends the hrm-value action carrying the
 * value in two extras.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrotro.android.vibyte.storage.RealtimeData;

public class HeartRateParser extends BaseParser {
    private static HeartRateParser instance = null;
    String tag = "HeartRateParse";

    protected HeartRateParser(Context context) {
        super(context);
    }

    public static HeartRateParser getInstance(Context context) {
        if (instance == null) {
            instance = new HeartRateParser(context);
        }

        return instance;
    }

    public void parseCharacteristic(String ac, BluetoothGattCharacteristic characteristic) {
        Intent currentRHRIntent = new Intent("com.melrotro.android.vibyte.receve_hrm_value");
        // 标志
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int format = BluetoothGattCharacteristic.FORMAT_UINT8;
        if ((flag & 0x01) != 0) {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
        }
        int value = characteristic.getIntValue(format, 1);

        // The array keeps only the low 8 bits, so a 16-bit 300 is stored as 44; RealtimeData gets
        // the same byte, while EXTRA_CURR_HRM carries the full value.
        int[] temt = new int[]{value & 0xFF};
        currentRHRIntent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", temt);

        Log.e(tag, "<HeartRateParse.m>----    心率:" + value);

        currentRHRIntent.putExtra("com.nordicsemi.nrfUART.EXTRA_CURR_HRM", value);

        RealtimeData.getInstance(context).setHeartRate(temt[0], System.currentTimeMillis());

        context.sendBroadcast(currentRHRIntent);
    }
}
