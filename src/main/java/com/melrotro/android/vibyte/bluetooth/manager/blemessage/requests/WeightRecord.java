/*
 * Wraps the inherited weight field with a getter and a setter, and adds no other state.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class WeightRecord extends BaseRecord {
    public WeightRecord() {
        super();
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

}
