/*
 * Holds one recorded session: start and end date-times as separate ints, steps, calories, a
 * distance string, a measure interval, step length, sync and GPS flags, a version, a text payload
 * and a list of Segment objects. Each field is reached through its own getter or setter with no
 * checks against the others, so an end earlier than the start, or a month of 13, is kept as given.
 * The date-time and segment fields are package-private, so other classes in this package can read
 * them directly.
 */
package com.melrotro.android.vibyte.model;

import java.util.List;

public class Schedule {
	int startYear;
	int startMonth, startDay, startHour;
	int startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute;
	int endSecond;
	private int measureInterval, steps;
	private int calories, parentId;
	/**
	 * A string, unlike the int steps and calories, so its units and format are whatever the caller
	 * supplies.
	 */
	private String distance;
	/**
	 * Stored by reference from setSegments and null until then; getSegments hands back the same
	 * list, so changes made by either side are shared.
	 */
	List<Segment> segments;
	private boolean done = false;
	private int id;
	private int gpsFlag;
	private int version;
	
	public void setDone(boolean done) {
		this.done = done;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStartYear() {
		return startYear;
	}
	
	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}
	
	public int getStartMonth() {
		return startMonth;
	}
	
	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}
	
	public int getStartDay() {
		return startDay;
	}
	
	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}
	
	public int getStartHour() {
		return startHour;
	}
	
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	
	public int getStartMinute() {
		return startMinute;
	}
	
	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}
	
	public int getStartSecond() {
		return startSecond;
	}
	
	public void setStartSecond(int startSecond) {
		this.startSecond = startSecond;
	}
	
	public int getEndYear() {
		return endYear;
	}
	
	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}
	
	public int getEndMonth() {
		return endMonth;
	}
	
	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}
	
	public int getEndDay() {
		return endDay;
	}
	
	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}
	
	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getEndSecond() {
		return endSecond;
	}
	
	public void setEndSecond(int endSecond) {
		this.endSecond = endSecond;
	}
	
	public int getMeasureInterval() {
		return measureInterval;
	}
	
	public void setMeasureInterval(int measureInterval) {
		this.measureInterval = measureInterval;
	}
	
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

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getCalories() {
		return calories;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public List<Segment> getSegments() {
		return segments;
	}

	/**
	 * Held as an int rather than a boolean; setSynced stores any value unchanged.
	 */
	private int synced;
	
	public void setSynced(int synced) {
		this.synced = synced;
	}
	
	public int getSynced() {
		return synced;
	}

	public void setGpsFlag(int gpsFlag) {
		this.gpsFlag = gpsFlag;
	}

	/**
	 * Null until setActiveData is called.
	 */
	private String activeData;
	
	public String getActiveData() {
		return activeData;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public int getGpsFlag() {
		return gpsFlag;
	}
	
	public int getVersion() {
		return version;
	}

	public void setActiveData(String activeData) {
		this.activeData = activeData;
	}
	
	/**
	 * Defaults to 0.0f and is independent of steps and distance, since nothing in this class
	 * combines them.
	 */
	private float stepLength;
	
	public float getStepLength() {
		return stepLength;
	}
	
	public void setStepLength(float stepLength) {
		this.stepLength = stepLength;
	}

	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}
}
