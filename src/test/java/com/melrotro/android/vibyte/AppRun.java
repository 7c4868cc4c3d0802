package com.melrotro.android.vibyte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.stubserver.VendorServer;
import com.melrotro.android.vibyte.ui.device.DeviceListActivity;
import com.melrotro.android.vibyte.ui.device.DeviceFragment;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.guide.ManualActivity;
import com.melrotro.android.vibyte.ui.user.InputDataActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program as a person would, from its start: the server replacement runs on this machine and the
 * JVM's http.proxyHost/http.proxyPort point the app's HTTP at it; the launcher is opened from the manifest and
 * every screen the app starts is opened in turn. Optionally writes a PNG of each screen.
 */
public class AppRun {
    public final VendorServer server;
    public final File serverData;
    public Activity current;
    private File screens;
    private int shot;

    public AppRun() throws Exception {
        serverData = Files.createTempDirectory("vibyte-server").toFile();
        // The build points the JVM's http.proxyHost/http.proxyPort at this machine from the start, so that
        // what the app sends before this server is up never leaves it.
        server = VendorServer.start(serverData, Integer.getInteger("http.proxyPort"));
    }

    /** Writes a PNG of each screen opened from now on into dir. */
    public AppRun drawScreens(File dir) {
        screens = dir;
        dir.mkdirs();
        return this;
    }

    /** Ends the run as the end of the app's process would: its threads (screens' polling loops) stop, and its
     *  singletons and static flags start afresh in the next run, which Robolectric gives a new Application. */
    @SuppressWarnings("deprecation")
    public void stop() throws Exception {
        server.stop();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && Arrays.stream(thread.getValue())
                    .anyMatch(frame -> frame.getClassName().startsWith("com.melrotro.android.vibyte."))) {
                thread.getKey().stop();
            }
        }
        NotificationAccessService.BLUTOOTH_CONNECT_STATUS = false;
        NotificationAccessService.CAN_SEND_MESSAGE = true;
        AppState.syncState = AppState.alarmStatus = AppState.userSettingsStatus = AppState.userInfoStatus = -1;
        AppState.backlightStatus = AppState.stepStatus = -1;
        AppState.clearDataFinished = false;
        DeviceFragment.isGettedPower = false;
        DeviceFragment.currPower = -100;
        new com.melrotro.android.vibyte.location.LocationManager(RuntimeEnvironment.getApplication())
                .stopTracking(0, 0, 0, 0, 0, 0);   // its tracking flag and start time are static
        com.melrotro.android.vibyte.theme.ThemeActivity.isSetting = false;    // the theme chosen and its upload
        com.melrotro.android.vibyte.theme.ThemeActivity.isAsset = true;
        com.melrotro.android.vibyte.theme.ThemeActivity.checkedIndex = 1;
        com.melrotro.android.vibyte.theme.ThemeActivity.themeFilePath = null;
        com.melrotro.android.vibyte.ui.test.TestActivity.isStart6Zhou = false;
        SJJLApplication.hasMute = false;                                      // set when the band mutes a call
        com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager.isSyncing = false;
        com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager.retryCount = 0;
        java.lang.reflect.Field passes = com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager.class
                .getDeclaredField("stepCount");   // the sync asks for motion every other pass
        passes.setAccessible(true);
        passes.setInt(null, 0);
        java.lang.reflect.Field power = MenuActivity.class.getDeclaredField("lastGetPowerTime");
        power.setAccessible(true);   // the battery is read at most every 7 s: a resume within 7 s of the last run's skips it
        power.setLong(null, 0);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);   // the file provider's roots, kept from the first run's storage folders
        ((Map<?, ?>) roots.get(null)).clear();
        Singletons.forget();
    }

    /** Opens the launcher activity, as the phone's home screen does, and follows where it leads. */
    public Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        return follow();
    }

    /** Opens each screen the app has asked for since the last call; returns the last one opened. */
    public Activity follow() throws Exception {
        idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("system screen asked for: " + next);  // the phone's own screens aren't drawn here
            } else {
                open(next);
            }
        }
        return current;
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        if (screens != null) {
            draw(String.format("%02d-%s", ++shot, cls.getSimpleName()));
        }
        return current;
    }

    /** Writes a PNG of the current screen. */
    public File draw(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        return png;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work, such as HTTP, posts back to it). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public void type(int id, String text) {
        ((EditText) current.findViewById(id)).setText(text);
    }

    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) {
            fail("no view " + current.getResources().getResourceName(id) + " on " + current.getClass().getSimpleName());
        }
        view.performClick();
        idle();
    }

    /**
     * Signs in through the app's own screens from the launcher and ends on MenuActivity (already logged in: the
     * launcher's MenuActivity as it is). First start: the tutorial's Skip. A phone the server holds logs in with
     * the password; another is registered: its SMS code is read from Robolectric's SmsManager, the nick is
     * "user" + phone, and the first profile is saved with the screen's defaults.
     */
    public Activity signIn(String phone, String password) throws Exception {
        launch();
        if (current instanceof ManualActivity) {
            click(android.R.id.button1);
            follow();
        }
        if (current instanceof MenuActivity) {
            return current;
        }
        File users = new File(serverData, "users.txt");
        boolean known = users.isFile() && new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8)
                .matches("(?s)(.*\\n)?mobile=" + phone + "&.*");
        if (known) {
            type(R.id.login_phone_et, phone);
            type(R.id.login_password_et, password);
            click(R.id.login_bt);
            return waitForScreen(MenuActivity.class);
        }
        click(R.id.login_toregister_tv);
        follow();
        type(R.id.register_phone_tv, phone);
        type(R.id.register_code_tv, smsCode(R.id.register_sendcode_bt));
        type(R.id.register_username_tv, "user" + phone);
        type(R.id.register_password_tv, password);
        click(R.id.register_bt);
        waitForScreen(InputDataActivity.class);
        click(R.id.inputdata_save);
        return waitForScreen(MenuActivity.class);
    }

    /** Clicks the screen's send-code button and returns the code in the text message the app sends. */
    public String smsCode(int sendButton) throws Exception {
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        click(sendButton);
        waitFor("the code's text message", () -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams().getText().replaceAll("\\D", "");
    }

    /** Waits until the app starts a screen, opens it (and any it starts in turn) and checks where it ends. */
    public Activity waitForScreen(Class<? extends Activity> expected) throws Exception {
        waitFor(expected.getSimpleName(),
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        follow();
        if (!expected.isInstance(current)) {
            fail("expected " + expected.getSimpleName() + " but the app is on " + current.getClass().getSimpleName());
        }
        return current;
    }

    /** Signs in, pairs the band in range from the Device tab (where the app opens with no band) and waits until
     *  it is connected; returns the MenuActivity. */
    public Activity signInWithBand(String phone, String password, BandStandIn band) throws Exception {
        Activity menu = signIn(phone, password);
        pairBand(menu);
        waitFor("the band connected", () -> band.isConnected() && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        return menu;
    }

    /** The Device tab's connect: the scan list opens, the band is tapped and bound, and its result goes back. */
    public void pairBand(Activity menu) throws Exception {
        click(R.id.device_search);
        DeviceListActivity list = (DeviceListActivity) follow();
        tapBand(list);
        waitFor("the band bound", () -> shadowOf(list).getResultCode() == Activity.RESULT_OK);
        returnTo(list, menu);
    }

    /** A screen that finished goes, as Android ends it, and its result goes back to the screen that started it. */
    public void returnTo(Activity from, Activity to) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(from);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        current = to;
        idle();
    }

    public void tapBand(DeviceListActivity list) throws Exception {
        ListView found = list.findViewById(R.id.devicelist_list);
        waitFor("the band listed", () -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
    }

    /** Presses the positive button of the app's latest dialog. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
    }
}
