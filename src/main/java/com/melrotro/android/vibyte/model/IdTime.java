/*
 * A mutable pair of an int id and a long time, both zero when built with the empty constructor.
 */
package com.melrotro.android.vibyte.model;

public class IdTime {
	public int id;
	public long time;
	public IdTime() {
	}
	
	public IdTime(int id, long time) {
		this.id = id;
		this.time = time;
	}
}
