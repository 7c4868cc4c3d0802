package com.melrotro.android.vibyte.model;

/**
 * Public values start at zero; distance is stored as given, not computed from startIndex and endIndex.
 */
public class Measurement {
	public int startIndex = 0;
	public int endIndex = 0;
	public float distance = 0.f;
}
