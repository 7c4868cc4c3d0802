package com.melrotro.android.vibyte;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.device.StepCheckIndoorActivity;
import com.melrotro.android.vibyte.ui.device.StepCheckOutdoorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.IntPredicate;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stride calibration from the Device tab, with the band connected: indoor over a known distance, outdoor by GPS. */
@RunWith(RobolectricTestRunner.class)
public class StrideJobsTest {
    private AppRun run;
    private BandStandIn band;
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        menu = run.signInWithBand("13800000051", "secret1", band);
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void indoorStrideIsTheDistanceOverTheStepsTheBandCounted() throws Exception {
        StepCheckIndoorActivity indoor = (StepCheckIndoorActivity) open(R.id.stepcheck_mode_indoor);
        View button = indoor.findViewById(R.id.stepcheck_startandstop);
        TextView steps = indoor.findViewById(R.id.stepcheck_step_tv);
        press(indoor, button, MotionEvent.ACTION_DOWN);
        press(indoor, button, MotionEvent.ACTION_UP);
        countdown(indoor);
        AppRun.waitFor("the first step count", () -> steps.getText().toString().matches("\\d+"));
        band.walk(100);
        AppRun.waitFor("100 steps counted", () -> Integer.parseInt(steps.getText().toString()) >= 100);

        press(indoor, button, MotionEvent.ACTION_DOWN);                          // held to stop
        AppRun.waitFor("stopped", () -> indoor.findViewById(R.id.stepcheck_input_distance_layout).getVisibility() == View.VISIBLE);
        press(indoor, button, MotionEvent.ACTION_UP);
        run.type(R.id.stepcheck_set_distance_edittext, "80");
        run.click(R.id.stepcheck_set_distance_button);
        int counted = Integer.parseInt(steps.getText().toString());               // the band's steps, first to last
        TextView stride = indoor.findViewById(R.id.stepcheck_avg_steplength_tv);
        assertEquals(new DecimalFormat("0.00").format(80f / counted), stride.getText().toString());
        run.click(R.id.stepcheck_avg_steplength_tv);
        AppRun.confirm();
        AppRun.waitFor("the band took the stride", indoor::isFinishing);
        float metres = Float.parseFloat(stride.getText().toString());
        assertArrayEquals("centimetres, cut", new byte[]{(byte) (int) (metres * 100)}, band.setting(4, 5));
        assertEquals(metres, UserConfig.getInstance(indoor).getStepLength(), 0);
        assertTrue("steps asked with 06 FF", band.count(6, 0xFF) > 0);
    }

    @Test
    public void outdoorStrideIsTheGpsDistanceOverTheBandsSteps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(0, System.currentTimeMillis());                                      // the phone knows where it is (the city)
        StepCheckOutdoorActivity outdoor = (StepCheckOutdoorActivity) open(R.id.stepcheck_mode_outdoor);
        View button = outdoor.findViewById(R.id.stepcheck_startandstop);
        press(outdoor, button, MotionEvent.ACTION_DOWN);
        press(outdoor, button, MotionEvent.ACTION_UP);
        countdown(outdoor);

        // 21 fixes 4 m apart northwards, 11 as the band answers one step count, 10 as it answers 100 steps later;
        // the 22nd sums them up
        long before = stepAnswer(n -> true);
        int from = band.steps();
        for (int i = 0; i < 22; i++) {
            if (i == 11) {
                band.walk(100);
                before = stepAnswer(n -> n >= from + 100);
            }
            fix(i * 4 / 111195.08, before);
        }
        TextView stride = outdoor.findViewById(R.id.stepcheck_avg_steplength_tv);
        AppRun.waitFor("a stride", () -> !stride.getText().toString().equals("-"));
        float metres = Float.parseFloat(stride.getText().toString());
        assertTrue("80 m over 100 steps and the band's own few: " + metres, metres > 0.74f && metres <= 0.80f);
        assertEquals("80.00", ((TextView) outdoor.findViewById(R.id.stepcheck_distance_tv)).getText().toString());

        press(outdoor, button, MotionEvent.ACTION_DOWN);                         // held to stop: the stride is offered
        TextView status = outdoor.findViewById(R.id.stepcheck_status);
        AppRun.waitFor("stopped", () -> status.getText().toString().equals("开始"));
        press(outdoor, button, MotionEvent.ACTION_UP);
        AppRun.confirm();
        AppRun.waitFor("the band took the stride", () -> band.setting(4, 5)[0] == (byte) (int) (metres * 100));
        assertEquals(metres, UserConfig.getInstance(outdoor).getStepLength(), 0);
        assertTrue("GPS off again", shadowOf(gps()).getLocationUpdateListeners().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Device tab -> step check -> the mode chosen; waits first for the stride the menu sends once connected. */
    private Activity open(int mode) throws Exception {
        AppRun.waitFor("the menu's stride sent", () -> band.setting(4, 5) != null);
        AppRun.idle();
        RuntimeEnvironment.setQualifiers("h800dp");              // a phone's height: the start button on screen
        run.click(R.id.device_step_check);
        run.follow();
        run.click(mode);
        return run.follow();
    }

    /** The 3-2-1 countdown: each digit's shrinking ends a second on, at the frame the screen draws then. */
    static void countdown(Activity a) {
        View digit = a.findViewById(R.id.stepcheck_tip_time321);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            digit.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        AppRun.idle();
        assertEquals(View.GONE, a.findViewById(R.id.stepcheck_tip_time321_layout).getVisibility());
    }

    private static android.location.LocationManager gps() {
        return (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's GPS gives a fix north of the start, a second (of the looper's clock) after the last, taken at
     *  the given time (the wall clock, which the app stamps the band's step answers with). */
    private static void fix(double north, long at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908123456789012 + north);
        fix.setLongitude(116.39712812345678);                                // 18 characters, as the app wants
        fix.setAccuracy(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix.setTime(at);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(fix);
        AppRun.idle();
    }

    /** The time of the latest step answer the app kept for the calibration whose count passes the test. */
    private static long stepAnswer(IntPredicate steps) throws InterruptedException {
        long[] at = {0};
        AppRun.waitFor("a step answer", () -> {
            List<IdTime> kept = com.melrotro.android.vibyte.location.LocationManager.stepRecords;
            for (int i = kept.size() - 1; i >= 0; i--) {
                IdTime answer = kept.get(i);
                if (answer != null && steps.test(answer.id)) {
                    at[0] = answer.time;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** A finger on the centre of the view, dispatched to the screen as the phone does. */
    static void press(Activity a, View v, int action) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        AppRun.idle();
    }
}
