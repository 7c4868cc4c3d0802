/*
 * Gives read-only access to the inherited name and tag; name is null until assigned.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class LabelRecord extends BaseRecord {
    public LabelRecord() {
        super();
    }

    public String getName() {
        return this.name;
    }

    public byte getTag() {
        return this.tag;
    }
}
