/*
 * Holds a plain data record with public fields for one history list row, with no logic of its own.
 * distance is kept as text, and checked holds the row's selection state.
 */
package com.melrotro.android.vibyte.ui.history;

/**
 * 历史记录列表的一项（活动/睡眠记录），由 HistoryDataManager / TodayDataManager 的 getHistoryList() 填充
 */
public class HistoryItem {
    public int id, type, year, month, day;
    public int startHour, startMinute, startSecond, endHour, endMinute, endSecond;
    public int steps, calories, version;
    public String distance;
    public boolean isToday, checked;
}
