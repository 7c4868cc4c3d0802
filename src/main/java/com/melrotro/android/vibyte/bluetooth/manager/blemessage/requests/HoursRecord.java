/*
 * Exposes the inherited hours field read-only; this class adds no state.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class HoursRecord extends BaseRecord {
    public HoursRecord() {
        super();
    }

    public int getHours() {
        return this.hours;
    }
}
