/*
 * A mutable pair of a float value and an enabled flag, built empty (0 and false) or with both
 * values at once.
 */
package com.melrotro.android.vibyte.model;

public class FloatFlag {
	public float value;
	public boolean enabled;
	
	public FloatFlag() {
	}
	
	public FloatFlag(float value, boolean enabled) {
		this.value = value;
		this.enabled = enabled;
	}
}
