/*
 * Exposes the inherited offset field read-only; it adds no state.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class OffsetRecord extends BaseRecord {
    public OffsetRecord() {
        super();
    }

    public int getOffset() {
        return this.offset;
    }
}
