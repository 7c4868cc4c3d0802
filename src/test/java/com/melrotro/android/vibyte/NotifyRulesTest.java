/*
 * Checks the notification forwarding path from end to end. Each test posts StatusBarNotifications
 * straight into the listener granted access in setUp, and the band collects what arrives, which is
 * read back through NotifyJobsTest.messages. Before any post, setUp brings up the app's service,
 * saves the band as the chosen device and connects. tearDown removes the band and stops the run.
 * The tests cover which packages pass, the guard that drops a repeat of the last message sent,
 * plain text taken from styled fields, and the GBK framing with its CRC that
 * NotificationMessageManager builds.
 */
package com.melrotro.android.vibyte;

import android.app.Activity;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.PacketBatch;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationMessageManager;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.model.AppInfo;
import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.ui.device.AppControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.melrotro.android.vibyte.NotifyJobsTest.GBK;
import static com.melrotro.android.vibyte.NotifyJobsTest.messages;
import static com.melrotro.android.vibyte.NotifyJobsTest.posted;
import static com.melrotro.android.vibyte.NotifyJobsTest.repost;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the notification job rests on: which packages are forwarded, the repeat guard, the GBK packets. */
@RunWith(RobolectricTestRunner.class)
public class NotifyRulesTest {
    private AppRun run;
    private BandStandIn band;
    private NotificationAccessService listener;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");
        // A one-element array holds the service because the lambda below may only capture
        // effectively final locals, yet it must hand back what it found.
        UartService[] service = new UartService[1];
        AppRun.waitFor("the app's Bluetooth service", () -> (service[0] = SJJLApplication.application.getService()) != null);
        StringPair saved = new StringPair();
        saved.setFirst(band.name);
        saved.setSecond(band.address);
        DevicePrefs.getInstance(RuntimeEnvironment.getApplication()).saveDevice(saved);
        service[0].connect();
        // Waits until the band reports a connection and
        // NotificationAccessService.BLUTOOTH_CONNECT_STATUS is true, so no test posts before both
        // sides are up.
        AppRun.waitFor("the link up", () -> band.isConnected() && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        listener = NotifyJobsTest.grantNotificationAccess();
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    @Test
    public void onlySwitchedOnAppsAreForwardedUnderTheirNames() throws Exception {
        // Stored with setOpen(0), this package is known to AppManager but switched off, unlike
        // com.example.unknown below, which is never stored.
        AppInfo off = new AppInfo();
        off.setLabel("游戏");
        off.setPackageName("com.example.game");
        off.setOpen(0);
        AppManager.getInstance(RuntimeEnvironment.getApplication()).insertApp(off);
        Activity control = Robolectric.buildActivity(AppControlActivity.class).setup().get();
        control.findViewById(R.id.app_wx_switch).performClick();                 // WeChat off, QQ left on

        listener.onNotificationPosted(posted("com.tencent.mm", 1, "小王", "在吗"));
        listener.onNotificationPosted(posted("com.example.game", 2, "小李", "来玩"));
        listener.onNotificationPosted(posted("com.example.unknown", 3, "广告", "优惠"));
        listener.onNotificationPosted(posted("com.android.mms", 4, "10086", "余额"));  // SMS go by the SMS store
        listener.onNotificationPosted(posted("com.tencent.mobileqq", 5, "小张", "收到"));
        // Of the five posts, only the one from com.tencent.mobileqq is expected through; the
        // switched-off, unstored and SMS packages are all dropped.
        AppRun.waitFor("the QQ message", () -> messages(band).size() == 1);

        control.findViewById(R.id.app_wx_switch).performClick();                 // WeChat on again
        // Posted after switching back on, this notification is expected to be dropped by its title
        // and text, so only the post with id 7 adds a second message.
        listener.onNotificationPosted(posted("com.tencent.mm", 6, "“微信”正在运行", "点击了解详情或停止应用。"));   // WeChat's own
        listener.onNotificationPosted(posted("com.tencent.mm", 7, "小王", "在吗"));
        AppRun.waitFor("the WeChat message", () -> messages(band).size() == 2);
        // In each expected message, the two leading digits equal the GBK byte count of the app
        // name that follows: 2 for a two-letter Latin name and 4 for two Chinese characters.
        assertEquals(Arrays.asList("02QQ 小张: 收到", "04微信 小王: 在吗"), messages(band));
    }

    @Test
    public void aRepeatIsDroppedAndAnUpdateOrANewOneSent() throws Exception {
        // The guard compares only with the last message sent. The repost straight after is dropped
        // and the same id with new text passes. Once that newer text has gone, the first one
        // passes again, giving three messages.
        StatusBarNotification first = posted("com.tencent.mm", 1, "小王", "一");
        listener.onNotificationPosted(first);
        listener.onNotificationPosted(repost(first));
        listener.onNotificationPosted(posted("com.tencent.mm", 1, "小王", "二"));  // the same id, updated later
        AppRun.waitFor("two messages", () -> messages(band).size() == 2);
        listener.onNotificationPosted(repost(first));                             // no longer the last one sent
        AppRun.waitFor("three messages", () -> messages(band).size() == 3);
        assertEquals(Arrays.asList("04微信 小王: 一", "04微信 小王: 二", "04微信 小王: 一"), messages(band));
    }

    @Test
    public void styledTitleAndTextAreForwardedAsTheyRead() throws Exception {
        // SpannableString title and text check that the job reads the characters rather than a
        // span-bearing object, and sends them as plain text.
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(new SpannableString("小王")).setContentText(new SpannableString("在吗"))
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The arguments are package, op package, id 1, no tag, uid 10123, initial pid 0, the
        // notification, the current user, no group key and the post time.
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 10123, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        AppRun.waitFor("the WeChat message", () -> messages(band).size() == 1);
        assertEquals("04微信 小王: 在吗", messages(band).get(0));
    }

    @Test
    public void gbkTextIsSplitIntoAtMostSevenFramesWithItsCrc() throws Exception {
        NotificationMessageManager messages = NotificationMessageManager.getInstance(RuntimeEnvironment.getApplication());
        byte[] one = frame(messages.buildMessage("04微信 a: b"), 0);             // 1 + 11 GBK bytes + CRC: one frame
        // Byte 5 holds 7 for a frame that is both first and last; byte 4 holds 15 in every frame
        // checked here.
        assertEquals(7, one[5]);
        assertEquals(15, one[4]);
        // Content runs from index 8 to 19: one leading byte, then the 11 text bytes decoded below.
        byte[] content = Arrays.copyOfRange(one, 8, 20);
        assertEquals("04微信 a: b", new String(content, 1, 11, GBK));
        // The CRC covers all 12 content bytes, the leading byte included, and is stored big-endian
        // at indexes 6 and 7, after the four header bytes checked next.
        int crc = BandStandIn.crc16(content, 12);
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 2, (byte) 0xFF}, Arrays.copyOf(one, 4));
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(one, 6, 8));

        char[] longText = new char[80];
        Arrays.fill(longText, '字');                                              // 160 GBK bytes
        PacketBatch batch = messages.buildMessage(new String(longText));
        assertEquals(7, batch.getPackets().size());
        // Each frame's 14 bytes from index 6 are joined (7 × 14 = 98) to rebuild the stream: 2 CRC
        // bytes, one leading byte and 95 text bytes.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < 7; i++) {
            byte[] f = frame(batch, i);
            // Byte 5 marks the position: 6 on the first frame, 3 on the last and 2 in between.
            assertEquals(i == 0 ? 6 : i == 6 ? 3 : 2, f[5]);
            assertEquals(15, f[4]);
            stream.write(f, 6, 14);
        }
        byte[] s = stream.toByteArray();                                          // CRC, sequence, 95 text bytes
        // The 160 bytes are cut at 95, which ends halfway through the 48th character. So 47
        // characters decode whole and the stray half decodes as U+FFFD.
        assertEquals(new String(longText, 0, 47) + (char) 0xFFFD, new String(s, 3, 95, GBK));
        // Here the CRC covers the 96 bytes after it, the leading byte plus the 95 text bytes, and
        // it leads the stream big-endian.
        crc = BandStandIn.crc16(Arrays.copyOfRange(s, 2, 98), 96);
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOf(s, 2));

        AppInfo app = new AppInfo();                                              // a long app name: cut to 10 bytes,
        app.setLabel("a一二三四五");                                               // or 9 where the cut splits a character
        app.setPackageName("com.example.long");
        app.setOpen(1);
        AppManager.getInstance(RuntimeEnvironment.getApplication()).insertApp(app);
        listener.onNotificationPosted(posted("com.example.long", 1, "t", "x"));
        AppRun.waitFor("the message", () -> messages(band).size() == 1);
        // "a一二三四五" is 11 GBK bytes. A 10-byte cut would split 五, so the name keeps 9 bytes,
        // "a一二三四", and its prefix reads 09.
        assertEquals("09a一二三四 t: x", messages(band).get(0));
    }

    /**
     * Returns the raw bytes of packet i of the batch, header included.
     */
    private static byte[] frame(PacketBatch batch, int i) {
        List<PacketBatch.Packet> packets = batch.getPackets();
        return packets.get(i).getData();
    }
}
