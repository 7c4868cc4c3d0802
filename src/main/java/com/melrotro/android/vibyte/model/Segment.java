package com.melrotro.android.vibyte.model;

/**
 * Values are stored by reference, so later changes to the caller's array show through.
 */
public class Segment {
	private int id;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	private int[] values;
	
	public int[] getValues() {
		return values;
	}
	
	public void setValues(int[] values) {
		this.values = values;
	}
	
	private int start;
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	/**
	 * end can be set but is never returned here.
	 */
	private int end;
	
	public void setEnd(int end) {
		this.end = end;
	}
	
	private String label;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	/** values：12个心率值 */
	public int[] getHeartRates() {
		return values;
	}

	/** label："速度1#速度2#速度3" */
	public String getSpeeds() {
		return label;
	}

	/** start：这一段的步数增量 */
	public float getStepFrequency() {
		return start;
	}
}
