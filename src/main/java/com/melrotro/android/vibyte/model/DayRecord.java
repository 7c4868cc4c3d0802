/*
 * Describes one calendar day with a type, value, mark and note plus today and empty flags. The
 * year, month and day setters share -1 sentinels. Once all three hold other values, whichever
 * setter runs last asks TimeUtils.weekdayOf for the weekday and rebuilds the date string, so the
 * three may be set in any order. Until then getDate returns "" and getWeekday returns -1.
 */
package com.melrotro.android.vibyte.model;

import com.melrotro.android.vibyte.util.TimeUtils;

public class DayRecord {
	private int id;
	private int type;
	private String date = "";
	/**
	 * -1 marks a part not yet set; any other value, 0 included, counts as set.
	 */
	private int year = -1, month = -1, day = -1;
	private int weekday = -1;
	
	private int value;
	private int mark;
	private String note;
	
	private boolean today = false, empty = false;

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(int year, int month, int day) {
		// Pads month and day to two digits but not the year: 123, 3, 7 gives "123-03-07" and 123,
		// 11, 25 gives "123-11-25". Calling it directly changes only the string, not the year,
		// month, day or weekday fields.
		this.date = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ?  "0" + day : "" + day);  
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
		
		// Reads the parameter for year and the fields for month and day, so the refresh fires on
		// the setter that completes the triple and again on every later change to any of the
		// three.
		if (year != -1 && month != -1 && day != -1) {
			storeWeekday(TimeUtils.weekdayOf(year, month, day));
			setDate(year, month, day);
		}
	}
	
	public int getMonth() {
		return month;
	}
	
	public void setMonth(int month) {
		this.month = month;
		
		if (year != -1 && month != -1 && day != -1) {
			storeWeekday(TimeUtils.weekdayOf(year, month, day));
			setDate(year, month, day);
		}
	}
	
	public int getDay() {
		return day;
	}
	
	public void setDay(int day) {
		this.day = day;
		
		if (year != -1 && month != -1 && day != -1) {
			storeWeekday(TimeUtils.weekdayOf(year, month, day));
			setDate(year, month, day);
		}
	}
	
	public int getWeekday() {
		return weekday;
	}
	
	private void storeWeekday(int weekday) {
		this.weekday = weekday;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public int getMark() {
		return mark;
	}
	
	public void setMark(int mark) {
		this.mark = mark;
	}
}
