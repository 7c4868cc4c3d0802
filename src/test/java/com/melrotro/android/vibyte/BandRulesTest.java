package com.melrotro.android.vibyte;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.stubband.BandStandIn;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.util.Crc16Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.melrotro.android.vibyte.BandJobsTest.ADDRESS;
import static com.melrotro.android.vibyte.BandJobsTest.NAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the band jobs rest on: frames and their CRC, the parsing of each reply, the reconnect guard. */
@RunWith(RobolectricTestRunner.class)
public class BandRulesTest {
    private AppRun run;
    private BandStandIn band;
    private UartService service;
    private BleMessageManager ble;
    private DevicePrefs device;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        band = BandStandIn.inRange(NAME, ADDRESS);
        // The assignment sits inside the condition: the service field is filled on the pass where
        // the application first reports a service.
        AppRun.waitFor("the app's Bluetooth service", () -> (service = SJJLApplication.application.getService()) != null);
        ble = BleMessageManager.getInstance(service);
        device = DevicePrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        band.remove();
        run.stop();
    }

    /**
     * Saving the device first matters: connect() on the service returns false with no band saved,
     * as the guard test shows.
     */
    private void connect() throws Exception {
        StringPair saved = new StringPair();
        saved.setFirst(NAME);
        saved.setSecond(ADDRESS);
        device.saveDevice(saved);
        service.connect();
        AppRun.waitFor("the link up", () -> band.isConnected() && service.hasConnectBluetooth()
                && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
    }

    @Test
    public void framesCarryTheirPayloadCrcHighByteFirst() throws Exception {
        // The standard CRC-16/GENIBUS check string "123456789" must give 0xD64E, pinning the
        // variant before any frame is compared.
        assertEquals("CRC-16/GENIBUS check value", 0xD64E, Crc16Utils.crc16("123456789".getBytes(), 9));
        connect();

        assertTrue(ble.sendSportGoal(10000));
        List<byte[]> got = band.received();
        // 10000 is 0x2710, sent as 0,0,0x27,0x10 in four bytes before the CRC, whose two bytes
        // 0xF6,0x7F come high byte first.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 4, 3, 4, 0, 0, 0x27, 0x10, (byte) 0xF6, 0x7F}, got.get(got.size() - 1));

        assertTrue(ble.sendTimeSync2());   // little-endian time word + weekday, then the CRC
        AppRun.waitFor("the band's clock set", () -> AppState.syncState == 0);
        assertTrue(Math.abs(band.clock().getTimeInMillis() - System.currentTimeMillis()) < 3000);

        // This frame is named damaged and its last two bytes, where the CRC would go, are zero;
        // the test then expects syncState to become 1 once the band's refusal is parsed.
        byte[] damaged = {0x55, (byte) 0xAA, 1, (byte) 0xFF, 5, 1, 2, 3, 4, 5, 0, 0};
        assertTrue(service.writeRXCharacteristic(damaged));
        AppRun.waitFor("the band's refusal parsed", () -> AppState.syncState == 1);
    }

    @Test
    public void settingsReadBackLandInTheAppsStores() throws Exception {
        connect();
        ble.sendSportGoal(12345);
        ble.sendStepLength(0.8f);
        ble.sendAlarmClocks(1, 0x81, 7, 30, 0, 0, 0, 0, 0, 0, 0, 0);
        ble.sendPersonalInfo(1, 30, 180, 75);
        // Waits only for the first write's echo in the band's settings; the sends are queued in
        // order.
        AppRun.waitFor("the settings kept", () -> band.setting(4, 2) != null);

        ble.getSportGoal();
        ble.getStepLength();
        ble.getAlarmClock();
        ble.getPersonalInfo();
        ble.getBacklightSwitch();
        UserConfig config = UserConfig.getInstance(RuntimeEnvironment.getApplication());
        AppRun.waitFor("the last read-back kept (they come in order)", () -> config.getLcdStartHour() == 8);
        assertTrue(AppState.userSettingsStatus == 0 && AppState.stepStatus == 0 && AppState.alarmStatus == 0
                && AppState.userInfoStatus == 0 && AppState.backlightStatus == 0);
        assertEquals(12345, config.getSportTarget());
        assertEquals(0.8f, config.getStepLength(), 0.001f);
        assertEquals(7, AlarmPrefs.getInstance(RuntimeEnvironment.getApplication()).getAlarm1().getHour());
        assertEquals(30, AlarmPrefs.getInstance(RuntimeEnvironment.getApplication()).getAlarm1().getMinute());
    }

    @Test
    public void statusVersionAndLiveRepliesParse() throws Exception {
        connect();
        band.walk(8000);
        ble.sendOpcodeZero();
        ble.getVersionInfo();
        ble.getBatteryInfo();       // 10 03: the touch firmware's version
        ble.sendOpcodeSix();
        // Cleared first so the wait below can only pass once the factory reset reply sets it
        // again.
        device.setNewDevice(false);
        ble.clearData();

        AppRun.waitFor("the factory reset acknowledged: a reset band counts as new", device::isNewDevice);
        assertTrue(AppState.clearDataFinished);
        VersionManager versions = VersionManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("1.2.3.4", versions.getFirewareVersion());
        assertEquals("5.6.7.8", versions.getSoftwareVersion());
        assertEquals("1.0.0.2", versions.getTouchVersion());
        // The version level is stored under the band's name, so reads elsewhere must pass NAME.
        assertEquals("kept under the band's name", 2, device.getVersionLevel(NAME));
        assertEquals("80", broadcast("com.melrotro.android.vibyte.bettery"));
        // The live broadcast carries #-separated fields; with the band walked 8000 steps, the
        // second is steps*75/100 (6000 at 8000) and the third steps/25 (320).
        String[] live = broadcast("com.melrotro.android.vibyte.real_data").split("#");
        int steps = Integer.parseInt(live[0]);
        assertTrue(steps >= 8000);
        assertEquals(steps * 75 / 100, Integer.parseInt(live[1]));
        assertEquals(steps / 25, Integer.parseInt(live[2]));
    }

    @Test
    public void connectIsGuardedAndALostLinkComesBackOnTheMinuteTick() throws Exception {
        BluetoothDevice bandDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Nothing is saved yet, so connect refuses and no GATT link is opened.
        assertFalse("no band saved", service.connect());
        assertTrue(shadowOf(bandDevice).getBluetoothGatts().isEmpty());

        connect();
        service.connect();
        SJJLApplication.application.connectService(ADDRESS);
        // Three connect calls, one GATT link: later calls while linked do not open another.
        assertEquals("one link, however often connect is called", 1, shadowOf(bandDevice).getBluetoothGatts().size());

        band.setInRange(false);
        AppRun.waitFor("the loss seen", () -> !service.hasConnectBluetooth() && !NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        // The send returns false with the link down instead of writing.
        assertFalse("nothing is written on a lost link", ble.sendOpcodeZero());

        band.setInRange(true);
        // The minute tick broadcast is what brings the link back; a second GATT object is expected
        // for the new connection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppRun.waitFor("the link back", () -> band.isConnected() && service.hasConnectBluetooth()
                && NotificationAccessService.BLUTOOTH_CONNECT_STATUS);
        assertEquals(2, shadowOf(bandDevice).getBluetoothGatts().size());
    }

    /**
     * Waits for a broadcast with the action and returns the data extra of the latest one.
     */
    private static String broadcast(String action) throws Exception {
        AppRun.waitFor(action, () -> last(action) != null);
        return last(action).getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
    }

    /**
     * Keeps overwriting found, so it returns the last matching intent sent, or null if none.
     */
    private static Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }
}
