/*
 * Gives read-only access to the inherited mode and level bytes, both 0 by default.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class ModeRecord extends BaseRecord {
    public ModeRecord() {
        super();
    }

    public byte getMode() {
        return this.mode;
    }

    public byte getLevel() {
        return this.level;
    }
}
