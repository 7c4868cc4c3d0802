package com.melrotro.android.vibyte.model;

import java.util.List;

/**
 * Plain mutable holder with no validation. Setters accept any value, including negative or
 * out-of-range times.
 */
public class Schedule {
	int id;
	int kind, color, level;
	/**
	 * Only the start has a full date; the end is kept as hour and minute alone.
	 */
	int year, month, day, hour, minute, endHour, endMinute;
	int duration;
	private int calories, steps;
	private int rank, sequence;
	private String label;
	List<Segment> segments;
	private boolean done = false;
	private int score;
	private int code;
	private int offset;
	
	public void setDone(boolean done) {
		this.done = done;
	}
	
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getKind() {
		return kind;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	public int getMonth() {
		return month;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	public int getDay() {
		return day;
	}
	
	public void setDay(int day) {
		this.day = day;
	}
	
	public int getHour() {
		return hour;
	}
	
	public void setHour(int hour) {
		this.hour = hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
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

	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getCalories() {
		return calories;
	}
	
	public void setCalories(int calories) {
		this.calories = calories;
	}
	
	public int getSteps() {
		return steps;
	}
	
	public void setSteps(int steps) {
		this.steps = steps;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Returns the stored list itself, or null before setSegments; changes made by callers show up
	 * in this record.
	 */
	public List<Segment> getSegments() {
		return segments;
	}

	/**
	 * Defaults to 0 until set.
	 */
	private int quality;
	
	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public int getQuality() {
		return quality;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Null until setNote is called.
	 */
	private String note;
	
	public String getNote() {
		return note;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCode() {
		return code;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	private float ratio;
	
	public float getRatio() {
		return ratio;
	}
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * Keeps the caller's list by reference, not a copy.
	 */
	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}
}
