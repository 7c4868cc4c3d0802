/*
 * Holds one activity record: start and end as hour and minute pairs, a today flag, a time string,
 * distance as text and calories as an int. Only getters are declared, and this class never writes
 * the fields.
 */
package com.melrotro.android.vibyte.firmware;

/**
 * 一条活动记录：开始/结束时间、记录时间（查步数用）、距离和卡路里
 */
public class ActiveRecord {
    private int startHour, startMinute, endHour, endMinute;
    private boolean today;
    private String time;
    private String distance;
    private int calories;

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public boolean isToday() {
        return today;
    }

    public String getTime() {
        return time;
    }

    public String getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }
}
