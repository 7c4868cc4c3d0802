/*
 * Three public mutable ints with no constructor, so they start at 0 and are set one by one.
 */
package com.melrotro.android.vibyte.model;

public class IntTriple {
	public int first;
	public int second;
	public int third;
}
