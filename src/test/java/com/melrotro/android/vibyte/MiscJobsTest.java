package com.melrotro.android.vibyte;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleTestCommandManager;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.theme.ThemeActivity;
import com.melrotro.android.vibyte.theme.ThemeService;
import com.melrotro.android.vibyte.ui.test.DebugActivity;
import com.melrotro.android.vibyte.ui.test.DeviceTestActivity;
import com.melrotro.android.vibyte.ui.test.StepnActivity;
import com.melrotro.android.vibyte.ui.test.TestActivity;
import com.melrotro.android.vibyte.util.FileHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Themes, the test and debug screens, weather and the six-axis export, from the program's start with the band. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    static final String TESTER = "10000000001";       // a test number: the Device tab shows the test row
    /**
     * Folder the test screen's save buttons and the debug log write into. deleteDumps empties it
     * but keeps clearLog.txt, which the day-file filter also skips.
     */
    static final File DUMPS = new File("/sdcard/_vibyte_VIBYTE-01");
    private AppRun run;
    private BandStandIn band;
    /**
     * The signed-in main screen. Every test sets it before the helpers switch its TabHost.
     */
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        // A new run and band are made for each test, so no screen or band state carries over.
        // tearDown removes the band before stopping the run.
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void builtInThemeIsUploadedAndRemembered() throws Exception {
        menu = run.signInWithBand("13800000041", "secret1", band);
        openThemes();

        // Picking the third built-in theme must show the progress layout before any upload starts.
        run.click(R.id.theme_iv_3);
        assertEquals(View.VISIBLE, run.current.findViewById(R.id.theme_progress_layout).getVisibility());
        // Start only asks for ThemeService. runService then creates and starts it, because
        // Robolectric records the request without running the service.
        run.click(R.id.theme_start_tv);
        runService(ThemeService.class);

        // The expected bytes come through the same FileHandler the app uses, reading the theme 3
        // file with arguments 2048, 0 and true.
        byte[] theme = FileHandler.getInstance().readSegment("ivbyte_theme3_file.bin", 2048, 0, true);
        AppRun.waitFor("the theme on the band", () -> band.downloads().size() == 1);
        assertDownload(0x0B, theme, band.downloads().get(0));
        TextView start = run.current.findViewById(R.id.theme_start_tv);
        // The start button's text changes when the upload ends, so polling it waits for the
        // service's background work to finish.
        AppRun.waitFor("the upload ended", () -> "设置成功".equals(start.getText().toString()));
        assertEquals(100, ((ProgressBar) run.current.findViewById(R.id.theme_progressbar)).getProgress());
        assertEquals(View.GONE, run.current.findViewById(R.id.theme_progress_layout).getVisibility());
        // The static fields hold the outcome: no upload running, index 3 remembered, and isAsset
        // set for a built-in theme.
        assertFalse(ThemeActivity.isSetting);
        assertEquals(3, ThemeActivity.checkedIndex);
        assertTrue(ThemeActivity.isAsset);
    }

    @Test
    public void pickedThemeFileIsUploaded() throws Exception {
        // The nanoTime suffix gives each run its own folder, so the file list cannot match a
        // folder left from an earlier run.
        File folder = new File("/storage/emulated/0/themes-" + System.nanoTime());
        folder.mkdirs();
        byte[] theme = new byte[1000];
        // Each byte is i*7 cut to a byte. For example, i=40 gives 280, which is stored as 24, so a
        // shifted or shortened upload fails the comparison.
        for (int i = 0; i < theme.length; i++) theme[i] = (byte) (i * 7);
        File bin = new File(folder, "face.bin");
        Files.write(bin.toPath(), theme);
        try {
            menu = run.signInWithBand("13800000042", "secret1", band);
            openThemes();
            run.click(R.id.theme_tab_customize);
            run.click(R.id.customize_scan_bt);

            // The scan button opens a file dialog. The folder is tapped first to enter it, then
            // the file, which must close the dialog and set themeFilePath.
            ListView files = pickList();
            tapNamed(files, folder.getName());
            tapNamed(files, "face.bin");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(bin.getPath(), ThemeActivity.themeFilePath);
            run.click(R.id.theme_start_tv);
            runService(ThemeService.class);

            AppRun.waitFor("the theme on the band", () -> band.downloads().size() == 1);
            // After the type byte, the download must equal the whole 1000-byte file.
            assertDownload(0x0B, theme, band.downloads().get(0));
            TextView start = run.current.findViewById(R.id.theme_start_tv);
            AppRun.waitFor("the upload ended", () -> "设置成功".equals(start.getText().toString()));
            // Unlike the built-in case, isAsset stays false for a picked file.
            assertFalse(ThemeActivity.isAsset);
            assertFalse(ThemeActivity.isSetting);
        } finally {
            // The file is deleted before the folder because File.delete does nothing on a
            // non-empty directory. The finally block runs even when an assertion fails.
            bin.delete();
            folder.delete();
        }
    }

    @Test
    public void testScreenReadsTheBandAndDumpsTodayAndHistory() throws Exception {
        // Yesterday comes from the current clock, so the record always falls on the previous day.
        // Calendar.MONTH is zero-based, hence the +1.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        band.addHistory(BandStandIn.dayRecord(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH), 8000, 5600, 95, 320, 72, 6, 480, 1320));
        // Three heart rates for today. The dump lines below pair them with 0:0, 0:5 and 0:10.
        band.setToday(1, SyncJobsTest.todayHeartRates(0, 70, 80, 90));
        menu = run.signInWithBand(TESTER, "secret1", band);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(0);      // the Sport tab syncs
        // Both syncs must finish before the test screen opens, because the dump buttons write what
        // the local databases hold.
        AppRun.waitFor("yesterday synced", () -> HistoryDataManager.getInstance(menu).getAllHistory().size() == 1);
        AppRun.waitFor("today's heart rate synced", () -> TodayDataManager.getInstance(menu).loadHrs()[2] == 90);
        openTestScreen();

        // Each pair is a button and the second value passed to band.count for its 0x12 frame. For
        // example, the config button must raise band.count(0x12, 1) by one.
        int[][] reads = {{R.id.test_get_userinfo, 3}, {R.id.test_get_alarm, 2}, {R.id.test_get_config, 1},
                {R.id.test_get_sadentary, 7}, {R.id.test_get_turn_wrist, 8}, {R.id.test_get_auto_record_active, 9}};
        for (int[] read : reads) {
            // Counting before each click makes the wait exact even if the same read already
            // happened during sign-in.
            int before = band.count(0x12, read[1]);
            run.click(read[0]);
            AppRun.waitFor("read 12 " + read[1], () -> band.count(0x12, read[1]) == before + 1);
        }

        // Old dumps are cleared so the day-file filter below can only find the file this click
        // writes.
        deleteDumps();
        run.click(R.id.test_save_todayhrdata);
        List<String> hr = Files.readAllLines(new File(DUMPS, "todayHr.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("0:0-70", "0:5-80", "0:10-90"), hr.subList(0, 3));
        run.click(R.id.test_save_historysleepdata);
        // Day files are the .txt files that are neither today's dumps nor clearLog.txt. Exactly
        // one must exist, for yesterday's record.
        File[] days = DUMPS.listFiles((d, n) -> !n.startsWith("today") && n.endsWith(".txt") && !n.equals("clearLog.txt"));
        assertEquals(1, days.length);
        List<String> minutes = Files.readAllLines(days[0].toPath(), StandardCharsets.UTF_8);
        assertEquals("6", minutes.get(480));
        assertEquals("0", minutes.get(1320));
        // Cleared again so later tests and runs start without these files.
        deleteDumps();
    }

    @Test
    public void deviceTestScreenDrivesTheBandAndSendsTheForecast() throws Exception {
        menu = run.signInWithBand(TESTER, "secret1", band);
        openTestScreen();
        run.click(R.id.test_device);
        // follow returns the screen the click started. The test-command flag must be on once
        // DeviceTestActivity opens.
        assertTrue(run.follow() instanceof DeviceTestActivity);
        assertTrue(BleTestCommandManager.testEnabled);

        run.click(R.id.test_device_page_sport);
        run.click(R.id.test_device_set_step);
        run.click(R.id.test_device_touch_click);
        // frames(0x13) keeps the 0x13 frames in the order the band got them, so each one can be
        // matched to its button.
        AppRun.waitFor("three test frames", () -> band.count(0x13, 0) == 3);
        List<byte[]> test = frames(0x13);
        assertArrayEquals(new byte[]{3, 2}, Arrays.copyOfRange(test.get(0), 5, 7));     // page: sport
        assertArrayEquals(new byte[]{1, 1}, Arrays.copyOfRange(test.get(1), 5, 7));     // value: steps
        assertArrayEquals(new byte[]{2, 3}, Arrays.copyOfRange(test.get(2), 5, 7));     // touch: click

        run.click(R.id.test_device_set_message);
        // Either second byte, 0xFF or 0, counts as the message having been sent.
        AppRun.waitFor("the message shown", () -> band.count(0x02, 0xFF) + band.count(0x02, 0) > 0);
        run.click(R.id.test_device_set_alarm);
        // setting returns null until the band has stored a value under that pair, so a non-null
        // value means the alarm arrived.
        AppRun.waitFor("the alarm set", () -> band.setting(0x04, 0x01) != null);

        run.click(R.id.test_device_set_weather);
        AppRun.waitFor("the forecast on the band", () -> band.setting(0x14, 0) != null);
        byte[] forecast = band.setting(0x14, 0);
        // Only the shape of the forecast is fixed: 13 bytes, each from -1 to 3.
        assertEquals(13, forecast.length);
        for (byte value : forecast) assertTrue(value >= -1 && value <= 3);
    }

    @Test
    public void stepCadenceScreenShowsTheBandsLiveSteps() throws Exception {
        menu = run.signInWithBand(TESTER, "secret1", band);
        openTestScreen();
        // The band starts walking before the screen opens, so the step count below must reach at
        // least 100.
        band.walk(100);
        run.click(R.id.test_look_stepn);
        StepnActivity screen = (StepnActivity) run.follow();
        TextView steps = screen.findViewById(R.id.test_stepn_step), cadence = screen.findViewById(R.id.test_stepn_stepn);
        // The cadence label stays "0" until enough readings have arrived. The wait ends at its
        // first other value.
        AppRun.waitFor("a cadence from 10 readings", () -> !"0".equals(cadence.getText().toString()));
        assertTrue(Integer.parseInt(steps.getText().toString()) >= 100);
        int spm = Integer.parseInt(cadence.getText().toString());
        // One step a second would be 60 per minute. The range 30 to 120 allows for timing slack.
        assertTrue("the band counts one step a second: " + spm, spm >= 30 && spm <= 120);
        // Drawing the curve view into an off-screen 480x300 bitmap runs its drawing code on the
        // collected data. The test only checks that this does not throw.
        screen.findViewById(R.id.test_stepn_curview).draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(band.count(0x06, 0xFF) >= 10);
    }

    @Test
    public void debugScreenSwitchesTheBandsDebugOutputAndLogsIt() throws Exception {
        menu = run.signInWithBand(TESTER, "secret1", band);
        openTestScreen();
        // The old log is deleted so the contains check below cannot pass on text from an earlier
        // run.
        new File(DUMPS, "debugLog.txt").delete();
        run.click(R.id.test_open_debug);
        // Robolectric only records the start, so the test builds DebugActivity from the recorded
        // intent and runs it through setup.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DebugActivity> debug = Robolectric.buildActivity(DebugActivity.class, open).setup();
        // The null check comes first because setting returns null before the band has any value. A
        // first byte of 1 means the output was switched on.
        AppRun.waitFor("debug output on", () -> band.setting(0x09, 0x01) != null && band.setting(0x09, 0x01)[0] == 1);

        band.debugOutput("hr=72 acc=3");
        TextView text = debug.get().findViewById(R.id.debug_textview);
        AppRun.waitFor("the text shown", () -> text.getText().toString().contains("hr=72 acc=3"));
        // The same text must also be appended to debugLog.txt in the dumps folder.
        String log = new String(Files.readAllBytes(new File(DUMPS, "debugLog.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("hr=72 acc=3"));

        // Closing the screen through pause, stop and destroy must switch the band's output back to
        // 0.
        debug.pause().stop().destroy();
        AppRun.waitFor("debug output off", () -> band.setting(0x09, 0x01)[0] == 0);
    }

    @Test
    public void sixAxisRecordingIsExportedToExcel() throws Exception {
        menu = run.signInWithBand(TESTER, "secret1", band);
        TestActivity test = openTestScreen();
        run.click(R.id.test_6zhou);
        // AppRun.confirm answers the dialog the button opens.
        AppRun.confirm();
        AppRun.waitFor("recording on", () -> band.setting(0x09, 0x07) != null && band.setting(0x09, 0x07)[0] == 1);
        // While recording, the button shows its stop text.
        assertEquals("停止记录(6轴)", ((TextView) test.findViewById(R.id.test_6zhou)).getText().toString());

        File dir = new File("/sdcard/vibyte");
        File[] before = dir.listFiles((d, n) -> n.startsWith("excel_6zhou_"));
        // Existing exports are counted so the wait needs a new one. listFiles returns null when
        // the folder does not exist, which counts as 0.
        int known = before == null ? 0 : before.length;
        // Two records of eight floats each. The sheet must hold them as rows 1 and 2 under a
        // header row.
        band.setToday(2, BandStandIn.sixAxisRecord(new float[]{12, -340, 1020, 5, 6, -7, 1.5f, -20.25f},
                new float[]{13, -338, 1019, 4, 6, -8, 1.75f, -20.5f}));
        run.click(R.id.test_get_todayactive);
        Workbook[] read = new Workbook[1];
        File[] xls = new File[1];
        AppRun.waitFor("the sheet written", () -> {
            File[] files = dir.listFiles((d, n) -> n.startsWith("excel_6zhou_"));
            if (files == null || files.length <= known) return false;
            // The newest file by lastModified is taken. A failed jxl read means the file is still
            // being written, so the poll tries again.
            xls[0] = Arrays.stream(files).max((a, b) -> Long.compare(a.lastModified(), b.lastModified())).get();
            try {
                read[0] = Workbook.getWorkbook(xls[0]);
                return true;
            } catch (Exception stillWriting) {
                return false;
            }
        });
        Workbook book = read[0];
        Sheet sheet = book.getSheet("6轴数据");
        // Three rows: a header whose first cell is acc1, and the two data rows.
        assertEquals(3, sheet.getRows());
        assertEquals("acc1", sheet.getCell(0, 0).getContents());
        // Cells compare as jxl content strings, so 1.5f reads as 1.5 and a whole number such as 12
        // has no decimal point.
        assertEquals(Arrays.asList("12", "-340", "1020", "5", "6", "-7", "1.5", "-20.25"), row(sheet, 1));
        assertEquals(Arrays.asList("13", "-338", "1019", "4", "6", "-8", "1.75", "-20.5"), row(sheet, 2));
        // The workbook is closed before the file is deleted.
        book.close();
        xls[0].delete();

        run.click(R.id.test_6zhou);
        AppRun.confirm();
        // Clicking again and confirming must switch recording back to 0 and clear isStart6Zhou.
        AppRun.waitFor("recording off", () -> band.setting(0x09, 0x07)[0] == 0);
        assertFalse(TestActivity.isStart6Zhou);
    }

    // ---------------------------------------------------------------- helpers

    private void openThemes() throws Exception {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // idle lets the switch to tab 3 settle before the theme entry's visibility is checked.
        AppRun.idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.device_theme_set).getVisibility());
        run.click(R.id.device_theme_set);
        assertTrue(run.follow() instanceof ThemeActivity);
    }

    private TestActivity openTestScreen() throws Exception {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.idle();
        // run.current is pointed back at menu before the click, so device_test is looked up on the
        // main screen.
        run.current = menu;
        assertEquals(View.VISIBLE, menu.findViewById(R.id.device_test).getVisibility());
        run.click(R.id.device_test);
        return (TestActivity) run.follow();
    }

    /** The system creates and starts the service the screen asked for (Robolectric only records the start). */
    private static void runService(Class<? extends Service> cls) throws Exception {
        Intent[] found = new Intent[1];
        AppRun.waitFor(cls.getSimpleName() + " started", () -> {
            // Each poll drains every recorded service start and keeps the last one for cls. Starts
            // of other services are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // create and then startCommand with flags 0 and startId 1 run the service as the system
        // would, and idle lets its posted work run.
        Robolectric.buildService(cls, found[0]).create().startCommand(0, 1);
        AppRun.idle();
    }

    private static ListView pickList() {
        // The file picker is the latest dialog, and its ListView is found by searching its view
        // tree.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return find(root, ListView.class);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first match in child order, or null when no view has
        // the type.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void tapNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter so its name can be read without layout. The
            // click then uses the row's position.
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) item.findViewById(R.id.filedialogitem_name)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                AppRun.idle();
                return;
            }
        }
        // Fails here when no row has the name, so a missing file or folder shows up at this point.
        throw new AssertionError("no " + name + " in the file list");
    }

    private static void assertDownload(int type, byte[] file, byte[] kept) {
        // kept[0] must be the type byte, and every byte after it must equal the file exactly.
        assertEquals(type, kept[0]);
        assertArrayEquals(file, Arrays.copyOfRange(kept, 1, kept.length));
    }

    private List<byte[]> frames(int cmd) {
        List<byte[]> all = band.received();
        // Byte 2 is masked to 0-255 before it is compared with cmd.
        all.removeIf(f -> (f[2] & 0xFF) != cmd);
        return all;
    }

    private static List<String> row(Sheet sheet, int r) {
        String[] cells = new String[8];
        // Only the first eight columns of the row are read.
        for (int c = 0; c < 8; c++) cells[c] = sheet.getCell(c, r).getContents();
        return Arrays.asList(cells);
    }

    private static void deleteDumps() {
        // clearLog.txt is kept. A missing folder gives null, and then nothing is deleted.
        File[] files = DUMPS.listFiles((d, n) -> !n.equals("clearLog.txt"));
        if (files != null) for (File f : files) f.delete();
    }
}
