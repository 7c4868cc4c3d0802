/*
 * Extends DayRecord with a title, score, count, step totals, a slot array and a list of Schedule
 * entries. It overrides every DayRecord getter and setter with its own duplicate fields, so values
 * set through an instance live here and the inherited DayRecord fields keep their defaults. The
 * year, month and day setters repeat the base rule: once all three differ from -1, the last one
 * stores the weekday from TimeUtils.weekdayOf and rebuilds the date string. Two factories build
 * records flagged empty: createDefault for no particular day with zeroed slots, and createFor for
 * a given date without slots.
 */
package com.melrotro.android.vibyte.model;

import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.List;

public class DetailedDayRecord extends DayRecord {
	/**
	 * All three date parts are 0, not -1, so setDay(0) completes the triple: weekdayOf(0, 0, 0) is
	 * stored and the date becomes "0-00-00". The note is the string "0", not null.
	 */
	public static DetailedDayRecord createDefault() {
		DetailedDayRecord r = new DetailedDayRecord();
		
		r.setEmpty(true);
	    r.setType(0);
	    r.setYear(0);
	    r.setMonth(0);
	    r.setDay(0);
	    
	    r.setMark(0);
		r.setNote("0");
		r.setValue(0);
		
		// All 288 slots start at 0, so getSlots on a record made here returns a full-length array
		// rather than null.
		int[] slots = new int[288];

		for (int i = 0; i < 288; i++) {
			slots[i] = 0;
		}
		
		r.setSlots(slots);
				
		return r;
	}
	
	/**
	 * Unlike createDefault, this leaves slots and entries unset, so getSlots and getEntries return
	 * null. The weekday and date are filled once setDay runs, so 123, 3, 7 gives "123-03-07".
	 */
	public static DetailedDayRecord createFor(int year, int month, int day) {
		DetailedDayRecord r = new DetailedDayRecord();
		
		r.setEmpty(true);
	    r.setType(0);
	    r.setYear(year);
	    r.setMonth(month);
	    r.setDay(day);
	    
	    r.setMark(0);
		r.setNote("0");
		r.setValue(0);
		
		return r;
	}
	
    /** 当天的汇总记录 */
    private boolean today = false;
		
	@Override
	public boolean isToday() {
		return today;
	}
	
	@Override
	public void setToday(boolean today) {
		this.today = today;
	}
	
	private String title;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/** 数据库中没有这一天的记录 */
	private boolean empty = false;
	
	/** StepDetailActivity opens on the last day for which this is false: today, or a day with a database record. */
	@Override
	public boolean isEmpty() {
		return empty;
	}
	
	@Override
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
	private int score;
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	private int id2;
	
	@Override
	public int getId() {
		return id2;
	}
	
	@Override
	public void setId(int id) {
		this.id2 = id;
	}
	
	private int type2;
	
	@Override
	public int getType() {
		return type2;
	}
	
	@Override
	public void setType(int type) {
		this.type2 = type;
	}
	
	private String date2 = "";
	private int year2 = -1, month2 = -1, day2 = -1;
	private int weekday2 = -1;
	
	@Override
	public String getDate() {
		return date2;
	}
	
	@Override
	public void setDate(int year, int month, int day) {
		this.date2 = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ?  "0" + day : "" + day);  
	}
	
	@Override
	public int getYear() {
		return year2;
	}
	
	@Override
	public void setYear(int year) {
		// Uses the same completion rule as DayRecord, but checks it against month2 and day2, which
		// is why the factories' three calls may come in any order.
		this.year2 = year;
		
		if (year != -1 && month2 != -1 && day2 != -1) {
			storeWeekday(TimeUtils.weekdayOf(year, month2, day2));
			setDate(year, month2, day2);
		}
	}
	
	@Override
	public int getMonth() {
		return month2;
	}
	
	@Override
	public void setMonth(int month) {
		this.month2 = month;
		
		if (year2 != -1 && month != -1 && day2 != -1) {
			storeWeekday(TimeUtils.weekdayOf(year2, month, day2));
			setDate(year2, month, day2);
		}
	}
	
	@Override
	public int getDay() {
		return day2;
	}
	
	@Override
	public void setDay(int day) {
		this.day2 = day;
		
		if (year2 != -1 && month2 != -1 && day != -1) {
			storeWeekday(TimeUtils.weekdayOf(year2, month2, day));
			setDate(year2, month2, day);
		}
	}
	
	@Override
	public int getWeekday() {
		return weekday2;
	}
	
	/**
	 * This version is public, whereas the DayRecord one is private, so other code can overwrite
	 * the weekday without the date changing.
	 */
	public void storeWeekday(int weekday) {
		this.weekday2 = weekday;
	}
	
	private int value4;
	
	@Override
	public int getValue() {
		return value4;
	}
	
	@Override
	public void setValue(int value) {
		this.value4 = value;
	}

	private String note2;
	
	@Override
	public String getNote() {
		return note2;
	}

	@Override
	public void setNote(String note) {
		this.note2 = note;
	}
	
	private int mark2;
	
	@Override
	public int getMark() {
		return mark2;
	}
	
	@Override
	public void setMark(int mark) {
		this.mark2 = mark;
	}
	
	private int count;
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Package-private and stored by reference: the array passed to setSlots is the one getSlots
	 * returns.
	 */
	int[] slots;
	
	public int[] getSlots() {
		return slots;
	}
	
	public void setSlots(int[] slots) {
		this.slots = slots;
	}
	
	List<Schedule> entries;

	public List<Schedule> getEntries() {
		return entries;
	}
	
	public void setEntries(List<Schedule> entries) {
		this.entries = entries;
	}

	private int steps;
	private String distance;
	private int calories;
	private int hour, minute;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Returns the formatted date string, which is "" until year, month and day are all set.
	 */
	public String getName() {
		return getDate();
	}
}
