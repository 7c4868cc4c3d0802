/*
 * Sign-in and sync flows on the Sport tab, against a BandStandIn that holds history day records
 * and today's heart-rate, activity and motion payloads. setUp builds a new AppRun and band for
 * each test. Most tests sign in with run.signInWithBand, switch to tab 0, then poll with
 * AppRun.waitFor until the database managers or the views show the band's values. The static
 * helpers at the end build the 07 01, 07 02 and 07 03 payloads byte by byte in big-endian order
 * through put. word packs a date and time into the 32-bit stamps that the activity payload
 * carries.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.ListView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.sound.SoundPlayer;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.View.LyCalendar;
import com.melrotro.android.vibyte.ui.View.chart.view.ColumnChartView;
import com.melrotro.android.vibyte.ui.sport.AnalysisActivity;
import com.melrotro.android.vibyte.ui.sport.HrActivity;
import com.melrotro.android.vibyte.ui.sport.SleepDetailActivity;
import com.melrotro.android.vibyte.ui.sport.SportFragment;
import com.melrotro.android.vibyte.ui.sport.StepDetailActivity;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync jobs from the program's start, signed in with the band connected: sync, dashboard, sleep, heart rate, steps. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private AppRun run;
    private BandStandIn band;
    private Activity menu;
    /**
     * Both dates are taken when the test instance is made. Every date text and history lookup
     * compares against them, with the month passed 1-based.
     */
    private final Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        // Calendar.add rolls the month and year back as needed, so on the 1st this is the last day
        // of the month before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void sportTabAndMinuteTickSyncHistoryHeartRateActivityAndMotion() throws Exception {
        // The asserts below read these arguments: 8000 as steps, 320 as calories, 72 as the first
        // 5-minute heart-rate slot, and 6 as the per-minute value from minute 480.
        band.addHistory(BandStandIn.dayRecord(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH), 8000, 5600, 95, 320, 72, 6, 480, 1320));
        // Slot 100 gets 70 and slot 101 gets 80, which is why the wait below looks for
        // loadHrs()[101] == 80.
        band.setToday(1, todayHeartRates(100, 70, 80));
        band.setToday(2, activity(9, 1200, 800, 60));
        // Minutes 0 to 3 get 0, 5, 12 and 1000. The motion checks after the time tick read index 3
        // as 1000 and index 2 as 12.
        band.setToday(3, motion(0, 0, 5, 12, 1000));
        menu = run.signInWithBand("13800000031", "secret1", band);

        sportTab();
        View progress = menu.findViewById(R.id.sport_fresh_progress_layout);
        // The text the app broadcasts when fetching yesterday's data ends. The month gets +1
        // because Calendar counts months from 0.
        String fetched = "获取" + yesterday.get(Calendar.YEAR) + "年" + (yesterday.get(Calendar.MONTH) + 1) + "月"
                + yesterday.get(Calendar.DAY_OF_MONTH) + "日数据结束";
        // The broadcast list is copied before streaming, so the check runs on a snapshot while the
        // app keeps sending.
        AppRun.waitFor("the progress shown", () -> new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                .stream().anyMatch(i -> i != null && "com.melrotro.android.vibyte.fresh.progress.show".equals(i.getAction())
                        && fetched.equals(i.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA"))));
        AppRun.waitFor("yesterday stored", () -> HistoryDataManager.getInstance(menu).getHistoryDataByDate2(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)) != null);
        DetailedDayRecord day = HistoryDataManager.getInstance(menu).getHistoryDataByDate2(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(8000, day.getSteps());
        assertEquals(320, day.getCalories());
        assertEquals(72, HistoryDataManager.getInstance(menu).get288HrValues(day.getId())[0]);
        // The title holds one comma-separated value per minute: minute 0 is 0, and minute 480 is
        // 6, the record's first active minute.
        assertTrue(day.getTitle().startsWith("0,") && day.getTitle().split(",")[480].equals("6"));
        assertEquals(1440, day.getTitle().split(",").length);                   // every minute of the day, the last too

        AppRun.waitFor("today's heart rate stored", () -> TodayDataManager.getInstance(menu).loadHrs()[101] == 80);
        AppRun.waitFor("today's activity stored", () -> todaysActivities().size() == 1);
        assertEquals(1200, todaysActivities().get(0).getSteps());
        band.setToday(2, null);                                     // uploaded: the band has no new activity
        AppRun.waitFor("the chain ended", () -> progress.getVisibility() == View.GONE && !SynchronizeManager.isSyncing
                && NotificationAccessService.CAN_SEND_MESSAGE);
        assertEquals("motion every other pass", 0, band.count(7, 3));

        // The minute tick starts a second sync chain. This chain fetches the motion that the first
        // one skipped and asks for history again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRun.waitFor("today's motion stored", () -> TodayDataManager.getInstance(menu).loadMotion()[3] == 1000);
        assertEquals(12, TodayDataManager.getInstance(menu).loadMotion()[2]);
        assertEquals("history asked again, now empty", 2, band.count(8, 0xFF));
        AppRun.waitFor("the second chain ended", () -> !SynchronizeManager.isSyncing
                && NotificationAccessService.CAN_SEND_MESSAGE && progress.getVisibility() == View.GONE);
    }

    @Test
    public void sportTabShowsLiveValuesAgainstTheTargetAndBrowsesDaysByArrowsAndCalendar() throws Exception {
        syncYesterday(8000, 6, 480, 1320);
        TextView steps = menu.findViewById(R.id.sport_stepnum), kcal = menu.findViewById(R.id.sport_calorie),
                km = menu.findViewById(R.id.sport_distance), date = menu.findViewById(R.id.head_text);
        // The target label is the configured sport target followed by the 步 suffix.
        assertEquals(UserConfig.getInstance(menu).getSportTarget() + "步",
                ((TextView) menu.findViewById(R.id.sport_target)).getText().toString());
        band.walk(5000);
        // Only a four-digit count starting with 5 is required, since the band may add a few steps
        // of its own to the 5000.
        AppRun.waitFor("the band's live values", () -> steps.getText().toString().matches("5\\d\\d\\d"));
        int live = Integer.parseInt(steps.getText().toString());
        // Calories are the live steps divided by 25 with integer division: 5000 steps give 200千卡,
        // and 5012 steps also give 200.
        assertEquals(live / 25 + "千卡", kcal.getText().toString());
        // About 5000 steps must show as 3 to 5 km, with at least one decimal.
        assertTrue(km.getText().toString().matches("[3-5]\\.\\d+公里"));
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);      // away and back within one tick
        AppRun.idle();
        // Returning to the Sport tab must neither register the fragment's receiver a second time
        // nor start a second polling thread.
        sportTab();
        Object sport = ((FragmentActivity) menu).getSupportFragmentManager().findFragmentByTag("运动");
        // The receiver is read by reflection so that it can be matched by identity against the
        // receivers Robolectric has registered.
        Object receiver = field(sport, "uartStatusChangeReceiver");
        assertEquals("the receiver once", 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
                .stream().filter(w -> w.getBroadcastReceiver() == receiver).count());
        // Counts the live threads whose class is nested in SportFragment and whose outer instance
        // is this fragment. Exactly one means the tab switch didn't add a poller.
        AppRun.waitFor("one polling thread", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getEnclosingClass() == SportFragment.class && outer(t) == sport).count() == 1);

        run.click(R.id.sport_left_iv);                               // a day back: yesterday's stored day
        assertEquals(dateText(yesterday), date.getText().toString());
        // After the arrow, the stored record's 8000 steps and 320 calories are shown in place of
        // the live values.
        assertEquals("8000", steps.getText().toString());
        assertEquals("320千卡", kcal.getText().toString());
        run.click(R.id.sport_right_iv);
        assertEquals(dateText(today), date.getText().toString());

        // Picking the same day in the calendar must give the same view as the arrow did.
        pickInCalendar(yesterday);
        assertEquals(dateText(yesterday), date.getText().toString());
        assertEquals("8000", steps.getText().toString());
    }

    @Test
    public void heartRateOverTheLimitPlaysTheAlertWhenVoiceIsOn() throws Exception {
        menu = run.signInWithBand("13800000032", "secret1", band);
        UserConfig.getInstance(menu).setVoiceOn(true);
        // The limit is 150, and the readings below cross it between 145 and 151.
        UserConfig.getInstance(menu).setHrMax(150);
        sportTab();
        TextView hr = menu.findViewById(R.id.sprot_heartrate);
        // Each reading is awaited on screen before the next is sent, so the app sees them in
        // rising order.
        for (int bpm : new int[]{140, 142, 145, 151, 152, 153, 155}) {
            band.heartRate(bpm);
            AppRun.waitFor("the live heart rate " + bpm, () -> hr.getText().toString().equals("" + bpm));
        }
        assertEquals(android.graphics.Color.RED, hr.getCurrentTextColor());
        // Robolectric's SoundPool shadow records which raw resources were played. The pool is
        // reached by reflection.
        Object player = field(SoundPlayer.getInstance(menu), "soundPool");
        assertTrue("the rising alert played", shadowOf((SoundPool) player).wasResourcePlayed(R.raw.hr_max_1));
        // The readings never fell, so the low alert must not have played.
        assertFalse(shadowOf((SoundPool) player).wasResourcePlayed(R.raw.hr_min_1));
    }

    @Test
    public void sleepRowOpensTheSegmentsComputedFromTheSyncedMotion() throws Exception {
        // Minutes 0 to 59 and 420 to 479 stay at 60000, and minutes 60 to 419 are quiet. The
        // detail below expects sleep from minute 61 (1:01) to 419 (6:59): 358 minutes, that is 5 h
        // 58 min.
        int[] night = new int[480];
        java.util.Arrays.fill(night, 60000);                          // awake until 1:00, still until 7:00, then up
        java.util.Arrays.fill(night, 60, 420, 3000);
        band.setToday(3, motion(0, night));
        syncYesterday(8000, 60000, 480, 1320);
        // The tick starts the pass that fetches motion. The wait checks the last of the 480
        // minutes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRun.waitFor("today's motion stored", () -> TodayDataManager.getInstance(menu).loadMotion()[479] == 60000);

        ListView list = menu.findViewById(R.id.sport_listview);
        AppRun.waitFor("the day's rows", () -> list.getAdapter().getCount() > 0);
        View row = null;
        // Rows are built through the adapter one index at a time, from 0, until one comes back
        // enabled.
        for (int i = 0; row == null || !row.isEnabled(); i++) {       // rows other than sleep can't be opened
            row = list.getAdapter().getView(i, null, list);
        }
        row.performClick();
        Activity detail = run.follow();
        assertTrue(detail instanceof SleepDetailActivity);
        assertEquals("1:01", text(detail, R.id.sleep_time_start));
        assertEquals("6:59", text(detail, R.id.sleep_time_end));
        assertEquals("5", text(detail, R.id.sleep_total_time_hour));
        assertEquals("58", text(detail, R.id.sleep_total_time_minute));
    }

    @Test
    public void heartRateAreaShowsTheDaysCurveAndTheLiveValueFollowsTheBand() throws Exception {
        band.setToday(1, todayHeartRates(100, 70, 80, 90));
        menu = run.signInWithBand("13800000034", "secret1", band);
        sportTab();
        // Slot 102 holding 90 means all three readings are stored. Min 70, average 80 and max 90
        // follow from slots 100 to 102.
        AppRun.waitFor("today's heart rate stored", () -> TodayDataManager.getInstance(menu).loadHrs()[102] == 90);

        run.click(R.id.sport_hr_layout);
        Activity day = run.follow();
        assertTrue(day instanceof HrActivity);
        assertEquals("70", text(day, R.id.hr_min));
        assertEquals("80", text(day, R.id.hr_average));
        assertEquals("90", text(day, R.id.hr_max));

        // The live value is clicked on the menu, so run.current is pointed back at it before the
        // next follow.
        run.current = menu;
        band.heartRate(88);
        TextView live = menu.findViewById(R.id.sprot_heartrate);
        AppRun.waitFor("the live value", () -> live.getText().toString().equals("88"));
        live.performClick();
        Activity analysis = run.follow();
        assertTrue(analysis instanceof AnalysisActivity);
        band.heartRate(97);
        AppRun.waitFor("the real-time screen follows the band", () -> text(analysis, R.id.analtsis_currhr_tv).equals("97"));

        Thread walking = new Thread(() -> {                         // a step each 400 ms on top of the band's one a second
            try {
                while (true) {
                    band.walk(1);
                    Thread.sleep(400);
                }
            } catch (InterruptedException done) {
            }
        });
        walking.start();
        try {
            // A three-digit cadence is awaited. The finally block ends the walking thread even if
            // the wait fails.
            AppRun.waitFor("a walking cadence", () -> text(analysis, R.id.analtsis_currstepn_tv).matches("[1-9]\\d\\d"));
        } finally {
            walking.interrupt();
        }
        int spm = Integer.parseInt(text(analysis, R.id.analtsis_currstepn_tv));
        assertTrue("the chart plots 100-250: " + spm, spm > 100 && spm < 250);
        // Drawing the step curve onto a 480x300 bitmap runs its drawing code with the live values;
        // any exception fails the test.
        analysis.findViewById(R.id.analysis_curveview_stepn).draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void stepFlowerOpensTheWeekColumnsAndATouchedColumnShowsItsDay() throws Exception {
        syncYesterday(8000, 6, 480, 1320);
        // Waiting for live steps lets today have data, so that today may be the latest day in the
        // week the detail opens.
        AppRun.waitFor("today's live steps", () -> RealtimeData.getInstance(menu).getSteps() > 0);
        run.click(R.id.sport_left_iv);                               // yesterday's week
        menu.findViewById(R.id.sport_step_flower_progress).performClick();
        Activity detail = run.follow();
        assertTrue(detail instanceof StepDetailActivity);
        // dataList is read by reflection. Whether it holds today decides which day the detail
        // opens on.
        boolean withToday = Arrays.stream((DetailedDayRecord[]) field(detail, "dataList")).anyMatch(d ->
                d.getMonth() == today.get(Calendar.MONTH) + 1 && d.getDay() == today.get(Calendar.DAY_OF_MONTH));
        String opened = dateText(withToday ? today : yesterday);     // the latest day with data
        assertEquals(opened, text(detail, R.id.step_date));
        assertEquals(withToday ? RealtimeData.getInstance(detail).getSteps() + "" : "8000", text(detail, R.id.step_step));
        // A 300-pixel swipe pages a week back, and -300 pages forward again.
        SettingsJobsTest.swipe(detail, 300);                         // the week before: no data
        assertFalse(opened.equals(text(detail, R.id.step_date)));
        assertEquals("0", text(detail, R.id.step_step));
        SettingsJobsTest.swipe(detail, -300);
        assertEquals(opened, text(detail, R.id.step_date));
        ColumnChartView chart = detail.findViewById(R.id.step_columnchart);
        // The chart is measured and laid out at 480x400 so that computeRawX maps a column index to
        // a pixel x.
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 400);
        int column = 0;                                               // where the chart's labels put yesterday
        while (((DetailedDayRecord[]) field(detail, "dataList"))[column].getDay() != yesterday.get(Calendar.DAY_OF_MONTH)) {
            column++;
        }
        float x = chart.getChartComputator().computeRawX(column);
        // A down and an up at the same x, at mid-height, make the tap that selects that column.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 200, 0));
        assertEquals(dateText(yesterday), text(detail, R.id.step_date));
        assertEquals("8000", text(detail, R.id.step_step));
        assertEquals("320", text(detail, R.id.step_calories));
    }

    @Test
    public void arrowsCrossMonthAndYearEdges() throws Exception {
        menu = run.signInWithBand("13800000036", "secret1", band);
        sportTab();
        TextView date = menu.findViewById(R.id.head_text);
        Calendar day = Calendar.getInstance();
        // clear() drops the time fields, so only the date set next is left: 2025-01-01.
        day.clear();
        day.set(2025, Calendar.JANUARY, 1);
        pickInCalendar(day);
        assertEquals("2025-1-1", date.getText().toString());
        run.click(R.id.sport_left_iv);
        // The left arrow crosses the year edge, and the right arrow crosses it back.
        assertEquals("2024-12-31", date.getText().toString());
        run.click(R.id.sport_right_iv);
        assertEquals("2025-1-1", date.getText().toString());

        day.set(2025, Calendar.MAY, 1);
        pickInCalendar(day);
        run.click(R.id.sport_left_iv);
        // From May 1 the left arrow must land on the 30th, the last day of April.
        assertEquals("2025-4-30", date.getText().toString());
        run.click(R.id.sport_right_iv);
        assertEquals("2025-5-1", date.getText().toString());

        run.click(R.id.sport_date_iv);                                            // a month paged to, no day touched
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        LyCalendar calendar = popup.findViewById(R.id.popupwindow_calendar);
        // The month shown after paging one back. Confirming without touching a day must pick day 1
        // of it.
        String month = calendar.getCalendarYear() + "-" + calendar.getCalendarMonth() + "-";
        popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
        assertEquals(month + "1", date.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in with the band holding yesterday's record, opens the Sport tab and waits until the day is stored. */
    private void syncYesterday(int steps, int perMinute, int from, int to) throws Exception {
        band.addHistory(BandStandIn.dayRecord(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH), steps, 5600, 95, 320, 72, perMinute, from, to));
        menu = run.signInWithBand("13800000033", "secret1", band);
        sportTab();
        AppRun.waitFor("yesterday stored", () -> HistoryDataManager.getInstance(menu).getHistoryDataByDate2(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)) != null);
        // Also waits for notifications to be allowed again, so the test goes on only after the
        // whole sync chain is over.
        AppRun.waitFor("the sync over", () -> !SynchronizeManager.isSyncing && NotificationAccessService.CAN_SEND_MESSAGE);
    }

    /** The date icon's calendar: pages back to the day's month, touches the day and confirms. */
    private void pickInCalendar(Calendar day) {
        run.click(R.id.sport_date_iv);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LyCalendar calendar = popup.findViewById(R.id.popupwindow_calendar);
        // Months are compared as year*12 + month, with the calendar's month 1-based. Example: the
        // calendar showing 2025-5 with a target of January 2025 gives 24305 > 24301, so four
        // presses.
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth()
                > day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1) {
            popup.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        }
        // A 700x700 layout gives 100-pixel cells: 7 columns, and 7 rows counting the title row.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the weekday of the 1st (Sunday is 1, so -1 makes it 0) plus the day -
        // 1. Example: 2025-01-01 is a Wednesday (4), so cell 3 is at x = 350 and y = 150.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = 50 + 100 * (cell % 7), y = 100 * (cell / 7 + 1) + 50;   // 7 columns, a title row and 6 rows
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        popup.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
        // Idling lets the confirmed date reach the Sport tab before the caller reads it.
        AppRun.idle();
    }

    /**
     * The same form as the head text, without zero padding: 2025-1-1.
     */
    private static String dateText(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object outer(Thread t) {
        try {
            // this$0 is the field holding an inner class's outer instance. Threads that lack it
            // give null and so never match a fragment.
            return field(t, "this$0");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tab 0 is the Sport tab. Idling runs the work the fragment starts on showing.
     */
    private void sportTab() {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        AppRun.idle();
    }

    private List<Schedule> todaysActivities() {
        // The activity blocks the app stored for today, looked up with a 1-based month.
        return HistoryDataManager.getInstance(menu).getActiveListByDate(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** 07 01 payload: start slot BE32, a skipped byte, one heart rate a 5 minutes. */
    static byte[] todayHeartRates(int startSlot, int... bpm) {
        // Bytes 0 to 3 hold the start slot, byte 4 stays 0, then one byte per reading. (100, 70,
        // 80) gives 00 00 00 64 00 46 50.
        byte[] b = new byte[5 + bpm.length];
        put(b, 0, 4, startSlot);
        for (int i = 0; i < bpm.length; i++) b[5 + i] = (byte) bpm[i];
        return b;
    }

    /** 07 03 payload: start minute BE32, then one BE32 motion value a minute. */
    static byte[] motion(int startMinute, int... values) {
        // Four bytes of start minute, then four per value: (0, 0, 5, 12, 1000) gives 20 bytes.
        byte[] b = new byte[4 + 4 * values.length];
        put(b, 0, 4, startMinute);
        for (int i = 0; i < values.length; i++) put(b, 4 + 4 * i, 4, values[i]);
        return b;
    }

    /** 07 02 payload: one activity block of version FF0003 without GPS, started today at hour:00, 10 samples. */
    static byte[] activity(int hour, int steps, int metres, int kcal) {
        Calendar c = Calendar.getInstance();
        // With 10 samples the data part is 46 bytes, so the block is 4 + 10 + 16 + 46 + 4 = 80
        // bytes. Bytes 12 to 29 and 63 to 75 stay 0.
        int samples = 10, data = 2 * samples + 26;
        byte[] b = new byte[4 + 10 + 16 + data + 4];
        // -1 writes FF FF FF FF, the block's opening bytes.
        put(b, 0, 4, -1);
        put(b, 4, 4, word(c, hour, 0));
        b[8] = 1;
        put(b, 9, 3, 0xFF0003);
        for (int i = 0; i < samples; i++) {
            // Each sample is two bytes, the per-sample steps and 90. For 1200 steps each sample
            // holds 120.
            b[30 + 2 * i] = (byte) (steps / samples);
            b[31 + 2 * i] = 90;
        }
        // The totals start right after the samples, at byte 50: 3 bytes each for steps, metres and
        // calories, then the end stamp at byte 59.
        int tail = 30 + 2 * samples;
        put(b, tail, 3, steps);
        put(b, tail + 3, 3, metres);
        put(b, tail + 6, 3, kcal);
        // The block ends 20 minutes after it starts.
        put(b, tail + 9, 4, word(c, hour, 20));
        put(b, b.length - 4, 4, 0xFFFFFFFE);
        return b;
    }

    static int word(Calendar c, int hour, int minute) {
        // The year offset from 2016 goes in 4 bits at bit 26, then the month at 22, the day at 17,
        // the hour at 12 and the minute at 6. The minus binds before the &, so 2025 gives 9.
        return (c.get(Calendar.YEAR) - 2016 & 0xF) << 26 | (c.get(Calendar.MONTH) + 1) << 22
                | c.get(Calendar.DAY_OF_MONTH) << 17 | hour << 12 | minute << 6;
    }

    static void put(byte[] b, int at, int n, int v) {
        // Writes the low n bytes of v, most significant first, and drops any higher bytes. put(b,
        // 9, 3, 0xFF0003) writes FF 00 03.
        for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> 8 * (n - 1 - i));
    }
}
