package com.melrotro.android.vibyte;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import com.melrotro.android.vibyte.database.ActiveManager;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.device.StepCheckOutdoorActivity;
import com.melrotro.android.vibyte.ui.sport.DealActiveActivity;
import com.melrotro.android.vibyte.ui.sport.WithspeedAdapter;
import com.melrotro.android.vibyte.util.HistoryParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cloud history sync rests on (which server days come down, and what the app takes from the server),
 *  and the distance and pace the app computes from recorded points. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {
    private static final String USER = "sjjl_13800000051";
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void serverDaysMissingHereComeDownOnceMarkedSynced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        serverHolds("history", day(5, 5000), day(6, 7000));
        serverHolds("motion", "pid=1&userId=" + USER + "&year=2026&month=1&day=5&motionData=0,1,2,",
                "pid=2&userId=" + USER + "&year=2026&month=1&day=6&motionData=3,4,");
        NetHistoryDataManager.getInstance(app).fetchAllHistory(USER);
        AppRun.waitFor("both days down", () -> HistoryDataManager.getInstance(app).hasHistory(2026, 1, 5)
                && HistoryDataManager.getInstance(app).hasHistory(2026, 1, 6));
        DetailedDayRecord down = HistoryDataManager.getInstance(app).getHistoryDataByDate2(2026, 1, 5);
        assertEquals(5000, down.getSteps());
        assertEquals("0,1,2,", down.getTitle());
        assertEquals("downloaded days are never sent back", 1, down.getCount());

        NetHistoryDataManager.getInstance(app).fetchAllHistory(USER);   // the next start: both days are here now
        Thread.sleep(1500);
        AppRun.idle();
        assertEquals("days kept here are not fetched again", 2, HistoryDataManager.getInstance(app).getAllHistoryData().size());
    }

    @Test
    public void oneBadServerDayDiscardsTheWholeList() {
        String good = "{\"hid\":1,\"userId\":\"u\",\"year\":2026,\"month\":1,\"day\":5,\"step\":5000,"
                + "\"distance\":\"3.5\",\"calories\":200,\"activetime\":60,\"hr288Content\":\"null\"}";
        assertEquals(2, HistoryParser.parseDailySummaries("[" + good + "," + good.replace("\"day\":5", "\"day\":6") + "]").size());
        assertNull("a decimal where a whole number belongs", HistoryParser.parseDailySummaries(
                "[" + good + "," + good.replace("\"step\":5000", "\"step\":50.5") + "]"));
        assertNull("a missing key", HistoryParser.parseDailySummaries("[" + good + "," + good.replace("\"calories\":200,", "") + "]"));
        assertNull("too short to hold a day", HistoryParser.parseDailySummaries("[]"));
    }

    @Test
    public void strideCalibrationSumsOnlyTheFixesInsideEachWindow() {
        Context app = RuntimeEnvironment.getApplication();
        StepCheckOutdoorActivity.isCheckStepLength = true;   // the outdoor stride screen is measuring
        try {
            LocationManager gps = LocationManager.getInstance(app);
            gps.startLocating();
            // window 1: fixes 0..20 a second apart heading north, the band's steps only in seconds 5..15
            for (int s = 5; s <= 15; s++) LocationManager.stepRecords.add(new IdTime(100 + 2 * (s - 5), T0 + s * 1000 + 300));
            for (int i = 0; i <= 21; i++) gps.locationListener.onLocationChanged(fix(i));   // the 22nd fix computes
            // window 2 goes on from window 1's last point to its own last second with steps (40): 41, 42 don't count
            for (int s = 22; s <= 40; s++) LocationManager.stepRecords.add(new IdTime(120 + 2 * (s - 21), T0 + s * 1000 + 300));
            for (int i = 22; i <= 43; i++) gps.locationListener.onLocationChanged(fix(i));

            List<Intent> results = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(b -> "LocationManager_step_length".equals(b.getAction())).collect(Collectors.toList());
            assertEquals(2, results.size());
            assertEquals(AMapUtils.calculateLineDistance(at(5), at(15)), results.get(0).getFloatExtra("distance", 0), 0.01f);
            assertEquals(20, results.get(0).getIntExtra("step", 0));
            assertEquals(AMapUtils.calculateLineDistance(at(15), at(40)), results.get(1).getFloatExtra("distance", 0), 0.01f);
            assertEquals(38, results.get(1).getIntExtra("step", 0));
        } finally {
            StepCheckOutdoorActivity.isCheckStepLength = false;
        }
    }

    @Test
    public void paceListHasOneRowAKilometreAndTheLastPartOnItsOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo tall = UserManager.getInstance(app).loadUserInfo();
        tall.setHeight(210);   // a stride of 1 m by height too, so every step is 1 m whatever the cadence
        UserManager.getInstance(app).saveUserInfo("test", tall);
        Schedule workout = new Schedule();
        workout.setVersion(3);   // version 3, no GPS: one "heart rate,steps" pair a second
        workout.setGpsFlag(0);
        workout.setStepLength(1.0f);
        workout.setDistance("2.6");
        workout.setActiveData(String.join("", java.util.Collections.nCopies(650, "120,4#")));   // 650 s at 4 m/s: 2.6 km
        ActiveManager.getInstance(app).saveHistoryActive(workout);

        run.open(new Intent(app, DealActiveActivity.class).putExtra("active_id_value", 1).putExtra("active_version", 3));
        AppRun.waitFor("the statistics computed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ListView list = new ListView(run.current);
        WithspeedAdapter paces = new WithspeedAdapter(run.current);
        assertEquals(3, paces.getCount());
        String[][] rows = {{"1", "4'09''", "00:04:09"}, {"2", "4'10''", "00:08:19"}, {"0.6", "4'10''", "00:10:49"}};
        for (int i = 0; i < rows.length; i++) {
            View row = paces.getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.withspeed_tv_distance));   // the last row: its own distance
            assertEquals(rows[i][1], text(row, R.id.withspeed_tv_withspeed));  // min per km (a km starts where one ended)
            assertEquals(rows[i][2], text(row, R.id.withspeed_tv_time));
        }
    }

    private static final long T0 = 1_767_225_600_000L;

    /** Fix i: second i, 0.0001 degree north of fix i-1 on one meridian (a longitude of 18 characters passes the filter). */
    private static AMapLocation fix(int i) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(at(i).latitude);
        l.setLongitude(at(i).longitude);
        l.setTime(T0 + i * 1000);
        return new AMapLocation(l);
    }

    private static LatLng at(int i) {
        return new LatLng(39.9 + i * 0.0001, 116.39712812345678);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String day(int day, int steps) {
        return "hid=" + day + "&userId=" + USER + "&year=2026&month=1&day=" + day + "&step=" + steps
                + "&distance=3.5&calories=200&activetime=60&hr288Content=null";
    }

    private void serverHolds(String table, String... rows) throws Exception {
        Files.write(new File(run.serverData, table + ".txt").toPath(),
                (String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
