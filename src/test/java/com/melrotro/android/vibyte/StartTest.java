/*
 * Launches the app through AppRun and checks which activity the launcher routes to, with
 * AccountPrefs holding the first-use and login state that decides the route. Each test gets a new
 * AppRun before it and stops it after, and writes to the account before launching to choose the
 * route.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;

import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.guide.ManualActivity;
import com.melrotro.android.vibyte.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The program's start: the launcher's route for a first start, a logged-out and a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRun run;
    private AccountPrefs account;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Uses the application Robolectric made for this test, so the flags written here are the
        // ones the launcher reads.
        account = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void firstStartOpensTheTutorialAndItsSkipLeadsToLogin() throws Exception {
        assertEquals(ManualActivity.class, run.launch().getClass());
        // run.current is the activity that launch just returned; on the tutorial, button1 is the
        // Skip.
        run.current.findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class, run.follow().getClass());
        // Pressing Skip also clears the first-use flag, so a later start no longer opens the
        // tutorial.
        assertFalse(account.isFirstUse());
    }

    @Test
    public void laterStartRoutesByLogin() throws Exception {
        account.markFirstUseDone();
        // With first use done but no login, the launcher sends the user to login.
        assertEquals(LoginActivity.class, run.launch().getClass());

        account.setPhone("13800000000");
        account.setLoginStatus(true);
        // With a phone number and a true login status, the launch lands on the menu, and the menu
        // staying unfinished shows it is kept open rather than passed on.
        Activity menu = run.launch();
        assertEquals(MenuActivity.class, menu.getClass());
        assertFalse(menu.isFinishing());
    }
}
