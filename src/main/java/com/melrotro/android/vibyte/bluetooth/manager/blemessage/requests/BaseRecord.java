/*
 * Common base for the request records. It holds envelope fields (timestamp, version, sequence,
 * channel, code) with accessors, plus protected payload fields that each subclass exposes through
 * its own getters. Timestamp has a setter but no getter here.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class BaseRecord {
    private long timestamp;
    private int version;
    private int sequence = 0;
    private int channel;
    private int code;


    protected String name;
    protected byte tag;
    protected byte mode;
    protected byte level;
    protected int minutes;
    protected int seconds;
    protected int hours;
    protected int weight;
    protected int height;

    protected int steps;
    protected int calories;
    protected int distance;
    protected int duration;
    protected int offset;
    public BaseRecord() {
        // Version defaults to 1; sequence and the other numeric fields start at 0, and name starts
        // null.
        this.version = 1;
    }

    public int getSequence() { return this.sequence; }

    public void setSequence(int value) { this.sequence = value; }

    public int getVersion() { return this.version; }

    public void setVersion(int value) { this.version = value; }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int value) { this.channel = value; }

    public int getCode() {
        return this.code;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public  void setTimestamp(long value) { this.timestamp = value; }
}
