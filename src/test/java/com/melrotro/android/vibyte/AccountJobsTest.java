/*
 * Runs the account screens under Robolectric against a local server replacement that AppRun owns.
 * A fresh AppRun is built before each test and stopped after it. Tests set up server state by
 * writing its data files (serverHolds) and check results by reading them back (serverFile),
 * alongside toasts, started screens, prefs and the local database. Checks that depend on a server
 * reply use waitFor or waitForScreen rather than asserting at once, because replies arrive
 * asynchronously. drag moves LoopView wheels by exact item counts using the view's private row
 * height.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrotro.android.vibyte.database.DatabaseHelper2;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.login.FindResultActivity;
import com.melrotro.android.vibyte.ui.login.InputCodeActivity;
import com.melrotro.android.vibyte.ui.login.InputNewPasswordActivity;
import com.melrotro.android.vibyte.ui.login.InputPhoneActivity;
import com.melrotro.android.vibyte.ui.login.LoginActivity;
import com.melrotro.android.vibyte.ui.login.RegisterActivity;
import com.melrotro.android.vibyte.ui.user.InputDataActivity;
import com.melrotro.android.vibyte.util.Md5Util;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the launcher with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * An 11-digit number shared by all tests; serverHolds registers it, and the expected server
     * ids derive from it.
     */
    private static final String PHONE = "13800001111";
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new run, which tearDown stops.
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** An account the server already holds, as registered earlier (the server's own record format). */
    private void serverHolds(String phone, String password) throws Exception {
        // Uses the server's record format: the password as its MD5 hash, and a userid built as
        // sjjl_ plus the phone, like NetworkUtils.getUserId.
        String line = "mobile=" + phone + "&password=" + Md5Util.md5(password) + "&nick=n" + phone
                + "&userid=sjjl_" + phone + "\n";
        // CREATE plus APPEND adds a line without replacing records already in the file.
        Files.write(new File(run.serverData, "users.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private String serverFile(String name) throws Exception {
        File f = new File(run.serverData, name);
        // A missing file reads as empty, so contains() checks fail cleanly instead of throwing.
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** From the launcher past the first-start tutorial to the login screen. */
    private Activity toLogin() throws Exception {
        run.launch();
        // android.R.id.button1 is the platform id of a dialog's positive button.
        run.click(android.R.id.button1);
        return run.follow();
    }

    /** The text of the app's last toast (ToastUtil's custom views or a plain Toast). */
    private static String toast() {
        // Null before any toast has been shown.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        // The app's custom toast layouts are checked first; a toast without those views falls back
        // to the plain toast text.
        for (int id : new int[]{R.id.toast_error_text, R.id.toast_success_bg}) {
            TextView t = v == null ? null : (TextView) v.findViewById(id);
            if (t != null) {
                return t.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Waits because this toast follows an asynchronous server reply.
        AppRun.waitFor("toast " + text, () -> text.equals(toast()));
    }

    private static void assertNoScreenStarted() {
        // Null means no started-Activity intent is waiting in the Robolectric application's queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Drags a wheel by whole items, finger moving up (later items), slowly so that it doesn't fling. */
    private static void drag(LoopView wheel, int items) throws Exception {
        // The row height is private, so it is read by reflection to make the drag distance exactly
        // a whole number of items.
        Field f = LoopView.class.getDeclaredField("itemHeight");
        f.setAccessible(true);
        // A positive count moves the finger up (later items) and a negative one moves it down: -4
        // drags four items back.
        float y = 500, dy = items * f.getInt(wheel);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The second move repeats the same point 400 ms later, so the latest samples show almost
        // no motion and no fling starts when the finger lifts.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y - dy, 0));
        AppRun.idle();
    }

    /** Empty field and wrong password give the app's message and stay; the right password opens the menu. */
    @Test
    public void logIn() throws Exception {
        serverHolds(PHONE, "secret1");
        assertTrue(toLogin() instanceof LoginActivity);

        run.type(R.id.login_phone_et, PHONE);
        run.click(R.id.login_bt);
        // Asserted at once with no wait: the empty-password message comes without a server round
        // trip.
        assertEquals("密码不能为空！", toast());

        run.type(R.id.login_password_et, "wrong");
        run.click(R.id.login_bt);
        // A wrong password must show the server's refusal, start no screen and leave the app
        // logged out.
        waitForToast("登录失败:账号或密码错误！");
        assertNoScreenStarted();
        assertFalse(AccountPrefs.getInstance(run.current).isLoggedIn());

        run.type(R.id.login_password_et, "secret1");
        run.click(R.id.login_bt);
        run.waitForScreen(MenuActivity.class);
        assertTrue(AccountPrefs.getInstance(run.current).isLoggedIn());
        assertEquals(PHONE, AccountPrefs.getInstance(run.current).getPhone());
    }

    /** A wrong SMS code is refused; the right one registers; the chosen profile is kept locally and on the server. */
    @Test
    public void registerAndFirstProfile() throws Exception {
        toLogin();
        run.click(R.id.login_toregister_tv);
        assertTrue(run.follow() instanceof RegisterActivity);
        run.type(R.id.register_phone_tv, PHONE);
        // Taps the send button and returns the SMS code to use.
        String code = run.smsCode(R.id.register_sendcode_bt);
        run.type(R.id.register_username_tv, "Ann");
        run.type(R.id.register_password_tv, "secret1");
        // Picks a code guaranteed to differ from the real one.
        run.type(R.id.register_code_tv, code.equals("0000") ? "1111" : "0000");
        run.click(R.id.register_bt);
        assertEquals("验证码错误!", toast());
        assertNoScreenStarted();
        run.type(R.id.register_code_tv, code);                  // the code, but for another number
        run.type(R.id.register_phone_tv, "13900000000");
        // Clears the earlier identical toast, so the assertion below can only pass on a new
        // refusal.
        ShadowToast.reset();
        // The real code with another phone number must also be refused.
        run.click(R.id.register_bt);
        assertEquals("验证码错误!", toast());
        assertNoScreenStarted();

        // Both the correct number and the correct code are now in place, so registration goes
        // through.
        run.type(R.id.register_phone_tv, PHONE);
        run.click(R.id.register_bt);
        run.waitForScreen(InputDataActivity.class);

        run.click(R.id.user_data_layout_nick);
        run.type(R.id.data_nick_text, "Annie");
        run.click(R.id.data_nick_ok);
        run.click(R.id.user_data_layout_sex);
        run.click(R.id.data_sex_female);
        run.click(R.id.user_data_layout_birth);
        // Wheels are moved relative to where they start: year +2, height +3, weight -4 items.
        drag((LoopView) run.current.findViewById(R.id.user_birth_picker_year), 2);
        run.click(R.id.data_birth_ok);
        run.click(R.id.user_data_layout_hight);
        drag((LoopView) run.current.findViewById(R.id.user_birth_picker_high), 3);
        run.click(R.id.data_high_ok);
        run.click(R.id.user_data_layout_weight);
        drag((LoopView) run.current.findViewById(R.id.user_birth_picker_weight), -4);
        run.click(R.id.data_weight_ok);
        // Expected values assume the wheels start at the current year minus 25, 170cm and 60kg.
        // Each expected value is the option that many items away, with non-digits removed, for
        // example "170cm" becomes 170.
        int birth = Integer.parseInt(PickerData.getYearOptions()
                .get(PickerData.getYearOptions().indexOf(TimeUtils.getCurrentYear() - 25 + "年") + 2).replaceAll("\\D", ""));
        int height = Integer.parseInt(PickerData.getHeightOptions()
                .get(PickerData.getHeightOptions().indexOf("170cm") + 3).replaceAll("\\D", ""));
        int weight = Integer.parseInt(PickerData.getWeightOptions()
                .get(PickerData.getWeightOptions().indexOf("60kg") - 4).replaceAll("\\D", ""));
        assertEquals(birth + "", ((TextView) run.current.findViewById(R.id.input_text_birth)).getText().toString());

        run.click(R.id.inputdata_save);
        UserInfo local = UserManager.getInstance(run.current).loadUserInfo();
        // Sex 2 is what choosing data_sex_female stores.
        assertEquals(2, local.getSex());
        assertEquals(birth, local.getBirth());
        assertEquals(height, local.getHeight());
        assertEquals(weight, local.getWeight());
        run.waitForScreen(MenuActivity.class);
        // The new account reaches the server with the hashed password, not the plain text.
        assertTrue(serverFile("users.txt").contains("mobile=" + PHONE + "&password=" + Md5Util.md5("secret1")));
        // The trailing & ends the weight field, so a longer number that starts with the same
        // digits cannot match.
        assertTrue(serverFile("profiles.txt").contains("userId=sjjl_" + PHONE + "&name=Annie&tester=0&sex=2&birthday="
                + birth + "&height=" + height + "&weight=" + weight + "&"));
    }

    /** SMS code (a wrong one is refused), new password; then the new password logs in and the old doesn't. */
    @Test
    public void resetPassword() throws Exception {
        serverHolds(PHONE, "old1");
        toLogin();
        run.click(R.id.login_findpassword_tv);
        assertTrue(run.follow() instanceof InputPhoneActivity);
        run.type(R.id.inputphone_phone_et, PHONE);
        run.click(R.id.inputphone_nextstep_bg);
        assertTrue(run.follow() instanceof InputCodeActivity);
        String code = run.smsCode(R.id.input_code_sendcode_bt);
        run.type(R.id.input_code_et, code.equals("0000") ? "1111" : "0000");
        run.click(R.id.input_code_nextstep_bt);
        // A wrong code shows the inline status text rather than a toast, and no screen opens.
        assertEquals(View.VISIBLE, run.current.findViewById(R.id.input_code_status_tv).getVisibility());
        assertNoScreenStarted();
        run.type(R.id.input_code_et, code);
        run.click(R.id.input_code_nextstep_bt);
        assertTrue(run.follow() instanceof InputNewPasswordActivity);
        run.type(R.id.input_password_et, "new2");
        run.click(R.id.input_password_bt);
        run.waitForScreen(FindResultActivity.class);
        run.click(R.id.find_result_bt);
        assertTrue(run.follow() instanceof LoginActivity);

        run.type(R.id.login_phone_et, PHONE);
        run.type(R.id.login_password_et, "old1");
        run.click(R.id.login_bt);
        // After the reset the old password must be refused and the new one must log in.
        waitForToast("登录失败:账号或密码错误！");
        run.type(R.id.login_password_et, "new2");
        run.click(R.id.login_bt);
        run.waitForScreen(MenuActivity.class);
    }

    /** The User tab's log out, confirmed, clears the login and the local database and returns to login. */
    @Test
    public void logOut() throws Exception {
        run.signIn(PHONE, "secret1");
        SQLiteDatabase db = DatabaseHelper2.getInstance(run.current).getWritableDatabase();
        ContentValues row = new ContentValues();
        // A local row that logging out must remove.
        row.put("historyhr_stepadd", 12);
        db.insert("table_history_hr", null, row);

        TabHost tabs = (TabHost) run.current.findViewById(android.R.id.tabhost);
        // Tab 2 is the User tab.
        tabs.getTabWidget().getChildAt(2).performClick();
        AppRun.idle();
        run.click(R.id.user_logout);
        // Confirms the logout dialog through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        run.waitForScreen(LoginActivity.class);

        assertFalse(AccountPrefs.getInstance(run.current).isLoggedIn());
        // try-with-resources closes the cursor even if the assertion fails.
        try (Cursor c = DatabaseHelper2.getInstance(run.current).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM table_history_hr", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    /** A report from the signed-in app reaches the server, which keeps it with the account's id. */
    @Test
    public void errorReportReachesServer() throws Exception {
        run.signIn(PHONE, "secret1");
        // The report's expected userId is sjjl_ plus the phone, so the test first waits until the
        // profile from the server carries that id.
        AppRun.waitFor("the profile from the server",
                () -> ("sjjl_" + PHONE).equals(UserManager.getInstance(run.current).loadUserInfo().getId()));
        ErrorReporter.report(run.current, "AccountJobsTest", "report()", "boom");
        AppRun.waitFor("the server's errors file", () -> {
            try {
                // The page field joins the tag and the method as AccountJobsTest->report() and
                // arrives percent-encoded. extral=n and the trailing & match the rest of the
                // stored line exactly.
                return serverFile("errors.txt").contains("&userId=sjjl_" + PHONE
                        + "&page=AccountJobsTest-%3Ereport%28%29&reason=boom&extral=n&");
            } catch (Exception e) {
                // serverFile throws checked exceptions, which are rethrown unchecked from inside
                // the lambda.
                throw new RuntimeException(e);
            }
        });
    }

    /** The server's refusals as the app shows them: an unknown phone can't log in or reset; a phone registers once. */
    @Test
    public void serverRefusals() throws Exception {
        serverHolds(PHONE, "secret1");
        toLogin();
        // A number the server does not hold, with a password that is valid for another account.
        run.type(R.id.login_phone_et, "13900002222");
        run.type(R.id.login_password_et, "secret1");
        run.click(R.id.login_bt);
        waitForToast("登录失败:账号或密码错误！");
        assertNoScreenStarted();

        run.click(R.id.login_toregister_tv);
        run.follow();
        run.type(R.id.register_phone_tv, PHONE);
        // Uses the correct SMS code, so the refusal can only come from the phone already being
        // registered.
        run.type(R.id.register_code_tv, run.smsCode(R.id.register_sendcode_bt));
        run.type(R.id.register_username_tv, "Bob");
        run.type(R.id.register_password_tv, "other");
        run.click(R.id.register_bt);
        waitForToast("手机号已经注册！");
        assertNoScreenStarted();

        run.click(R.id.register_tologin_tv);
        run.follow();
        run.click(R.id.login_findpassword_tv);
        run.follow();
        run.type(R.id.inputphone_phone_et, "13900002222");
        run.click(R.id.inputphone_nextstep_bg);
        run.follow();
        // The whole reset flow runs for an unknown number; the server refuses only at the final
        // password step.
        run.type(R.id.input_code_et, run.smsCode(R.id.input_code_sendcode_bt));
        run.click(R.id.input_code_nextstep_bt);
        run.follow();
        run.type(R.id.input_password_et, "new2");
        run.click(R.id.input_password_bt);
        waitForToast("密码修改失败，手机号没有注册！");
        assertNoScreenStarted();
        // The original record is unchanged: the first password's hash is still stored.
        assertTrue(serverFile("users.txt").contains("password=" + Md5Util.md5("secret1") + "&"));
    }
}
