/*
 * Exposes BaseRecord's activity fields through getters only; they read 0 unless package or
 * subclass code assigns them.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

public class ActivityRecord extends BaseRecord {
    public ActivityRecord() {
        super();
    }

    public int getSteps() {
        return this.steps;
    }

    public int getCalories() {
        return this.calories;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getDuration() {
        return this.duration;
    }
}
