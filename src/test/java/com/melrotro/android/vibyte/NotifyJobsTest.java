package com.melrotro.android.vibyte;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.device.AppControlActivity;
import com.melrotro.android.vibyte.ui.device.MoreAppActivity;
import com.melrotro.android.vibyte.ui.device.PhoneManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone notifications, calls and SMS reach the band, from the program's start with the band connected. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
    /**
     * The texts the band receives are decoded with this charset, both in messages and for the
     * caller's name.
     */
    static final Charset GBK = Charset.forName("GBK");
    /**
     * This number is stored as a contact in setUp, so calls and SMS from it should carry the
     * contact's name.
     */
    static final String CALLER = "13912345678";
    private AppRun run;
    private BandStandIn band;
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        PhoneStores.install();
        // The contact is added after PhoneStores.install, into the stores that install set up.
        PhoneStores.contacts.add(CALLER, "张三");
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
    public void notificationOfAnAppSwitchedOnReachesTheBandOnce() throws Exception {
        // Two apps are installed, and only the chat app is switched on below, so the game's
        // notification must not reach the band.
        installApp("com.example.chat", "聊天");
        installApp("com.example.game", "游戏");
        // Device tab: the notification-access switch leads to the phone's settings, where the user grants it.
        run.click(R.id.device_switch_listennotify);
        // Confirming the dialog must start the system's notification listener settings, which is
        // checked through the started intent's action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The test then grants access itself and binds the listener, as the phone would.
        NotificationAccessService listener = grantNotificationAccess();
        // Device tab -> message reminders -> more apps: the chat app is switched on.
        run.click(R.id.device_message);
        run.follow();
        assertTrue(run.current instanceof AppControlActivity);
        run.click(R.id.app_more_app);
        MoreAppActivity more = (MoreAppActivity) run.follow();
        ListView list = more.findViewById(R.id.listview);
        // The adapter is set once the installed apps are loaded. populateItems lays out the rows
        // so row() can find them among the list's children.
        AppRun.waitFor("the installed apps listed", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        row(list, "聊天").findViewById(R.id.app_switch).performClick();

        listener.onNotificationPosted(posted("com.example.game", 1, "小李", "来玩"));   // switched off
        StatusBarNotification chat = posted("com.example.chat", 7, "小王", "晚上见");
        listener.onNotificationPosted(chat);
        // Exactly one message arrives, because the game's notification was dropped.
        AppRun.waitFor("the message on the band", () -> messages(band).size() == 1);
        assertEquals("04聊天 小王: 晚上见", messages(band).get(0));

        // The repost has the same id and content with a later post time and must not be sent
        // again. The next wait needs exactly two messages, the second being id 8.
        listener.onNotificationPosted(repost(chat));                           // the chat app posts it again
        listener.onNotificationPosted(posted("com.example.chat", 8, "小王", "到了"));
        AppRun.waitFor("the next message", () -> messages(band).size() == 2);
        assertEquals("04聊天 小王: 到了", messages(band).get(1));
    }

    @Test
    public void ringingCallReachesTheBandWithTheCallersNameAndItsEnd() throws Exception {
        run.click(R.id.device_phone);
        Switch alerts = run.follow().findViewById(R.id.phone_switch);
        assertTrue(run.current instanceof PhoneManageActivity);
        // Call alerts must already be on when the screen opens, before any call.
        assertTrue("call alerts on", alerts.isChecked());
        // The permission is granted so the app can read the call state and number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        AppRun.waitFor("the caller on the band", () -> band.count(3, 1) == 1);
        // The first 03 01 frame holds the name: byte 4 is its length, and the GBK bytes start at
        // byte 5.
        byte[] name = band.received().stream().filter(f -> f[2] == 3 && f[3] == 1).findFirst().get();
        assertEquals("张三", new String(name, 5, name[4], GBK));
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // Off-hook and then idle must give two 03 02 frames, with state bytes 1 and 2 in that
        // order.
        AppRun.waitFor("answered, then ended", () -> band.count(3, 2) == 2);
        assertEquals(Arrays.asList(1, 2), callStates(band));
    }

    @Test
    public void theBandMutesAndEndsARingingCall() throws Exception {
        // Both permissions are granted before the ring so the app can both see the call and end
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ANSWER_PHONE_CALLS);
        List<String> telecom = new ArrayList<>();
        Context system = RuntimeEnvironment.getApplication().getBaseContext();
        ((ShadowContextImpl) Shadow.extract(system)).setSystemService(Context.TELECOM_SERVICE,
                new TelecomManager(system) {
                    @Override
                    public boolean endCall() {                           // the phone ends the call
                        telecom.add("endCall");
                        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
                        return true;
                    }
                });
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        AppRun.waitFor("the caller on the band", () -> band.count(3, 1) == 1);

        // The band's mute request must mute the ring stream.
        band.mute();
        AppRun.waitFor("the ringer muted", () -> audio.isStreamMute(AudioManager.STREAM_RING));
        band.hangUp();
        AppRun.waitFor("the call ended by the band", () -> band.count(3, 2) == 1);
        // endCall ran exactly once, and the only 03 02 frame holds 4 rather than the 1 and 2 sent
        // for an answered call.
        assertEquals(Arrays.asList("endCall"), telecom);
        assertEquals(Arrays.asList(4), callStates(band));
    }

    @Test
    public void newUnreadSmsReachesTheBandOnceWithTheSendersName() throws Exception {
        // The SMS comes from the stored number, so the band must show the contact's name as
        // sender.
        long id = PhoneStores.receiveSms(CALLER, "你好");
        AppRun.waitFor("the SMS on the band", () -> messages(band).size() == 1);
        assertEquals("04短信 张三: 你好", messages(band).get(0));

        ContentValues filed = new ContentValues();                              // the SMS app files it: a change
        filed.put("thread_id", 3);
        // Updating the first SMS row counts as a change. Because the next wait needs exactly two
        // messages, the change must not resend it.
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse("content://sms/" + id), filed, null, null);
        // This number has no contact, so the number itself appears as the sender.
        PhoneStores.receiveSms("10086", "余额");
        AppRun.waitFor("the next SMS", () -> messages(band).size() == 2);
        assertEquals("04短信 10086: 余额", messages(band).get(1));
    }

    // ---------------------------------------------------------------- the phone's side

    /** The user enables the app's listener in the phone's settings; the phone binds it. */
    static NotificationAccessService grantNotificationAccess() {
        Context app = RuntimeEnvironment.getApplication();
        // The enabled-listener setting holds the listener's flattened component name.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationAccessService.class).flattenToString());
        NotificationAccessService listener = Robolectric.buildService(NotificationAccessService.class).create().get();
        // Binding with SERVICE_INTERFACE connects the listener the same way the phone binds it.
        listener.onBind(new Intent(NotificationAccessService.SERVICE_INTERFACE));
        return listener;
    }

    /** A notification another app posted, as the phone hands it to listeners. */
    static StatusBarNotification posted(String pkg, int id, String title, String text) {
        SystemClock.sleep(1000);                                               // each at its own time
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The tag is null, the uid is 10123, and the post time is the current wall-clock time.
        return new StatusBarNotification(pkg, pkg, id, null, 10123, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    /** The same notification posted again by its app: the phone gives it a later post time. */
    static StatusBarNotification repost(StatusBarNotification s) {
        // Only the post time changes, to 1000 ms after the original. The package, id, uid and
        // notification stay the same.
        return new StatusBarNotification(s.getPackageName(), s.getOpPkg(), s.getId(), null, s.getUid(), 0,
                s.getNotification(), s.getUser(), null, s.getPostTime() + 1000);
    }

    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is set as nonLocalizedLabel so the app can show it without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static View row(ListView list, String label) {
        // Only laid-out children are searched, so the list must be populated first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + label);
    }

    /** The telephony's state changes: the call state and the PHONE_STATE broadcast. */
    static void phoneState(int state, String extra) {
        Context app = RuntimeEnvironment.getApplication();
        // The call state is set on the shadow before the broadcast so a receiver querying
        // TelephonyManager sees it. idle then lets the receivers run.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, CALLER);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
        AppRun.idle();
    }

    // ---------------------------------------------------------------- what the band got

    /** The texts of the complete messages (02 FF batches) the band got, each frame 55 AA 02 FF L T slice. */
    static List<String> messages(BandStandIn band) {
        List<String> texts = new ArrayList<>();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] f : band.received()) {
            // Frames other than 02 FF are skipped. Byte 4 counts the type byte plus the slice, so
            // the L-1 bytes after byte 5 form the slice.
            if (f[2] != 2 || f[3] != (byte) 0xFF) continue;
            int type = f[5];
            // Types 6 and 7 start a message and 3 and 7 end one, so type 7 on its own is a
            // one-frame message.
            if (type == 6 || type == 7) stream.reset();
            stream.write(f, 6, f[4] - 1);
            if (type == 3 || type == 7) {
                byte[] s = stream.toByteArray();                        // CRC hi, CRC lo, sequence, GBK text
                int end = s.length;
                while (end > 3 && s[end - 1] == 0) end--;
                texts.add(new String(s, 3, end - 3, GBK));
            }
        }
        return texts;
    }

    static List<Integer> callStates(BandStandIn band) {
        List<Integer> states = new ArrayList<>();
        // Byte 5 of each 03 02 frame is taken, in the order the band got them.
        for (byte[] f : band.received()) if (f[2] == 3 && f[3] == 2) states.add((int) f[5]);
        return states;
    }
}
