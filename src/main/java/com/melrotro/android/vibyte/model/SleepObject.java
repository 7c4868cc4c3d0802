/*
 * Holds one sleep interval as a type code plus start and end positions. The type has only a
 * getter, while both positions also have setters, so callers can move an interval's bounds after
 * it is created.
 */
package com.melrotro.android.vibyte.model;

/**
 * 一段睡眠区间：类型（1、2、3、5）和开始/结束位置（分钟序号，两天共2880）。
 * 本地库 libsleep（clib.SleepManager.getSleppArea）用无参构造创建对象并直接写这三个int字段。
 */
public class SleepObject {
    private int type;
    private int startPosition;
    private int endPosition;

    public int getType() {
        return type;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
