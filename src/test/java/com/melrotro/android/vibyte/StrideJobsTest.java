package com.melrotro.android.vibyte;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.device.StepCheckIndoorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
        run.click(R.id.device_step_check);
        run.follow();
        run.click(R.id.stepcheck_mode_indoor);
        StepCheckIndoorActivity indoor = (StepCheckIndoorActivity) run.follow();
        View button = indoor.findViewById(R.id.stepcheck_startandstop);
        Rect r = new Rect();
        button.getGlobalVisibleRect(r);
        System.out.println("DECOR " + indoor.getWindow().getDecorView().getHeight() + " RECT " + r + " " + button.getWidth() + "x" + button.getHeight());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        press(indoor, button, MotionEvent.ACTION_DOWN);
        press(indoor, button, MotionEvent.ACTION_UP);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("STATUS " + ((TextView) indoor.findViewById(R.id.stepcheck_status)).getText());
        System.out.println("TIP " + indoor.findViewById(R.id.stepcheck_tip_time321_layout).getVisibility());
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
