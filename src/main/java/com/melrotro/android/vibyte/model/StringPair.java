/*
 * Holds two strings; getName and getId both return first and getAddress returns second, so one
 * setFirst call changes both name and id.
 */
package com.melrotro.android.vibyte.model;

public class StringPair {
	private String first;
	private String second;
	
	public String getFirst() {
		return first;
	}
	
	public void setFirst(String first) {
		this.first = first;
	}
	
	public String getSecond() {
		return second;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}

	/** 设备：first = 名称，second = 地址 */
	public String getName() {
		return first;
	}

	public String getId() {
		return first;
	}

	public String getAddress() {
		return second;
	}
}
