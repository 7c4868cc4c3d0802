/*
 * Drives the workout jobs end to end: GPS tracking switched on and off from the band, the detail
 * screen's tabs, deletion from history, and restoring data after a reinstall. Each test starts
 * with a fresh AppRun, a band in range, location permissions granted and the GPS provider on. Most
 * tests start with syncedWorkout, which loads a hand-built activity block into the band, signs in,
 * saves a route row and waits until the workout is both in the database and on the server. Server
 * records are read back as text files in run.serverData, and the activity block is built by
 * workout(), word() and put().
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.database.ActiveManager;
import com.melrotro.android.vibyte.database.DatabaseHelper2;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.history.HuwaiActivity;
import com.melrotro.android.vibyte.ui.sport.HrHorizontalActivity;
import com.melrotro.android.vibyte.ui.sport.SportDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workout jobs from the program's start, signed in with the band connected: outdoor GPS tracking, the
 *  workout detail with its route, share, export, stride edit and delete, and the cloud history sync. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {
    private AppRun run;
    private BandStandIn band;
    /**
     * Both calendars start at the current time; setUp moves yesterday back one day before any date
     * is derived from it.
     */
    private final Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
    /**
     * date keys today's tracked routes; workoutDate keys the synced workout and its route. Both
     * use date()'s unpadded Y-M-D form.
     */
    private String date, workoutDate;

    @Before
    public void setUp() throws Exception {
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        date = date(today);
        workoutDate = date(yesterday);
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        // the phone's GPS is on and the app may use it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow system LocationManager must report GPS on, or the app would get no fixes from
        // walk().
        shadowOf(gps()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void outdoorTrackingRecordsTheFixesUnderTheBandsStartTime() throws Exception {
        run.signInWithBand("13800000041", "secret1", band);
        // Waits until AppState.syncState is 0 before reading the band's clock, which gives the
        // start time tracking files its route under.
        AppRun.waitFor("the band's clock set", () -> com.melrotro.android.vibyte.util.AppState.syncState == 0);
        Calendar start = band.clock();
        band.gpsTracking(true);
        AppRun.waitFor("tracking started", () -> LocationManager.recording);

        // Feeds fixes 0 to 10 and returns their stored strings in order.
        List<String> points = walk(11, 0);
        LocationRecord route = LocationDbManager.getInstance(run.current).findLocationsByKey(date).get(0);
        // The route id may be the band's clock time or one second later, both in time()'s unpadded
        // H:M:S.
        assertTrue(route.getId().equals(time(start, 0)) || route.getId().equals(time(start, 1)));
        assertEquals(String.join("", points.subList(0, 10)), route.getValue());   // the 11th fix saves the ten before it

        band.gpsTracking(false);
        AppRun.waitFor("tracking stopped", () -> !LocationManager.recording);
        // Fixes 11 to 21 after the stop must leave the saved route unchanged and no listener
        // registered.
        walk(11, 11);
        assertEquals(String.join("", points.subList(0, 10)),
                LocationDbManager.getInstance(run.current).findLocation(date, route.getId()).getValue());
        assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void workoutDetailShowsTheRouteSharesTheTabExportsAndEditsTheStride() throws Exception {
        Activity menu = syncedWorkout("13800000042");
        SportDetailActivity detail = openWorkout(menu);

        // route: the recorded points, under the workout's date and start time
        TabLayout tabs = detail.findViewById(R.id.tab_FindFragment_title);
        // The route tab hides its no-location text only when it finds the route row saved for this
        // workout.
        tabs.getTabAt(3).select();
        AppRun.idle();
        assertEquals(View.GONE, detail.findViewById(R.id.map_no_location_tv).getVisibility());

        // pace: share hands the pace list's picture to the share sheet
        tabs.getTabAt(2).select();
        AppRun.idle();
        ListView paces = detail.findViewById(R.id.withspeed_listview);
        assertTrue(paces.getAdapter().getCount() >= 1);
        run.click(R.id.head_share);
        run.click(R.id.share_wx);
        // Share goes through a chooser; its EXTRA_INTENT is the ACTION_SEND whose stream URI must
        // open.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(detail.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // charts: the landscape heart-rate chart exports its CSV
        tabs.getTabAt(0).select();
        AppRun.idle();
        run.click(R.id.charts_hrview);
        HrHorizontalActivity hr = (HrHorizontalActivity) run.follow();
        File csv = new File("/sdcard/vibyte/excel_" + workoutDate + "  7:00:00.csv");   // the date as the title shows it, then the start
        // Deleting any earlier file makes the isFile check below prove that this export wrote it.
        csv.delete();
        // With the dialog list cleared, the latest dialog can only be the one the export shows.
        ShadowDialog.reset();
        run.click(R.id.export_iv);
        AppRun.waitFor("the export's message", () -> ShadowDialog.getLatestDialog() != null);   // the file is closed
        assertTrue(csv.isFile());
        List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        csv.delete();
        // One CSV row per sample: 500 rows, the first at 0:00:00 with the block's 120 bpm.
        assertEquals(SAMPLES, rows.size());
        assertEquals("0:00:00,120", rows.get(0));

        // details: a new stride recomputes the distance, on the server and in the database
        run.current = detail;
        tabs.getTabAt(1).select();
        AppRun.idle();
        run.click(R.id.activiyi_detail_steplength_iv);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_content)).setText("1.5");
        dialog.findViewById(R.id.btn_ok).performClick();
        AppRun.waitFor("the server updated", () -> serverActive().contains("stepLength=1.5"));
        // The workout's database id comes from the detail intent; -99 is only the default if the
        // extra is absent.
        int id = detail.getIntent().getIntExtra("active_id_value", -99);
        AppRun.waitFor("the database updated", () -> ActiveManager.getInstance(menu).getActiveById(id).getStepLength() == 1.5f);
        String km = ActiveManager.getInstance(menu).getActiveById(id).getDistance();
        assertTrue(serverActive().contains("distance=" + km));
        // The stride-1.5 distance must be about twice the value SportDetailActivity.distance holds
        // here, within 0.05 km.
        assertEquals(2 * Float.parseFloat(SportDetailActivity.distance), Float.parseFloat(km), 0.05f);   // twice the stride
    }

    @Test
    public void longPressDeletesTheWorkoutOnTheServerAndHere() throws Exception {
        Activity menu = syncedWorkout("13800000043");
        HuwaiActivity list = openHistory(menu);
        // A long press on the day row asks for confirmation; the delete must empty the list, the
        // local workouts and the server's record.
        dayRow(list).performLongClick();
        AppRun.confirm();
        AppRun.waitFor("the list refreshed", () -> list.<ListView>findViewById(R.id.huwai_listview).getAdapter().getCount() == 0);
        assertTrue(workouts(menu).isEmpty());
        assertFalse(serverActive().contains("startHour=7"));
    }

    @Test
    public void aSecondInstallGetsBackTheDaysWorkoutsAndRoutes() throws Exception {
        // A day record for yesterday (Calendar months are 0-based, hence the +1) whose 8000 steps
        // are checked on the server and again after the restore.
        band.addHistory(BandStandIn.dayRecord(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH), 8000, 5600, 95, 320, 72, 6, 480, 1320));
        Activity menu = syncedWorkout("13800000044");
        // the next start uploads what this install holds
        run.launch();
        AppRun.waitFor("the days uploaded", () -> server("history").contains("step=8000")
                && server("location").contains("startHour=7"));

        // a new install: no data, the same user signs in
        DatabaseHelper2.clearDatabase(menu);
        File prefs = new File(menu.getApplicationInfo().dataDir, "shared_prefs");
        for (String name : prefs.list()) {
            menu.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        Singletons.forget();
        assertNull(HistoryDataManager.getInstance(menu).getHistoryDataByDate2(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)));
        // This sign-in has no band, so the data checked next can only come from the server.
        Activity again = run.signIn("13800000044", "secret1");

        AppRun.waitFor("the days downloaded", () -> HistoryDataManager.getInstance(again).hasHistory(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH))
                && LocationDbManager.getInstance(again).findLocation(workoutDate, "7:0:0") != null);
        assertEquals(8000, HistoryDataManager.getInstance(again).getHistoryDataByDate2(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)).getSteps());
        // 500 samples at 3 steps each give 1500 steps.
        assertEquals(SAMPLES * 3, workouts(again).get(0).getSteps());
        assertEquals(ROUTE, LocationDbManager.getInstance(again).findLocation(workoutDate, "7:0:0").getValue());
    }

    // ---------------------------------------------------------------- helpers

    static final int SAMPLES = 500;
    /**
     * Three points in the same lon,lat,speed# form that walk() returns.
     */
    static final String ROUTE = "116.39712812345678,39.908123456789012,2.5#116.39722812345679,39.908223456789023,2.5#"
            + "116.39732812345677,39.908323456789034,2.5#";

    /** Signs in with the band holding yesterday's 7:00 workout (no GPS, 500 s at 3 steps and 120 bpm), lets the Sport
     *  tab sync it, and records its route as tracking does (LocationManager's row under its start time). */
    private Activity syncedWorkout(String phone) throws Exception {
        // The band holds the block from workout() until the app takes it.
        band.setToday(2, workout());
        Activity menu = run.signInWithBand(phone, "secret1", band);
        // The row is named by the workout's date with id 7:0:0, unpadded as time() formats a
        // start, so the detail and restore checks can find it.
        LocationRecord route = new LocationRecord();
        route.setName(workoutDate);
        route.setId("7:0:0");
        route.setDate("?");
        route.setValue(ROUTE);
        LocationDbManager.getInstance(menu).saveLocation(route);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        AppRun.waitFor("the workout synced", () -> workouts(menu).size() == 1);
        AppRun.waitFor("the workout uploaded", () -> serverActive().contains("startHour=7"));
        return menu;
    }

    private HuwaiActivity openHistory(Activity menu) throws Exception {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.idle();
        run.click(R.id.history_layout_huwai);
        return (HuwaiActivity) run.follow();
    }

    private SportDetailActivity openWorkout(Activity menu) throws Exception {
        dayRow(openHistory(menu)).performClick();
        // run.follow may return the intermediate screen, in which case the detail is awaited.
        if (!(run.follow() instanceof SportDetailActivity)) {   // DealActiveActivity computes the statistics, then
            run.waitForScreen(SportDetailActivity.class);       // opens the detail: at once or a moment later
        }
        return (SportDetailActivity) run.current;
    }

    /**
     * Builds each row afresh (null convertView) and returns the first whose day layout is visible;
     * fails when none is.
     */
    private static View dayRow(HuwaiActivity list) {
        ListView rows = list.findViewById(R.id.huwai_listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View day = rows.getAdapter().getView(i, null, rows).findViewById(R.id.sport_day_layout);
            if (day.getVisibility() == View.VISIBLE) {
                return day;
            }
        }
        throw new AssertionError("no workout listed");
    }

    /**
     * Yesterday's workouts from the local database; Calendar months are 0-based, hence the +1.
     */
    private List<Schedule> workouts(Activity menu) {
        return HistoryDataManager.getInstance(menu).getActiveListByDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
    }

    private String serverActive() {
        return server("active");
    }

    /** What the server holds in a table (one form-encoded record a line). */
    private String server(String table) {
        File f = new File(run.serverData, table + ".txt");
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** 07 02 payload: one activity block of version FF0003 without GPS, started yesterday at 7:00 (a band keeps
     *  its workouts until the app takes them). */
    private byte[] workout() {
        // 500 samples give 1026 data bytes and a 1060-byte block: a 4-byte head, 26 bytes up to
        // the samples at offset 30, then the tail and a 4-byte end mark.
        int data = 2 * SAMPLES + 26;
        byte[] b = new byte[4 + 10 + 16 + data + 4];
        // All-FF head, the start word, a 1 at byte 8, and the 3-byte version FF 00 03 at bytes 9
        // to 11.
        put(b, 0, 4, -1);
        put(b, 4, 4, word(7, 0, 0));
        b[8] = 1;
        put(b, 9, 3, 0xFF0003);
        // Each sample is a byte pair: 3 steps, then 120 bpm.
        for (int i = 0; i < SAMPLES; i++) {
            b[30 + 2 * i] = 3;
            b[31 + 2 * i] = 120;
        }
        // The tail at offset 1030 holds the step total (1500), two 3-byte values, and the end word
        // 7:08:20, which is 500 s after the 7:00:00 start.
        int tail = 30 + 2 * SAMPLES;
        put(b, tail, 3, SAMPLES * 3);
        put(b, tail + 3, 3, 1100);
        put(b, tail + 6, 3, 90);
        put(b, tail + 9, 4, word(7, 8, 20));
        put(b, b.length - 4, 4, 0xFFFFFFFE);
        return b;
    }

    /**
     * Packs yesterday with a time: (year-2016)&0xF at bit 26, month at 22, day at 17, hour at 12,
     * minute at 6, second at 0; for 7:08:20 the low bits are 7<<12|8<<6|20 = 29204.
     */
    private int word(int hour, int minute, int second) {
        return (yesterday.get(Calendar.YEAR) - 2016 & 0xF) << 26 | (yesterday.get(Calendar.MONTH) + 1) << 22
                | yesterday.get(Calendar.DAY_OF_MONTH) << 17 | hour << 12 | minute << 6 | second;
    }

    /**
     * Writes the low n bytes of v big-endian: put(b, 9, 3, 0xFF0003) gives FF 00 03, and -1 over 4
     * bytes gives FF FF FF FF.
     */
    private static void put(byte[] b, int at, int n, int v) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> 8 * (n - 1 - i));
    }

    /**
     * Unpadded: a seventh of March gives month 3 and day 7, as the app's keys use.
     */
    private static String date(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Works on a clone so the given calendar is unchanged, and returns unpadded H:M:S such as
     * 7:0:0.
     */
    private static String time(Calendar c, int plusSeconds) {
        Calendar t = (Calendar) c.clone();
        t.add(Calendar.SECOND, plusSeconds);
        return t.get(Calendar.HOUR_OF_DAY) + ":" + t.get(Calendar.MINUTE) + ":" + t.get(Calendar.SECOND);
    }

    /**
     * The platform's location service, named in full because the app's own LocationManager is
     * imported.
     */
    private static android.location.LocationManager gps() {
        return (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's GPS gives n fixes a second apart, heading north-east at 2.5 m/s; returns each as the app keeps
     *  it ("lon,lat,speed#"). */
    private static List<String> walk(int n, int from) throws Exception {
        // from continues the positions, so a second call of 11 from 11 goes on where the first
        // left off.
        List<String> kept = new ArrayList<>();
        for (int i = from; i < from + n; i++) {
            Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
            // Fix i lies i steps of 0.0000123456789 degrees east and north of the first.
            fix.setLongitude(116.39712812345678 + i * 0.0000123456789);
            fix.setLatitude(39.90812345678901 + i * 0.0000123456789);
            fix.setSpeed(2.5f);
            fix.setAccuracy(5);
            fix.setAltitude(50);
            // Advancing the clock by one second before stamping the fix puts the fixes one second
            // apart.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 9);
            fix.setExtras(extras);
            shadowOf(gps()).simulateLocation(fix);
            AppRun.idle();
            // The kept string repeats how the app stores a point, so tests can compare it with the
            // saved route.
            kept.add(fix.getLongitude() + "," + fix.getLatitude() + "," + fix.getSpeed() + "#");
        }
        return kept;
    }
}
