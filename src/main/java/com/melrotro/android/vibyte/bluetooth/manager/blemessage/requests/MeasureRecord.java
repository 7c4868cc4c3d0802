/*
 * Holds three measurement slots, each a type with an hour and a minute, plus three switch values
 * and a sent flag. Types, hours and minutes have setters, while the switches are read-only here
 * and stay 0 unless package or subclass code assigns them. No range checks are applied, so any int
 * is stored as given.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class MeasureRecord extends BaseRecord {
    private boolean sent;
    /**
     * Fields ending in the same digit form one slot. Each setter changes a single field, so
     * changing a slot consistently takes all three calls.
     */
    protected int type1;
    protected int hour1;
    protected int switch1;
    protected int switch2;
    protected int switch3;
    protected int minute1;
    protected int type2;
    protected int hour2;
    protected int minute2;
    protected int type3;
    protected int hour3;
    protected int minute3;

    public MeasureRecord() {
        super();
    }

    /**
     * Starts false and is changed in this class only by setSent.
     */
    public boolean isSent() {
        return this.sent;
    }

    public void setSent(boolean value) {
        this.sent = value;
    }

    public int getType1() {
        return this.type1;
    }

    public void setType1(int value) {
        this.type1 = value;
    }

    public int getHour1() {
        return this.hour1;
    }

    public void setHour1(int value) {
        this.hour1 = value;
    }

    public int getSwitch1() {
        return this.switch1;
    }

    public int getSwitch2() {
        return this.switch2;
    }

    public int getSwitch3() {
        return this.switch3;
    }

    public int getMinute1() {
        return this.minute1;
    }

    public void setMinute1(int value) {
        this.minute1 = value;
    }

    public int getType2() {
        return this.type2;
    }

    public void setType2(int value) {
        this.type2 = value;
    }

    public int getHour2() {
        return this.hour2;
    }

    public void setHour2(int value) {
        this.hour2 = value;
    }

    public int getMinute2() {
        return this.minute2;
    }

    public void setMinute2(int value) {
        this.minute2 = value;
    }

    public int getType3() {
        return this.type3;
    }

    public void setType3(int value) {
        this.type3 = value;
    }

    public int getHour3() {
        return this.hour3;
    }

    public void setHour3(int value) {
        this.hour3 = value;
    }

    public int getMinute3() {
        return this.minute3;
    }

    public void setMinute3(int value) {
        this.minute3 = value;
    }
}
