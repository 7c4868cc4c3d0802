/*
 * Exposes the inherited height field through a getter; no setter is defined here.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class HeightRecord extends BaseRecord {
    public HeightRecord() {
        super();
    }

    public int getHeight() {
        return this.height;
    }
}
