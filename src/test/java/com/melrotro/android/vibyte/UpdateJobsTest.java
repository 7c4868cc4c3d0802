/*
 * Drives the app's update jobs end to end under Robolectric: each test writes release files into
 * the AppRun server folder or a local file path, signs in with a BandStandIn in range, walks to
 * the update or test screen, and checks what reaches the band, the DFU service intent or the
 * installer intent. setUp builds a fresh AppRun and band for every test, and tearDown removes the
 * band before stopping the run. Services a screen starts are only recorded, so runService creates
 * and starts them by hand. assertDownload then checks the single file the band took, whose first
 * byte is the transfer type.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.alp.AlpActivity;
import com.melrotro.android.vibyte.ui.alp.AlpService;
import com.melrotro.android.vibyte.ui.device.UpdateActivity;
import com.melrotro.android.vibyte.ui.test.TestActivity;
import com.melrotro.android.vibyte.ui.word.WordActivity;
import com.melrotro.android.vibyte.ui.word.WordService;
import com.melrotro.android.vibyte.update.apk.ApkActivity;
import com.melrotro.android.vibyte.update.d20.D20Activity;
import com.melrotro.android.vibyte.update.d20.D20Service;
import com.melrotro.android.vibyte.update.dfu.DfuService;
import com.melrotro.android.vibyte.update.dfu.DfuUpdateActivity;
import com.melrotro.android.vibyte.update.dfu.EnableActivity;
import com.melrotro.android.vibyte.util.PickerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update jobs from the program's start, signed in with the band connected: version checks, DFU, touch
 *  firmware, GPS assist (ALP) and font (word) files, and the app's own package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * ADDRESS comes back in the DFU service intent and in every dfuProgress broadcast, so these
     * constants tie the band to the DFU assertions.
     */
    static final String NAME = "VIBYTE-01", ADDRESS = "C0:11:22:33:44:55";
    static final String TESTER = "10000000001";               // a test phone: the Device tab shows the test screen
    private AppRun run;
    private BandStandIn band;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange(NAME, ADDRESS);
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void versionChecksOfferOnlyNewerVersionsAndATooOldMasterIsWarned() throws Exception {
        release("app", "4.0.1", "app_file", "vibyte-4.0.1.apk", new byte[10], "9.0.0.0");
        release("dfu", "5.6.7.9", "device_file", "master.zip", new byte[10], null);     // the band has 5.6.7.8
        // Equal to the band's touch version, so it is not newer: the touch button and the offered
        // version must stay GONE while the installed version is still shown.
        release("touch", "1.0.0.2", "firmware_file", "touch.bin", new byte[10], null);  // the band has 1.0.0.2
        Activity menu = run.signInWithBand("13800000021", "secret1", band);

        // A one-element array lets the lambda hand the found dialog out, because captured locals
        // must be effectively final.
        Dialog[] warning = new Dialog[1];
        // Scans every dialog shown so far for one still showing whose message view starts with the
        // warning text; waitFor repeats the scan until it is non-null.
        AppRun.waitFor("the app's warning", () -> (warning[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.message) != null
                        && text(d.findViewById(R.id.message)).startsWith("主控版本过低")).findFirst().orElse(null)) != null);
        warning[0].findViewById(R.id.positiveButton).performClick();     // 立即前往
        Activity update = run.follow();
        assertTrue(update instanceof UpdateActivity);

        AppRun.waitFor("the master update offered", () -> shown(update, R.id.update_master_button));
        assertEquals("5.6.7.9", text(update.findViewById(R.id.update_software_version)));
        AppRun.waitFor("the app update offered", () -> shown(update, R.id.update_app_version));
        assertEquals("4.0.1", text(update.findViewById(R.id.update_app_version)));
        AppRun.waitFor("the touch version compared",
                () -> update.findViewById(R.id.update_touch_button).getVisibility() == View.GONE);
        assertEquals("1.0.0.2", text(update.findViewById(R.id.touch_version_tv)));
        assertEquals(View.GONE, update.findViewById(R.id.update_touch_version).getVisibility());
    }

    @Test
    public void dfuDownloadsEnablesTheBandAndFollowsTheLibraryToTheEnd() throws Exception {
        // Seeded bytes, so the zip is the same in every run and can be compared with what lands on
        // disk.
        byte[] zip = bytes(3000);
        release("dfu", "5.6.7.9", "device_file", "master-5.6.7.9.zip", zip, null);
        UpdateActivity update = openUpdate(run.signInWithBand("13800000022", "secret1", band));
        AppRun.waitFor("the master update offered", () -> shown(update, R.id.update_master_button));

        run.click(R.id.update_master_button);
        run.waitForScreen(EnableActivity.class);                  // through CheckFileActivity, the file there
        // The downloaded zip must be byte-identical at the path that the DFU service intent later
        // names.
        assertArrayEquals(zip, Files.readAllBytes(new File(PickerData.getDfuFilePath()).toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // no DFU device yet: enable update mode
        DfuUpdateActivity dfu = (DfuUpdateActivity) run.waitForScreen(DfuUpdateActivity.class);

        // Drains every recorded service start and keeps the last one for DfuService; other
        // services started along the way are skipped.
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (DfuService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("Nordic's DFU service started", started);
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The expected name is VIBYTE_DFU, not NAME.
        assertEquals("VIBYTE_DFU", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertEquals(PickerData.getDfuFilePath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // The transfer needs a Nordic bootloader; the library's own progress broadcasts stand for it.
        for (int state : new int[]{DfuBaseService.PROGRESS_CONNECTING, DfuBaseService.PROGRESS_STARTING, 0, 50, 100,
                DfuBaseService.PROGRESS_VALIDATING, DfuBaseService.PROGRESS_DISCONNECTING}) {
            // Each state is sent and idled before the next, so the screen shows 100 percent after
            // the validating and disconnecting states as well.
            dfuProgress(state);
        }
        assertEquals(dfu.getString(R.string.dfu_uploading_percentage, 100), text(dfu.findViewById(R.id.dfu_progress_num_tv)));
        // Completion sets the done text at once, while the finish with UPDATE_OK only comes after
        // the 200 ms idle below.
        dfuProgress(DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("升级完成", text(dfu.findViewById(R.id.dfu_update_point_tv)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dfu.isFinishing());
        assertEquals(DfuUpdateActivity.UPDATE_OK, shadowOf(dfu).getResultCode());
    }

    @Test
    public void touchFirmwareFromTheServerGoesToTheBandInPackets() throws Exception {
        byte[] firmware = bytes(1000);
        release("touch", "1.0.0.3", "firmware_file", "touch-1.0.0.3.bin", firmware, null);
        UpdateActivity update = openUpdate(run.signInWithBand("13800000023", "secret1", band));
        AppRun.waitFor("the touch update offered", () -> shown(update, R.id.update_touch_button));
        assertEquals("1.0.0.3", text(update.findViewById(R.id.update_touch_version)));

        run.click(R.id.update_touch_button);
        Activity d20 = run.waitForScreen(D20Activity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the screen starts the upload
        runService(D20Service.class);

        finished(d20, R.id.d20_progress_tv, R.id.d20_point_tv, "升级完成");
        // Touch firmware arrives as transfer type 6 followed by the 1000 firmware bytes.
        assertDownload(6, firmware);
    }

    @Test
    public void alpFileGoesToTheBandInPackets() throws Exception {
        byte[] alp = bytes(900);
        // The ALP file is placed straight at its local path; no server release is involved, and
        // the screen is reached through the tester's test screen.
        Files.write(new File(PickerData.getAlpFilePath()).toPath(), alp);
        Activity alpScreen = openTest(R.id.test_alp_ublox, AlpActivity.class);

        run.click(R.id.alp_start_tv);
        runService(AlpService.class);

        finished(alpScreen, R.id.alp_progress_tv, R.id.alp_point_tv, "上传完成");
        // ALP uploads carry type 0x0A.
        assertDownload(0x0A, alp);
    }

    /** Packets split at 392 bytes; a refused packet goes again (up to three times) and the file arrives whole. */
    @Test
    public void wordFileGoesToTheBandAndARefusedPacketIsResent() throws Exception {
        byte[] font = bytes(1000);
        Files.write(new File(PickerData.getFlashUpdatePath()).toPath(), font);
        Activity word = openTest(R.id.test_alp_word, WordActivity.class);
        // Three refusals are still within the resends, so the upload must end as usual.
        band.refuse(3);

        run.click(R.id.word_update_tv);
        runService(WordService.class);

        finished(word, R.id.word_progress_tv, R.id.word_point_tv, "上传完成");
        // Font uploads carry type 0x0C; the whole 1000 bytes must arrive despite the resent
        // packet.
        assertDownload(0x0C, font);
    }

    @Test
    public void aPacketRefusedOnEveryResendShowsTheError() throws Exception {
        Files.write(new File(PickerData.getAlpFilePath()).toPath(), bytes(900));
        Activity alpScreen = openTest(R.id.test_alp_ublox, AlpActivity.class);
        // One refusal more than the word test: the packet is never accepted, so the upload stops
        // with the error text and the band keeps no download.
        band.refuse(4);

        run.click(R.id.alp_start_tv);
        runService(AlpService.class);

        TextView point = alpScreen.findViewById(R.id.alp_point_tv);
        AppRun.waitFor("the error shown", () -> "校验失败！请退出重试。".equals(point.getText().toString()));
        assertTrue(band.downloads().isEmpty());
    }

    @Test
    public void apkDownloadsFromTheServerAndGoesToTheInstaller() throws Exception {
        byte[] apk = bytes(100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage is there
        release("app", "4.0.1", "app_file", "vibyte-4.0.1.apk", apk, null);
        UpdateActivity update = openUpdate(run.signInWithBand("13800000024", "secret1", band));
        AppRun.waitFor("the app update offered", () -> shown(update, R.id.update_app_version));

        // The app row opens ApkActivity, whose button starts the download; the installer intent is
        // the next started activity.
        run.click(R.id.layout_check_app_update);
        Activity apkScreen = run.waitForScreen(ApkActivity.class);
        run.click(R.id.apk_update_tv);

        Intent[] install = new Intent[1];
        AppRun.waitFor("the installer opened", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("vibyte.fileprovider", install[0].getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Without the read grant the installer could not open the content URI.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/vibyte/vibyteRelease.apk", install[0].getData().getPath());   // <external>/vibyte/...
        assertArrayEquals(apk, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "vibyte/vibyteRelease.apk").toPath()));
        // The screen shows 100 and closes itself once it has handed the file to the installer.
        assertEquals("100", text(apkScreen.findViewById(R.id.apk_progress_tv)));
        assertTrue(apkScreen.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** What the server holds for fileType's release channel, and the file itself in its folder. */
    private void release(String type, String version, String dir, String file, byte[] data, String minMaster)
            throws Exception {
        File update = new File(run.serverData, "update");
        new File(update, dir).mkdirs();
        Files.write(new File(update, dir + "/" + file).toPath(), data);
        // min_master_version is written only when minMaster is non-null, so most releases carry no
        // master requirement.
        String props = "version=" + version + "\nfilename=" + file + "\nuptime=2020-01-01\nextral=notes\n"
                + (minMaster == null ? "" : "min_master_version=" + minMaster + "\n");
        Files.write(new File(update, type + "-release.properties").toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    /** Device tab → the update row. */
    private UpdateActivity openUpdate(Activity menu) throws Exception {
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        run.current = menu;
        run.click(R.id.device_update);
        return (UpdateActivity) run.waitForScreen(UpdateActivity.class);
    }

    /** Signs in with a test phone, Device tab → the test screen → the button that opens screen. */
    private Activity openTest(int button, Class<? extends Activity> screen) throws Exception {
        // TESTER's Device tab shows the test row; the assert makes sure sign-in ended on the menu.
        Activity menu = run.signInWithBand(TESTER, "secret1", band);
        assertTrue(menu instanceof MenuActivity);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        run.current = menu;
        run.click(R.id.device_test);
        run.waitForScreen(TestActivity.class);
        run.click(button);
        return run.waitForScreen(screen);
    }

    /** The system creates and starts the service the screen asked for (Robolectric only records the start). */
    private void runService(Class<? extends Service> cls) throws Exception {
        // Holds the matching intent out of the lambda; like the DFU test, it drains the whole
        // queue and keeps the last match.
        Intent[] found = new Intent[1];
        AppRun.waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // Builds the service with the recorded intent, then runs onCreate and onStartCommand
        // (flags 0, startId 1); the idle lets the work it posts run.
        Robolectric.buildService(cls, found[0]).create().startCommand(0, 1);
        AppRun.idle();
    }

    /**
     * Waits for the done text in the point view, then requires progress 100 and the screen
     * finishing.
     */
    private static void finished(Activity screen, int progress, int point, String done) throws Exception {
        TextView pointTv = screen.findViewById(point);
        AppRun.waitFor("the upload's end", () -> done.equals(pointTv.getText().toString()));
        assertEquals("100", text(screen.findViewById(progress)));
        assertTrue(screen.isFinishing());
    }

    /**
     * Exactly one download is allowed; byte 0 is read unsigned as the type and the rest must equal
     * data, so a 1000-byte font gives a 1001-byte record.
     */
    private void assertDownload(int type, byte[] data) {
        List<byte[]> got = band.downloads();
        assertEquals(1, got.size());
        assertEquals(type, got.get(0)[0] & 0xFF);
        assertArrayEquals(data, Arrays.copyOfRange(got.get(0), 1, got.get(0).length));
    }

    /** A progress broadcast as Nordic's DfuBaseService sends it, through the library's LocalBroadcastManager. */
    private static void dfuProgress(int state) {
        // EXTRA_DATA carries either a percentage (0 to 100) or one of the library's negative state
        // codes; parts 1 of 1 and unit speeds fill the other extras the broadcast holds.
        Intent p = new Intent(DfuBaseService.BROADCAST_PROGRESS);
        p.putExtra(DfuBaseService.EXTRA_DATA, state);
        p.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS);
        p.putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1);
        p.putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1);
        p.putExtra(DfuBaseService.EXTRA_SPEED_B_PER_MS, 1f);
        p.putExtra(DfuBaseService.EXTRA_AVG_SPEED_B_PER_MS, 1f);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(p);
        AppRun.idle();
    }

    /**
     * Random is seeded with n, so equal sizes give equal content in every run and across tests.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Casts to TextView, so it fails on a view of any other kind.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
