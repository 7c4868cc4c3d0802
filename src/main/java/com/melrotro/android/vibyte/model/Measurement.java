package com.melrotro.android.vibyte.model;

/**
 * Public values start at zero; ratio is stored as given, not computed from count and total.
 */
public class Measurement {
	public int count = 0;
	public int total = 0;
	public float ratio = 0.f;
	public int startIndex, endIndex;
	public float distance;
}
