/*
 * Drives the User tab with the band connected and checks each change in three places: what the
 * band received, what UserConfig or UserManager stored, and what the screens show. Where a change
 * is uploaded, the run's server files are read as well. setUp signs in with the band and opens tab
 * 2 before each test. Screens are opened with run.click and run.follow, and results and returns
 * are passed back by hand through receiveResult and back(). The avatar test answers the camera and
 * crop requests itself, writing PNG files where their intents ask.
 */
package com.melrotro.android.vibyte;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.view.View;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.camara_gallary.CircleImageView;
import com.melrotro.android.vibyte.ui.sport.FAM180HelpActivity;
import com.melrotro.android.vibyte.ui.user.ChangeDataActivity;
import com.melrotro.android.vibyte.ui.user.HrAreaActivity;
import com.melrotro.android.vibyte.ui.user.TargetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The User tab with the band connected: the sport goal, the heart-rate zone, the profile and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private AppRun run;
    private BandStandIn band;
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        menu = run.signInWithBand("13800000031", "secret1", band);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppRun.idle();
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void sportGoalTheBandAcknowledgesIsStoredAndShown() throws Exception {
        run.click(R.id.user_target);
        TargetActivity target = (TargetActivity) run.follow();
        run.type(R.id.target_edit, "12000");
        run.click(R.id.target_save);
        AppRun.waitFor("the band's answer", target::isFinishing);
        // 12000 is 0x2EE0, which goes to the band as four big-endian bytes: 00 00 2E E0.
        assertArrayEquals(new byte[]{0, 0, 0x2E, (byte) 0xE0}, band.setting(4, 3));
        assertEquals(12000, UserConfig.getInstance(target).getSportTarget());
        // Hands the goal screen's result code and data to the menu's onActivityResult, so the menu
        // refreshes the goal it shows.
        shadowOf(menu).receiveResult(target.getIntent(), shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        AppRun.idle();
        assertEquals("12000步", ((TextView) menu.findViewById(R.id.user_sporttarget)).getText().toString());
    }

    @Test
    public void heartRateZoneGoesUpperFirstAndIsStoredOnTheBandsAnswer() throws Exception {
        run.click(R.id.user_hrarea);
        HrAreaActivity zone = (HrAreaActivity) run.follow();
        View waiting = zone.findViewById(R.id.fresh_progress_rlayout);
        run.click(R.id.hr_area_bt_area);                                      // 编辑
        run.type(R.id.hrarea_up_et, "160");
        run.type(R.id.hrarea_down_ex, "120");
        run.click(R.id.hr_area_bt_area);                                      // 保存
        // The progress view hides once the band has answered; the checks below expect the zone
        // stored by then.
        AppRun.waitFor("the band's answer", () -> waiting.getVisibility() == View.GONE);
        // The upper limit comes first, then the lower. 160 does not fit a signed byte, so it is
        // sent as the byte 0xA0.
        assertArrayEquals(new byte[]{(byte) 160, 120}, band.setting(5, 1));
        assertEquals(160, UserConfig.getInstance(zone).getHrMax());
        assertEquals(120, UserConfig.getInstance(zone).getHrMin());
        assertEquals("160", ((TextView) zone.findViewById(R.id.hrarea_up_tx)).getText().toString());

        // Read first because the switch flips whatever state the stored config starts with. The
        // band's byte below is 1 when measuring turns on and 0 when it turns off.
        boolean measuring = UserConfig.getInstance(zone).isMeasureEnabled();
        run.click(R.id.hrarea_switch);
        AppRun.waitFor("the band's answer", () -> waiting.getVisibility() == View.GONE
                && band.setting(5, 3) != null && band.setting(5, 3)[0] == (measuring ? 0 : 1));
        // The stored flag is awaited on its own rather than asserted at once, allowing the store
        // to follow the band's answer.
        AppRun.waitFor("stored", () -> UserConfig.getInstance(zone).isMeasureEnabled() != measuring);
        assertEquals(!measuring, ((Switch) zone.findViewById(R.id.hrarea_switch)).isChecked());

        // From here the band refuses settings, so the next flip must leave both the stored value
        // and the switch as the previous flip left them.
        band.refuseSettings(true);
        run.click(R.id.hrarea_switch);
        // The progress view is already hidden after the previous answer. The pause lets the
        // refused request run first, since otherwise the wait could pass at once.
        Thread.sleep(300);
        AppRun.waitFor("the band's refusal", () -> waiting.getVisibility() == View.GONE);
        assertEquals("kept as it was", !measuring, UserConfig.getInstance(zone).isMeasureEnabled());
        assertEquals(!measuring, ((Switch) zone.findViewById(R.id.hrarea_switch)).isChecked());

        run.click(R.id.fm180_help_image);
        assertTrue(run.follow() instanceof FAM180HelpActivity);
    }

    @Test
    public void profileEditedIsSavedOnTheServerSentToTheBandAndShown() throws Exception {
        // The weight before editing. The wheel below moves it up by two items, so it is expected
        // as weight + 2.
        int weight = UserManager.getInstance(menu).loadUserInfo().getWeight();
        run.click(R.id.user_changedata);
        ChangeDataActivity change = (ChangeDataActivity) run.follow();
        run.click(R.id.user_data_layout_nick);
        run.type(R.id.data_nick_text, "Runner");
        run.click(R.id.data_nick_ok);
        run.click(R.id.user_data_layout_sex);
        run.click(R.id.data_sex_female);
        run.click(R.id.user_data_layout_weight);
        SettingsJobsTest.wheel(change.findViewById(R.id.user_birth_picker_weight), 2);
        run.click(R.id.data_weight_ok);
        run.click(R.id.head_right_text);                                        // 保存
        AppRun.waitFor("the band's answer", change::isFinishing);

        UserInfo user = UserManager.getInstance(change).loadUserInfo();
        // The band's profile setting carries sex, age, height and weight as one byte each; the
        // female choice is sent as 2.
        assertArrayEquals("sex, age, cm, kg", new byte[]{2, (byte) user.getAge(), (byte) user.getHeight(), (byte) (weight + 2)},
                band.setting(4, 2));
        assertEquals("Runner", user.getNick());
        assertEquals(weight + 2, user.getWeight());
        // (?s) lets .* cross line ends, so the fields may sit on any lines of the server's profile
        // file but must come in this order.
        assertTrue(serverFile("profiles.txt").matches("(?s).*userId=sjjl_13800000031&.*name=Runner&.*sex=2&.*weight="
                + (weight + 2) + ".*"));
        // Brings the menu back to the front, so its restart and resume show the saved nickname and
        // sex.
        back(change);
        assertEquals("Runner", ((TextView) menu.findViewById(R.id.user_nick)).getText().toString());
        assertEquals("女", ((TextView) menu.findViewById(R.id.user_sex_text)).getText().toString());
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShownRoundOnTheNextStartToo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);    // the phone's storage
        run.click(R.id.user_head_iv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);      // 拍照
        AppRun.idle();
        Intent camera = systemScreen(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera's answer is a 400 × 300 PNG written to the URI the request named in
        // EXTRA_OUTPUT. The result then comes back with no data Intent.
        try (OutputStream out = menu.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.idle();
        Intent crop = systemScreen("com.android.camera.action.CROP");           // the system's crop, into the app's file
        // The crop's answer is a 250 × 250 PNG written at the file path carried in the crop
        // request's "output" extra.
        ImageIO.write(new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB), "png",
                new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(menu).receiveResult(crop, Activity.RESULT_OK, new Intent());

        UserManager user = UserManager.getInstance(menu);
        // Polled until the stored head name is non-empty; the next lines expect that name among
        // the server's avatars and in profiles.txt.
        AppRun.waitFor("uploaded and kept as the head", () -> !user.loadUserInfo().getHead().isEmpty());
        String name = user.loadUserInfo().getHead();
        assertTrue(new File(run.serverData, "avatars/" + name).isFile());
        assertTrue(serverFile("profiles.txt").contains("headImageName=" + name));
        CircleImageView head = menu.findViewById(R.id.user_head_iv);
        // 250 is the cropped file's width, showing the view got the cropped picture and not the
        // 400-wide photo.
        AppRun.waitFor("the cropped picture shown", () -> width(head) == 250);

        // another start, the picture no longer on the phone: the image loader fetches it from the server
        new File(menu.getFilesDir(), name).delete();
        // A fresh launch of the menu. With the local copy deleted, the picture has to come from
        // the server.
        Activity again = run.launch();
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppRun.idle();
        CircleImageView loaded = again.findViewById(R.id.user_head_iv);
        // 125 is half the 250-pixel upload, the size the loader decodes to for this view.
        AppRun.waitFor("the image loader's picture, sampled to the view", () -> width(loaded) == 125);
    }

    // ---------------------------------------------------------------- helpers

    private static int width(ImageView v) {
        // Returns -1 when there is no picture or it is not a bitmap, so waits on a width keep
        // polling instead of failing.
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** The phone's own screen the menu asked for with the action, answered by the test. */
    private Intent systemScreen(String action) {
        ShadowActivity.IntentForResult next;
        // Each call removes the next request from the queue. Requests before the match are
        // dropped, and a later call sees only what came after.
        while ((next = shadowOf(menu).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        // The server's errors.txt is added to the message to show why no such request was made.
        throw new AssertionError("no " + action + " asked for " + serverFile("errors.txt"));
    }

    private String serverFile(String name) {
        // Any failure, a missing file included, gives an empty string, so callers' checks fail as
        // assertions instead of throwing.
        try {
            return new String(Files.readAllBytes(new File(run.serverData, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** A finished screen goes and the menu under it comes back to the front, as Android does. */
    private void back(Activity from) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // The order follows a real return: the menu pauses and stops while the finished screen is
        // on top, that screen stops and is destroyed, then the menu restarts, starts and resumes.
        in.callActivityOnPause(menu);
        in.callActivityOnStop(menu);
        in.callActivityOnStop(from);
        in.callActivityOnDestroy(from);
        in.callActivityOnRestart(menu);
        in.callActivityOnStart(menu);
        in.callActivityOnResume(menu);
        // Later clicks and follows start from the menu again.
        run.current = menu;
        AppRun.idle();
    }
}
