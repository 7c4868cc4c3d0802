/*
 * Provides the shared state and broadcast helpers for the BLE characteristic parsers. Subclasses
 * keep the Context given at construction and publish parsed results as Intents whose action is the
 * caller's string, with any payload under one shared extra key.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.content.Context;
import android.content.Intent;

public abstract class BaseParser {
    protected Context context;
    protected int state = 0;
    protected byte header;
    protected boolean active;
    protected byte[] buffer;
    protected byte[] packetBuffer;
    protected int bufferIndex;
    protected int bufferLength;

    protected BaseParser(Context context) {
        this.header = 11;
        this.active = false;
        this.buffer = new byte[10240];
        this.packetBuffer = new byte[400];
        this.bufferIndex = 0;
        this.bufferLength = 0;

        this.context = context;
    }

    protected void sendValue(String ac, int value) {
        Intent intent = new Intent(ac);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(value));
        context.sendBroadcast(intent);
    }

    protected void sendAction(String ac) {
        Intent intent = new Intent(ac);
        context.sendBroadcast(intent);
    }

    /**
     * Despite its name, this stores the value's decimal text exactly as sendValue does, so 7
     * becomes "7"; sendIntValue is the helper that stores a raw int.
     */
    protected void sendStringValue(String ac, int value) {
        Intent intent = new Intent(ac);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", String.valueOf(value));
        context.sendBroadcast(intent);
    }

    /**
     * Receivers must read this extra with an int getter, because it is stored as an int rather
     * than as a String.
     */
    protected void sendIntValue(String ac, int value) {
        Intent intent = new Intent(ac);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", value);
        context.sendBroadcast(intent);
    }

    protected void sendText(String ac, String text) {
        Intent intent = new Intent(ac);
        intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", text);
        context.sendBroadcast(intent);
    }

}
