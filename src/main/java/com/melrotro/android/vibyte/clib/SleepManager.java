package com.melrotro.android.vibyte.clib;

import com.melrotro.android.vibyte.model.SleepObject;

import java.util.List;

/**
 * Sleep calculation Util
 */
public class SleepManager {
    static{
        System.loadLibrary("sleep");
    }

    /**
     * Sleep calculation Util
     * @param input			sleep data array
     * @return Sleep calculation result
     */
    public static native int getSleppArea(int[] input);

    /**
     * Sleep calculation Util
     * @param jniValues			sleep status array
     * @param jniValuesLength	sleep status array length
     * @return					List of SleepObject
     */
   public static native List<SleepObject> getSleppArea(int[] jniValues, int jniValuesLength);
}
