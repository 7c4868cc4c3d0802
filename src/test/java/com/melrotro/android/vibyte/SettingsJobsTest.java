/*
 * Drives the Device tab's settings screens with the band connected. It checks what the band
 * received through band.setting(cmd, sub), what UserConfig and AlarmPrefs stored, and what the
 * screens show. Each test signs in with the band in setUp; open() goes back to the menu, taps a
 * row and follows the screen it starts. Refusal is tested with band.refuseSettings(true), after
 * which nothing should be stored and switches should return to their old state. wheel and swipe
 * build touch sequences for the picker wheels and the tutorial; ProfileJobsTest also uses wheel.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.device.AlarmAddActivity;
import com.melrotro.android.vibyte.ui.device.AlarmListActivity;
import com.melrotro.android.vibyte.ui.device.HelpActivity;
import com.melrotro.android.vibyte.ui.device.SystemSetAcrivity;
import com.melrotro.android.vibyte.ui.guide.ManualActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band's settings from the Device tab, with the band connected: alarms, settings, run mode, tutorial, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AppRun run;
    private BandStandIn band;
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        menu = run.signInWithBand("13800000021", "secret1", band);
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void alarmAddedAndSwitchedOffIsWhatTheBandHolds() throws Exception {
        // Counted before the list opens, so the wait below proves the list itself asked the band
        // for its alarms.
        int asked = band.count(0x12, 2);
        AlarmListActivity list = (AlarmListActivity) open(R.id.device_alarm);
        AppRun.waitFor("the band's alarms read", () -> band.count(0x12, 2) > asked);

        run.click(R.id.activity_alarm_add_bt);
        AlarmAddActivity add = (AlarmAddActivity) run.follow();
        wheel(add.findViewById(R.id.alarm_hour), 2);          // 10 -> 12
        wheel(add.findViewById(R.id.alarm_minute), 5);        // 10 -> 15
        run.click(R.id.alarm_save);
        AppRun.waitFor("the band took the alarm", add::isFinishing);
        // Each alarm is three bytes: weekday bits in the low seven bits of the first, then the
        // switch bit 0x80 with the hour, then the minute.
        byte[] alarms = band.setting(4, 1);
        assertEquals(3, alarms.length);
        assertTrue("a weekday set", (alarms[0] & 0x7F) != 0);
        assertEquals(0x80 | 12, alarms[1] & 0xFF);
        assertEquals(15, alarms[2]);
        run.returnTo(add, list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.alarm_layout1).getVisibility());
        assertEquals("12:15", ((TextView) list.findViewById(R.id.alarm_time1)).getText().toString());
        Switch on = list.findViewById(R.id.alarm_switch1);
        assertTrue(on.isChecked());

        on.performClick();
        AppRun.waitFor("the band's answer", () -> list.findViewById(R.id.fresh_progress_rlayout).getVisibility() == View.GONE);
        // Once switched off, the second byte loses 0x80 and holds only the hour, 12.
        assertEquals("switched off on the band", 12, band.setting(4, 1)[1] & 0xFF);
        assertFalse(on.isChecked());
        assertFalse(AlarmPrefs.getInstance(list).isAlarm1Active());
    }

    @Test
    public void settingsAreSavedWhenTheBandTakesThemAndKeptWhenItRefuses() throws Exception {
        UserConfig config = UserConfig.getInstance(menu);
        open(R.id.device_set);
        run.click(R.id.set_auto_record_switch);
        // Each switch has its own sub-command, so the check also catches one setting sent under
        // another's code.
        assertArrayEquals("auto record sent as auto record", new byte[]{1}, waitSetting(9, 0x0C));
        assertTrue(config.isRecordActive());
        run.click(R.id.set_turn_wrist_switch);
        assertArrayEquals("wrist flip sent as wrist flip", new byte[]{1}, waitSetting(9, 0x0B));
        assertTrue(config.isTurnWrist());
        run.click(R.id.set_time_format24_bt);
        assertArrayEquals(new byte[]{1}, waitSetting(4, 6));

        run.current = menu;
        SystemSetAcrivity system = (SystemSetAcrivity) open(R.id.device_systemnotify);
        View waiting = system.findViewById(R.id.fresh_progress_rlayout);
        // Read before the tap; the band is expected to get 1 when the light goes on and 0 when it
        // goes off.
        boolean led = config.isLedOn();
        run.click(R.id.device_switch_led);
        AppRun.waitFor("the light switch answered", () -> waiting.getVisibility() == View.GONE);
        assertArrayEquals(new byte[]{(byte) (led ? 0 : 1)}, band.setting(9, 5));
        assertEquals(!led, config.isLedOn());

        band.refuseSettings(true);
        boolean motor = config.isMotorUp();
        Switch motorUp = system.findViewById(R.id.device_switch_motor_up);
        run.click(R.id.device_switch_motor_up);
        AppRun.waitFor("the motor switch refused", () -> waiting.getVisibility() == View.GONE);
        assertEquals("the switch back as it was", motor, motorUp.isChecked());
        assertEquals("nothing saved", motor, config.isMotorUp());
        // A refused setting leaves the band with nothing stored under 9/8.
        assertEquals(null, band.setting(9, 8));
    }

    @Test
    public void runModeSwitchesTheBandsRemindersOff() throws Exception {
        Switch runMode = menu.findViewById(R.id.device_switch_runmode);
        run.click(R.id.device_switch_runmode);
        AppRun.confirm();
        // Waits on the sedentary reminder setting, then checks that heart-rate measuring and the
        // alarms were also sent off.
        AppRun.waitFor("sedentary reminder off", () -> band.setting(9, 3) != null);
        assertTrue(runMode.isChecked());
        assertTrue(UserConfig.getInstance(menu).isRunMode());
        assertArrayEquals("heart-rate measuring off", new byte[]{0}, band.setting(5, 3));
        // An alarm setting of length 0 carries no slots at all.
        assertEquals("no alarms", 0, band.setting(4, 1).length);
        assertEquals(0, band.setting(9, 3)[0]);
    }

    @Test
    public void tutorialSwipesAndReturnsToTheMenuAndHelpLoadsTheServersPage() throws Exception {
        run.click(R.id.device_novice_tutorial);
        ManualActivity manual = (ManualActivity) run.follow();
        TextView tip = manual.findViewById(android.R.id.text1);
        run.click(R.id.manual_image_clock);                                         // unlocked by a double tap
        run.click(R.id.manual_image_clock);
        swipe(manual, -300);
        swipe(manual, -300);
        assertEquals("左划查看卡路里，右划查看步数", tip.getText().toString());   // home, steps, distance
        swipe(manual, 300);
        swipe(manual, 300);
        assertTrue(tip.getText().toString().startsWith("点击解锁"));
        swipe(manual, 300);
        assertEquals("左划退出，右划查看卡路里", tip.getText().toString());       // heart rate
        swipe(manual, -300);
        assertTrue(tip.getText().toString().startsWith("点击解锁"));
        // Back from the tutorial finishes it and starts the menu activity, seen as the
        // application's next started activity.
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
        assertTrue(manual.isFinishing());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        run.current = menu;
        HelpActivity help = (HelpActivity) open(R.id.device_help);
        // The WebView shadow records the URL without loading it, so the page is fetched below to
        // check the server serves it.
        String url = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
        assertEquals("http://www.app-server.example/vibyte_app/help.html", url);
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void alarmFramesPackTheSlotsInUseInOrder() throws Exception {
        BleMessageManager ble = BleMessageManager.getInstance(SJJLApplication.application.getService());
        // Arguments come four per slot as switch, type, hour and minute. Slot 1 is on at 7:30 with
        // type 0x81, slot 2 is off at 12:05 with type 0x7F, and slot 3 is on at 23:59 with type
        // 0x02.
        ble.sendAlarmClocks(1, 0x81, 7, 30, 0, 0x7F, 12, 5, 1, 0x02, 23, 59);
        // Slot 1 gives 0x81, 0x80|7 = 0x87, 30. Slot 2 keeps hour 12 without the bit. Slot 3 gives
        // 0x02, 0x80|23 = 0x97, 59.
        byte[] three = {(byte) 0x81, (byte) 0x87, 30, 0x7F, 12, 5, 2, (byte) 0x97, 59};  // type, switch<<7|hour, minute
        AppRun.waitFor("three alarms taken (their CRC checked)", () -> Arrays.equals(three, band.setting(4, 1)));
        // The last frame received under command 4, sub 1. Its first five bytes are the 0x55 0xAA
        // start, the command, the sub and the payload length 9.
        byte[] frame = band.received().stream().filter(f -> f[2] == 4 && f[3] == 1).reduce((a, b) -> b).get();
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 4, 1, 9}, Arrays.copyOf(frame, 5));

        // Slots 1 and 3 have type 0 and are left out, so slot 2 leads the payload: 0x7F, 0x80|6 =
        // 0x86, 0.
        ble.sendAlarmClocks(0, 0, 9, 0, 1, 0x7F, 6, 0, 0, 0, 9, 0);             // only the second slot set
        AppRun.waitFor("one alarm, packed first", () -> Arrays.equals(new byte[]{0x7F, (byte) 0x86, 0}, band.setting(4, 1)));
    }

    // ---------------------------------------------------------------- helpers

    private Activity open(int row) throws Exception {
        // Sends the click to the menu even when an earlier step followed another screen.
        run.current = menu;
        run.click(row);
        return run.follow();
    }

    /**
     * Polls until the band holds the setting, then returns its bytes.
     */
    private byte[] waitSetting(int cmd, int sub) throws InterruptedException {
        AppRun.waitFor("setting " + cmd + "/" + sub, () -> band.setting(cmd, sub) != null);
        return band.setting(cmd, sub);
    }

    /** Drags a picker wheel up by n items and lets go there. */
    static void wheel(LoopView v, int n) throws Exception {
        // The item height is private and is read by reflection, so each move is exactly one item.
        Field f = LoopView.class.getDeclaredField("itemHeight");
        f.setAccessible(true);
        int h = f.getInt(v), y = 400;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= n; i++) {
            // Each move lifts the finger one item higher, 50 ms after the last. With an item
            // height of 40 and n = 2, y goes 400, 360, 320.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, y - i * h, 0));
        }
        // The finger is held still at the last spot until a second has passed, then lifted. The
        // motion ends with no speed left to fling the wheel past n items.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, y - n * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, y - n * h, 0));
        AppRun.idle();
    }

    /** A quick horizontal swipe by dx pixels across the screen. */
    static void swipe(Activity a, int dx) {
        long t = SystemClock.uptimeMillis();
        // Sent to the activity's onTouchEvent rather than to a view. A negative dx swipes left,
        // and the whole gesture lasts 20 ms.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2f, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
        AppRun.idle();
    }
}
