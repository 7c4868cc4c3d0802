/*
 * Two public mutable ints, set together by the only constructor.
 */
package com.melrotro.android.vibyte.model;

public class IntPair {
	public int first;
	public int second;
	
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
