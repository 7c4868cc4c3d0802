package com.melrotro.android.vibyte;

import android.content.Context;

import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the cloud history sync rests on: which server days come down, and what the app takes from the server. */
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

    private static String day(int day, int steps) {
        return "hid=" + day + "&userId=" + USER + "&year=2026&month=1&day=" + day + "&step=" + steps
                + "&distance=3.5&calories=200&activetime=60&hr288Content=null";
    }

    private void serverHolds(String table, String... rows) throws Exception {
        Files.write(new File(run.serverData, table + ".txt").toPath(),
                (String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
