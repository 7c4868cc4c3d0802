package com.melrotro.android.vibyte;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.device.DeviceFragment;
import com.melrotro.android.vibyte.ui.device.DeviceListActivity;
import com.melrotro.android.vibyte.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band jobs from the program's start, with the band's stand-in in range: pair, connect, unbind/reset. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    static final String NAME = "VIBYTE-01", ADDRESS = "C0:11:22:33:44:55", PHONE = "13800000001";
    private AppRun run;
    private BandStandIn band;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange(NAME, ADDRESS);
    }

    @After
    public void tearDown() throws Exception {
        // The band goes first, then run.stop() stops the server and the app's threads and resets
        // its static flags, so the next test's run starts as a new process would.
        band.remove();
        run.stop();
    }

    @Test
    public void pairAndBindConnectsTheBand() throws Exception {
        Activity menu = run.signIn(PHONE, "secret1");
        // With no band saved, the menu opens on tab index 3, the Device tab.
        assertEquals("no band yet: the Device tab", 3, ((TabHost) menu.findViewById(android.R.id.tabhost)).getCurrentTab());

        run.pairBand(menu);

        AppRun.waitFor("the band connected", () -> band.isConnected() && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        TextView name = menu.findViewById(R.id.device_name);
        // The tab's name text turning black is the only sign this test uses that the tab has
        // caught up with the connection, so it waits for that before reading the texts.
        AppRun.waitFor("the tab showing it connected", () -> name.getCurrentTextColor() == Color.BLACK);
        assertEquals(NAME, name.getText().toString());
        assertEquals(menu.getString(R.string.device_disconnect),
                ((TextView) menu.findViewById(R.id.device_search)).getText().toString());
        assertEquals(ADDRESS, DevicePrefs.getInstance(menu).loadDevice().getAddress());
        // The line the server keeps per binding has the form deviceName=NAME&userId=sjjl_ plus the
        // phone, here sjjl_13800000001.
        assertTrue(bindings().contains("deviceName=" + NAME + "&userId=sjjl_" + PHONE));
    }

    @Test
    public void aBandBoundToAnotherAccountIsRefused() throws Exception {
        // The server's bindings file is filled before sign-in, so it already ties this band to a
        // different account (phone 13900000009) when the tap asks for it.
        Files.write(new File(run.serverData, "bindings.txt").toPath(),
                ("deviceName=" + NAME + "&userId=sjjl_13900000009&time=1\n").getBytes(StandardCharsets.UTF_8));
        Activity menu = run.signIn(PHONE, "secret1");
        run.click(R.id.device_search);
        DeviceListActivity list = (DeviceListActivity) run.follow();
        run.tapBand(list);

        // The expected text is the app's own refusal toast, compared exactly.
        AppRun.waitFor("the app's message", () -> "操作失败,设备已被其它账号绑定！".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The list stays open and nothing is saved or connected, unlike the bound case, where the
        // list finishes with RESULT_OK.
        assertFalse(list.isFinishing());
        assertFalse(DevicePrefs.getInstance(menu).isDeviceAdded());
        assertFalse(band.isConnected());
    }

    @Test
    public void savedBandReconnectsOnStartAndTheConnectSyncsEnd() throws Exception {
        // A later start: the earlier run logged in and paired the band (what LoginActivity and DeviceFragment keep).
        AccountPrefs account = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        // These preference writes stand in for a logged-in, already paired earlier run, so
        // launch() goes straight to the menu and the app reconnects without any screen.
        account.markFirstUseDone();
        account.setPhone(PHONE);
        account.setLoginStatus(true);
        StringPair saved = new StringPair();
        saved.setFirst(NAME);
        saved.setSecond(ADDRESS);
        DevicePrefs.getInstance(RuntimeEnvironment.getApplication()).saveDevice(saved);

        Activity menu = run.launch();

        AppRun.waitFor("the band reconnected by itself", () -> band.isConnected()
                && SJJLApplication.application.getService().hasConnectBluetooth()
                && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        AppRun.waitFor("the clock synced", () -> AppState.syncState == 0);
        // The band's clock must be within 5 s of the phone's after the time sync.
        assertTrue(Math.abs(band.clock().getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < 5000);
        AppRun.waitFor("the battery read", () -> DeviceFragment.isGettedPower);
        assertEquals(80, DeviceFragment.currPower);
        AppRun.waitFor("the versions read", () -> DevicePrefs.getInstance(menu).getVersionLevel(NAME) != 0
                && VersionManager.getInstance(menu).getFirewareVersion() != null);   // stored one after the other
        assertEquals("1.2.3.4", VersionManager.getInstance(menu).getFirewareVersion());
        AppRun.waitFor("the alarms pulled", () -> AppState.alarmStatus == 0);
        AppRun.waitFor("the goals pulled", () -> AppState.userSettingsStatus == 0);
        AppRun.waitFor("the profile pulled", () -> AppState.userInfoStatus == 0);
        AppRun.waitFor("the stride pulled", () -> AppState.stepStatus == 0);
        AppRun.waitFor("the backlight pulled", () -> AppState.backlightStatus == 0);
        AppRun.waitFor("the last settings pulled", () -> band.count(0x12, 8) > 0);
        // Counts taken once every pull has landed; after 5.5 s of sleep they must not have grown,
        // which shows the repeated asks stop instead of polling on.
        int versionAsks = band.count(0x10, 2), settingAsks = band.count(0x12, 2);
        Thread.sleep(5500);
        assertEquals("the version poll ended", versionAsks, band.count(0x10, 2));
        assertEquals("the settings pull ended", settingAsks, band.count(0x12, 2));
    }

    @Test
    public void restartFactoryResetAndUnbindReachTheBand() throws Exception {
        Activity menu = run.signIn(PHONE, "secret1");
        run.pairBand(menu);
        AppRun.waitFor("the band connected", () -> band.isConnected() && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);

        run.click(R.id.device_reset);
        AppRun.confirm();
        // The wait label says this is the restart: exactly one such frame must reach the band
        // after the dialog is confirmed.
        AppRun.waitFor("the restart sent", () -> band.count(0x0B, 1) == 1);

        run.click(R.id.device_clear);
        AppRun.confirm();
        View progress = menu.findViewById(R.id.fresh_progress_rlayout);
        AppRun.waitFor("the factory reset acknowledged", () -> AppState.clearDataFinished);
        AppRun.waitFor("the progress hidden", () -> progress.getVisibility() == View.GONE);
        assertEquals(1, band.count(0x0B, 2));
        // Toasts whose view lacks toast_error_text give null and are skipped; any error toast
        // holding the timeout text fails the test.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = t.getView() == null ? null : t.getView().findViewById(R.id.toast_error_text);
            assertFalse("no timeout message", text != null && text.getText().toString().contains("超时"));
        }

        run.click(R.id.device_search);
        // While connected, the same device_search button disconnects, and its dialog is confirmed;
        // afterwards the button reads device_connect again.
        AppRun.confirm();
        AppRun.waitFor("the band forgotten", () -> !band.isConnected() && !DevicePrefs.getInstance(menu).isDeviceAdded());
        assertEquals("the band told", 1, band.count(0x09, 2));
        assertFalse(bindings().contains("deviceName=" + NAME));
        assertEquals(menu.getString(R.string.device_connect),
                ((TextView) menu.findViewById(R.id.device_search)).getText().toString());
    }

    /** Device tab → connect → the scan lists the band → a tap binds it → the tab takes the result. */
    private String bindings() throws Exception {
        // Returns an empty string when the server has never written the file, so contains() checks
        // are then simply false.
        File f = new File(run.serverData, "bindings.txt");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
