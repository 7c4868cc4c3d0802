package com.melrotro.android.vibyte.model;

/**
 * Heart rates are stored by reference, so later changes to the caller's array show through.
 */
public class Segment {
	private int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/** 12个心率值 */
	private int[] heartRates;
	
	public int[] getHeartRates() {
		return heartRates;
	}
	
	public void setHeartRates(int[] heartRates) {
		this.heartRates = heartRates;
	}
	
	/** 这一段的步数增量 */
	private int stepDelta;
	
	public int getStepDelta() {
		return stepDelta;
	}
	
	public void setStepDelta(int stepDelta) {
		this.stepDelta = stepDelta;
	}
	
	/**
	 * end can be set but is never returned here.
	 */
	private int end;
	
	public void setEnd(int end) {
		this.end = end;
	}
	
	/** "速度1#速度2#速度3" */
	private String speeds;
	
	public String getSpeeds() {
		return speeds;
	}
	
	public void setSpeeds(String speeds) {
		this.speeds = speeds;
	}
}
