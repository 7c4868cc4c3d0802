package com.melrotro.android.vibyte;

import android.app.Activity;
import android.view.View;

import com.melrotro.android.vibyte.stubband.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under Robolectric, the Android host here: the vendor server's replacement starts, then
 * the application from the manifest and the launcher activity; each screen it opens is followed and drawn to
 * target/screens/; the band's stand-in is in range. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun().drawScreens(new File("target/screens"));
        BandStandIn band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");   // a band in range to pair
        try {
            // First start: the launcher routes to the tutorial; its Skip leads on to the next screen.
            Activity screen = run.launch();
            View skip = screen.findViewById(android.R.id.button1);
            if (skip != null) {
                skip.performClick();
                run.follow();
            }
            // A later start, not logged in.
            run.launch();
        } finally {
            band.remove();
            run.stop();
        }
    }
}
