/*
 * Gives read-only access to the inherited minutes and seconds fields; this class defines no
 * setters.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class TimeRecord extends BaseRecord {
    public TimeRecord() {
        super();
    }

    public int getMinutes() {
        return this.minutes;
    }

    public int getSeconds() {
        return this.seconds;
    }
}
