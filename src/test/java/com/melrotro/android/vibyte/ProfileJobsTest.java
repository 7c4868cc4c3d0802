package com.melrotro.android.vibyte;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.sport.FAM180HelpActivity;
import com.melrotro.android.vibyte.ui.user.HrAreaActivity;
import com.melrotro.android.vibyte.ui.user.TargetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The User tab with the band connected: the sport goal and the heart-rate zone. */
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
        assertArrayEquals(new byte[]{0, 0, 0x2E, (byte) 0xE0}, band.setting(4, 3));
        assertEquals(12000, UserConfig.getInstance(target).getSportTarget());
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
        AppRun.waitFor("the band's answer", () -> waiting.getVisibility() == View.GONE);
        assertArrayEquals(new byte[]{(byte) 160, 120}, band.setting(5, 1));
        assertEquals(160, UserConfig.getInstance(zone).getHrMax());
        assertEquals(120, UserConfig.getInstance(zone).getHrMin());
        assertEquals("160", ((TextView) zone.findViewById(R.id.hrarea_up_tx)).getText().toString());

        boolean measuring = UserConfig.getInstance(zone).isMeasureEnabled();
        run.click(R.id.hrarea_switch);
        AppRun.waitFor("the band's answer", () -> waiting.getVisibility() == View.GONE
                && band.setting(5, 3) != null && band.setting(5, 3)[0] == (measuring ? 0 : 1));
        AppRun.waitFor("stored", () -> UserConfig.getInstance(zone).isMeasureEnabled() != measuring);
        assertEquals(!measuring, ((Switch) zone.findViewById(R.id.hrarea_switch)).isChecked());

        band.refuseSettings(true);
        run.click(R.id.hrarea_switch);
        Thread.sleep(300);
        AppRun.waitFor("the band's refusal", () -> waiting.getVisibility() == View.GONE);
        assertEquals("kept as it was", !measuring, UserConfig.getInstance(zone).isMeasureEnabled());
        assertEquals(!measuring, ((Switch) zone.findViewById(R.id.hrarea_switch)).isChecked());

        run.click(R.id.fm180_help_image);
        assertTrue(run.follow() instanceof FAM180HelpActivity);
    }
}
