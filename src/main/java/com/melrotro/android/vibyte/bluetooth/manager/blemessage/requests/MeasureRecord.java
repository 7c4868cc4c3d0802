package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class MeasureRecord extends BaseRecord {
    private boolean enabled;
    protected int pace;
    protected int rate;
    protected int count;
    protected int limit;
    protected int index;
    protected int phase;
    protected int total;
    protected int goal;
    protected int mark;
    protected int peak;
    protected int window;
    protected int span;

    public MeasureRecord() {
        super();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public int getPace() {
        return this.pace;
    }

    public void setPace(int value) {
        this.pace = value;
    }

    public int getRate() {
        return this.rate;
    }

    public void setRate(int value) {
        this.rate = value;
    }

    public int getCount() {
        return this.count;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getIndex() {
        return this.index;
    }

    public int getPhase() {
        return this.phase;
    }

    public void setPhase(int value) {
        this.phase = value;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public int getGoal() {
        return this.goal;
    }

    public void setGoal(int value) {
        this.goal = value;
    }

    public int getMark() {
        return this.mark;
    }

    public void setMark(int value) {
        this.mark = value;
    }

    public int getPeak() {
        return this.peak;
    }

    public void setPeak(int value) {
        this.peak = value;
    }

    public int getWindow() {
        return this.window;
    }

    public void setWindow(int value) {
        this.window = value;
    }

    public int getSpan() {
        return this.span;
    }

    public void setSpan(int value) {
        this.span = value;
    }
}
