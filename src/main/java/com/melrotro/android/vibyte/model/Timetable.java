/*
 * Collects Entry objects under a name with optional start time, end time and remark strings. The
 * entry list is created on the first add or insert, so getEntries returns null until then, and
 * reset empties that same list object rather than replacing it. addFullEntry copies 23 arguments
 * into Entry fields by position. addTimedEntry takes start and end as minute counts and derives
 * hours and minutes from them. Fields that either method leaves out keep Java defaults.
 */
package com.melrotro.android.vibyte.model;

import java.util.ArrayList;
import java.util.List;

public class Timetable {
    /**
     * Not static, so each Entry holds a reference to a Timetable, and code outside the class must
     * create it as timetable.new Entry().
     */
    public class Entry {
        public int activeId;
        public String name;
        public boolean isToday;
        public int mode;
        public int priority;
        public int category, type;
        public int startYear;
        public int startMonth, startDay;
        public int startHour, startMinute;
        public int startSecond;
        public int count, pos, index;
        public int endHour, endMinute;
        public int endSecond;
        /** 开始/结束位置（分钟序号） */
        public int startPoint, endPoint;
        public String steps, stepCount, distance;
        public String calories;
        public int version = 0;
    }

    List<Entry> entries;
    
    public String name, startTime, endTime, remark;  // Timetable相关字段
    
    public Timetable(String name) {
        this.name = name;
    }
    
    /**
     * Clears the existing list in place, so a caller still holding the result of getEntries sees
     * it emptied; if no entry was ever added, the list stays null.
     */
    public void reset(String name) {
    	if (entries != null) {
    		entries.clear();
    	}
    	
    	startTime = null;
    	endTime = null;
    	remark = null;
    	this.name = name;
    }
    
    public Timetable(String name, String startTimeOfDay, String endTimeOfDay, String remark) {
        this.name = name;
        this.startTime = startTimeOfDay;
        this.endTime = endTimeOfDay;
        this.remark = remark;
    }

    public void addEntry(Entry entry) {
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }
        entries.add(entry);
    }

    /**
     * Delegates to List.add(index, element), so pos must lie between 0 and the current size or an
     * IndexOutOfBoundsException is thrown; with a fresh list only 0 works.
     */
    public void insertEntry(int pos, Entry entry) {
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }
        entries.add(pos, entry);
    }

    /**
     * Several arguments land in fields with other names: reminder, slot and offset fill startYear,
     * startMonth and startDay, spanType fills startSecond, stage fills endSecond, note fills
     * distance, and enabled fills isToday.
     */
    public void addFullEntry(int id, String title, boolean enabled,
    		int mode, int priority, int category, int kind, int reminder,
    		int slot, int offset,
    		int startHour, int startMinute,
    		int spanType, int count, int pos, int index,
    		int endHour, int endMinute, int stage, int code, String note,
    		int subtitle, int quality) {
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }

        Entry entry = new Entry();
        entry.activeId = id;
        entry.name = title;
        entry.isToday = enabled;
        entry.mode = mode;
        entry.priority = priority;
        entry.category = category;
        entry.type = kind;
        entry.startYear = reminder;
        entry.startMonth = slot;
        entry.startDay = offset;
        entry.startHour = startHour;
        entry.startMinute = startMinute;
        entry.startSecond = spanType;
        entry.count = count;
        entry.pos = pos;
        entry.index = index;
        entry.endHour = endHour;
        entry.endMinute = endMinute;
        entry.endSecond = stage;
        // Steps and calories arrive as ints and are stored as decimal strings, so 7 becomes "7".
        entry.steps = "" + code;
        // stepCount refers to the same string as steps.
        entry.stepCount = entry.steps;
        entry.distance = note;
        entry.calories = "" + subtitle;
        entry.version = quality;
                
        entries.add(entry);
    }

    public void addTimedEntry(int mode, int priority, int category,
    		String title, int kind, int startTime, int endTime, int quality) {
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }

        // activeId, count, pos, index and the step, distance and calories fields stay at 0 or null
        // for entries made here.
        Entry entry = new Entry();        
        entry.mode = mode;
        entry.priority = priority;
        entry.category = category;
        entry.name = title;
        entry.type = kind;
        entry.startPoint = startTime;
        entry.endPoint = endTime;
        // A minute count above 1440 has one day removed before dividing by 60, so 90 gives 1:30
        // and 1500 gives 1:00. The minute uses % 60 directly, which agrees because 1440 is a
        // multiple of 60.
        entry.startHour = (startTime > 1440 ? (startTime - 1440) / 60 : startTime / 60);
        entry.startMinute = startTime % 60;
        entry.endHour = (endTime > 1440 ? (endTime - 1440) / 60 : endTime / 60);
        entry.endMinute = endTime % 60;
        entry.version = quality;
        
        entries.add(entry);
    }

    /**
     * Returns the live list, not a copy, or null if nothing was added.
     */
    public List<Entry> getEntries() {
        return entries;
    }
}
