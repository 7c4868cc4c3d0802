/*
 * Converts a dp length to whole pixels for a screen density, rounding to the nearest pixel: 10 dp
 * at density 1.5 gives 15.
 */
package com.melrotro.android.vibyte.ui.View.chart.util;

public class ChartUtils {

    public static int dp2px(float density, int dp) {
        return (int) (dp * density + 0.5f);
    }
}
