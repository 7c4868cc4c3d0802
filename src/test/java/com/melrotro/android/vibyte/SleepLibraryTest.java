package com.melrotro.android.vibyte;

import com.melrotro.android.vibyte.clib.SleepManager;
import com.melrotro.android.vibyte.model.SleepObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The native sleep library (src/main/c/sleep.c) through SleepManager, on two days of minutes as the callers pass them. */
@RunWith(RobolectricTestRunner.class)
public class SleepLibraryTest {

    private static int[] minutes(int... runs) {
        int[] v = new int[2880];
        for (int i = 0; i < runs.length; i += 3) {
            Arrays.fill(v, runs[i], runs[i + 1], runs[i + 2]);
        }
        return v;
    }

    private static List<SleepObject> stage(int[] v) {
        List<SleepObject> segments = SleepManager.getSleppArea(v, v.length);
        int end = 0;
        for (SleepObject s : segments) {
            assertEquals("segments follow each other", end, s.getStartPosition());
            end = s.getEndPosition();
        }
        assertEquals(v.length, end);
        return segments;
    }

    private static int typeAt(List<SleepObject> segments, int minute) {
        for (SleepObject s : segments) {
            if (s.getStartPosition() <= minute && minute < s.getEndPosition()) {
                return s.getType();
            }
        }
        return -1;
    }

    private static List<SleepObject> sleeps(List<SleepObject> segments) {
        List<SleepObject> out = new ArrayList<>();
        for (SleepObject s : segments) {
            if (s.getType() == 1) {
                out.add(s);
            }
        }
        return out;
    }

    @Test
    public void quietNightIsOneSleepAcrossMidnightBetweenAwakeAndActiveStretches() {
        // day before: awake, an hour of high activity at 18:00, an hour of moving at 20:00;
        // 23:00 to 7:00 quiet with a restless minute and a 10-minute wake; awake until 8:00;
        // after that the band has sent nothing yet (1).
        int[] v = minutes(0, 1380, 60000, 1080, 1140, 400000, 1200, 1260, 200000,
                1380, 1860, 3000, 1700, 1701, 50000, 1600, 1610, 60000,
                1860, 1920, 60000, 1920, 2880, 1);
        List<SleepObject> segments = stage(v);

        List<SleepObject> sleeps = sleeps(segments);
        assertEquals(1, sleeps.size());
        assertEquals(1381, sleeps.get(0).getStartPosition());
        assertEquals(1859, sleeps.get(0).getEndPosition());
        assertEquals(2, typeAt(segments, 600));
        assertEquals(5, typeAt(segments, 1110));
        assertEquals(3, typeAt(segments, 1230));
        assertEquals(2, typeAt(segments, 1890));
        assertEquals(4, typeAt(segments, 2000));
    }

    @Test
    public void napsLongWakesAndMissingReadingsAreNotSleep() {
        // a 20-minute rest is awake; a 20-minute wake splits the night in two
        int[] v = minutes(0, 2880, 60000, 600, 620, 3000, 1380, 1600, 3000, 1620, 1860, 3000);
        List<SleepObject> sleeps = sleeps(stage(v));
        assertEquals(2, sleeps.size());
        assertEquals(1381, sleeps.get(0).getStartPosition());
        assertEquals(1621, sleeps.get(1).getStartPosition());

        // no history record (0) and minutes not sent (1): no reading, no sleep
        List<SleepObject> none = stage(minutes(1440, 2880, 1));
        assertEquals(1, none.size());
        assertEquals(4, none.get(0).getType());
        assertTrue(SleepManager.getSleppArea(new int[0], 0).isEmpty());
    }
}
