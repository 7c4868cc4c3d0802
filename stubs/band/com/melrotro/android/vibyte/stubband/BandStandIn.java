/*
 * Stands in for the VIBYTE fitness band, a device, under Robolectric's Bluetooth shadows.
 *
 * While in range it advertises to the phone's legacy LE scans under its name, accepts the GATT connection the
 * app makes (offering the UART, bulk (BAT), heart-rate, WeChat and DFU-enable characteristics UartService looks
 * for) and answers every frame the app writes from its own state: a clock that time sync sets, a battery level,
 * firmware versions, the settings and alarms it was last sent (read back as written), steps that grow, history
 * days and today's records it holds (uploaded in BAT segments), and bulk downloads (firmware, fonts, themes, GPS
 * assist) it checks and keeps. It can also send what a band sends by itself: heart-rate values, a call hang-up,
 * GPS tracking start and stop.
 *
 * Frames: app -> band on RX  55 AA cmd sub len payload [CRC16 of the payload, high byte first];
 *         band -> app on TX  55 AA FA cmd sub n data (n = 1: a status byte, 0 = done).
 *
 * Use: BandStandIn band = BandStandIn.inRange("VIBYTE-01", "C0:11:22:33:44:55");  then let the app scan and
 * connect as a user would; band.addHistory(BandStandIn.dayRecord(...)); band.heartRate(72); band.received(); ...
 * All band activity runs on one thread of its own, as radio traffic would; callers wait for the app's reaction.
 */
package com.melrotro.android.vibyte.stubband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import android.content.pm.PackageManager;

import com.melrotro.android.vibyte.service.UartService;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class BandStandIn {
    private static final UUID NUS = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BAT = UUID.fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID HRS = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID WECHAT = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final String name;
    public final String address;
    private final BluetoothDevice device;
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean inRange;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();

    // the band's own state
    public volatile int battery = 80;
    public volatile int[] firmware = {1, 2, 3, 4}, master = {5, 6, 7, 8}, touch = {1, 0, 0, 2};
    private int clockWord;                 // time word: (year-2016)<<26 | month<<22 | day<<17 | hour<<12 | min<<6 | sec
    private long clockSetAt = System.currentTimeMillis();
    private int stepBase;
    private long stepsSince = System.currentTimeMillis();
    private final Map<Integer, byte[]> settings = new HashMap<>();   // (cmd<<8|sub) -> last payload written
    private final LinkedList<byte[]> history = new LinkedList<>();   // day records, oldest first
    private final Map<Integer, byte[]> today = new HashMap<>();      // 07 sub -> payload
    private final List<byte[]> received = new ArrayList<>();         // every RX write, trimmed to its frame
    private final List<byte[]> downloads = new ArrayList<>();        // finished bulk downloads: type byte + data

    // upload in progress (band -> app on BAT)
    private List<byte[]> segments;
    private int segment;
    private byte[] uploadDone;                                       // history day to drop when the upload ends
    // download in progress (app -> band on BAT)
    private int downloadType = -1;
    private ByteArrayOutputStream packet = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
    private int refusals;                                            // download packets still to refuse

    private BandStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);                          // the phone has Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
        air.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** A band, worn and switched on, comes into the phone's range and advertises. */
    public static BandStandIn inRange(String name, String address) {
        BandStandIn band = new BandStandIn(name, address);
        band.inRange = true;
        return band;
    }

    /** The band leaves the phone's range (the link drops) or comes back. */
    public void setInRange(boolean in) {
        inRange = in;
        if (!in) air.execute(this::dropLink);
    }

    /** Switches the band off for good (end of a run): the link drops and nothing more goes out. */
    public void remove() throws InterruptedException {
        setInRange(false);
        air.shutdown();
        air.awaitTermination(2, TimeUnit.SECONDS);
        air.shutdownNow();
    }

    public synchronized boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    // ---------------------------------------------------------------- what tests and later helpers read or feed

    /** Every frame the app wrote on RX so far (each trimmed to header + payload + CRC). */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** How many frames cmd/sub the app wrote. */
    public synchronized int count(int cmd, int sub) {
        int n = 0;
        for (byte[] f : received) if ((f[2] & 0xFF) == cmd && (f[3] & 0xFF) == sub) n++;
        return n;
    }

    /** The payload of the last setting frame cmd/sub the band took (read back by 12 xx), or null. */
    public synchronized byte[] setting(int cmd, int sub) {
        return settings.get(cmd << 8 | sub);
    }

    /** Finished bulk downloads, each as its type byte (6 touch fw, 0x0A GPS assist, 0x0B theme, 0x0C font) + data. */
    public synchronized List<byte[]> downloads() {
        return new ArrayList<>(downloads);
    }

    /** The band's clock now, as time sync set it (2016-01-01 00:00 after a reset) plus the time since. */
    public synchronized Calendar clock() {
        Calendar c = Calendar.getInstance();
        int w = clockWord;
        c.set((w >>> 26 & 0xF) + 2016, (w >> 22 & 0xF) - 1, w >> 17 & 0x1F, w >> 12 & 0x1F, w >> 6 & 0x3F, w & 0x3F);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MILLISECOND, (int) (System.currentTimeMillis() - clockSetAt));
        return c;
    }

    /** Today's steps: the band counts one a second while worn, plus what walk() adds. */
    public synchronized int steps() {
        return stepBase + (int) ((System.currentTimeMillis() - stepsSince) / 1000);
    }

    public synchronized void walk(int steps) {
        stepBase += steps;
    }

    /** Holds a day's record (see dayRecord) for the next history sync (08 FF); sent oldest first, then dropped. */
    public synchronized void addHistory(byte[] dayRecord) {
        history.add(dayRecord);
    }

    /** Holds today's record for 07 sub: 1 heart rates [start slot BE32, 0, one byte a 5 min], 2 activity blocks,
     *  3 per-minute motion [start minute BE32, BE32 values]. Sent on each request until replaced (null: none). */
    public synchronized void setToday(int sub, byte[] payload) {
        today.put(sub, payload);
    }

    /** A day's record as the band keeps it: date, totals, 288 five-minute heart rates, 1440 per-minute steps. */
    public static byte[] dayRecord(int year, int month, int day, int steps, int metres, int active, int kcal,
                                   int heartRate, int stepsPerMinute, int fromMinute, int toMinute) {
        byte[] r = new byte[6264];
        put(r, 0, 4, (year - 2016 & 0xF) << 26 | month << 22 | day << 17);
        put(r, 4, 3, steps);
        put(r, 7, 3, metres);
        put(r, 10, 3, active);
        put(r, 13, 3, kcal);
        for (int i = 0; i < 288; i += 12) r[16 + i] = (byte) heartRate;
        for (int m = fromMinute; m < toMinute; m++) put(r, 504 + 4 * m, 4, stepsPerMinute);
        return r;
    }

    /** Sends a heart-rate measurement (standard layout: flags 0, bpm). */
    public void heartRate(int bpm) {
        notify(UartService.HEART_RATE_CHAR_UUID, new byte[]{0, (byte) bpm});
    }

    /** The wearer ends an incoming call on the band. */
    public void hangUp() {
        notify(UartService.TX_CHAR_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0x83, 2, 0});
    }

    /** The wearer starts (true) or stops (false) a GPS-tracked activity on the band, at the band's clock. */
    public void gpsTracking(boolean start) {
        byte[] f = {0x55, (byte) 0xAA, (byte) 0x84, (byte) (start ? 0 : 2), 4, 0, 0, 0, 0};
        int w = word(clock());
        for (int i = 0; i < 4; i++) f[5 + i] = (byte) (w >> 8 * i);
        notify(UartService.TX_CHAR_UUID, f);
    }

    // ---------------------------------------------------------------- radio

    private void advertise() {
        try {
            if (!inRange || isConnected()) return;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            byte[] n = device.getName().getBytes();
            byte[] record = new byte[n.length + 5];
            record[0] = 2; record[1] = 1; record[2] = 6;                 // flags: LE general discoverable
            record[3] = (byte) (n.length + 1); record[4] = 9;            // complete local name
            System.arraycopy(n, 0, record, 5, n.length);
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(device, -60, record);
            }
        } catch (RuntimeException e) {
            // the scan set changed under us: the next advertisement goes out 100 ms later
        }
    }

    /** The app called connectGatt on this band's address: the link comes up a moment later, as over the air. */
    private synchronized void connecting(BluetoothGatt g) {
        if (!inRange) return;                                         // pending; a real phone times out later
        ShadowBluetoothGatt s = shadowOf(g);
        chars.clear();
        notifying.clear();
        segments = null;                                              // an upload cut off by the drop is over
        s.addDiscoverableService(service(NUS, ch(UartService.RX_CHAR_UUID, WRITE), ch(UartService.TX_CHAR_UUID, NOTIFY)));
        s.addDiscoverableService(service(BAT, ch(UartService.BAT_DATA_WRITE_UUID, WRITE),
                ch(UartService.BAT_DATA_NOTIFY_UUID, NOTIFY)));
        s.addDiscoverableService(service(HRS, ch(UartService.HEART_RATE_CHAR_UUID, NOTIFY)));
        s.addDiscoverableService(service(WECHAT, ch(UartService.WECHAT_SPORT_CHAR_UUID, NOTIFY)));
        s.addDiscoverableService(service(DFU, ch(UartService.DFU_UPDATE_ENABLE_UUID, NOTIFY | WRITE)));
        for (BluetoothGattCharacteristic c : chars.values()) s.allowCharacteristicNotification(c);
        gatt = g;
        app = s.getGattCallback();
        s.setGattCallback(new Link(app));
        air.schedule(() -> {
            if (inRange && gatt == g && !shadowOf(g).isClosed()) shadowOf(g).notifyConnection(address);
        }, 30, TimeUnit.MILLISECONDS);
    }

    private void dropLink() {
        BluetoothGatt g;
        synchronized (this) {
            g = isConnected() ? gatt : null;
        }
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }

    private BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... cs) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : cs) s.addCharacteristic(c);
        return s;
    }

    private BluetoothGattCharacteristic ch(UUID uuid, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        chars.put(uuid, c);
        return c;
    }

    /** Sends a notification on a characteristic the app subscribed to, as the band's radio does: in order. */
    private void notify(UUID uuid, byte[] value) {
        air.execute(() -> {
            BluetoothGatt g;
            BluetoothGattCharacteristic c;
            synchronized (this) {
                if (!isConnected() || !notifying.contains(uuid)) return;
                g = gatt;
                c = chars.get(uuid);
            }
            c.setValue(value);
            app.onCharacteristicChanged(g, c, value);
        });
    }

    private void reply(int cmd, int sub, int... data) {
        byte[] f = new byte[6 + data.length];
        f[0] = 0x55; f[1] = (byte) 0xAA; f[2] = (byte) 0xFA; f[3] = (byte) cmd; f[4] = (byte) sub;
        f[5] = (byte) data.length;
        for (int i = 0; i < data.length; i++) f[6 + i] = (byte) data[i];
        notify(UartService.TX_CHAR_UUID, f);
    }

    /** Sees what the app's GATT client does on the link and passes every event on to it. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            to.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            synchronized (BandStandIn.this) {
                if (on) notifying.add(uuid); else notifying.remove(uuid);
            }
            to.onDescriptorWrite(g, d, status);
            if (on && uuid.equals(UartService.DFU_UPDATE_ENABLE_UUID)) {             // reboots into its bootloader
                shadowOf(device).setName("VIBYTE_DFU");
                air.schedule(BandStandIn.this::dropLink, 100, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            UUID uuid = c.getUuid();
            if (uuid.equals(UartService.RX_CHAR_UUID)) {
                byte[] f = frame(v);
                synchronized (BandStandIn.this) {
                    received.add(f);
                }
                air.execute(() -> command(f));
            } else if (uuid.equals(UartService.BAT_DATA_WRITE_UUID)) {
                air.execute(() -> bulk(v));
            }
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            to.onCharacteristicChanged(g, c, value);
        }
    }

    // ---------------------------------------------------------------- UART commands (RX -> TX)

    /** The frame within the 20 written bytes: the rest are leftovers of earlier frames. */
    private static byte[] frame(byte[] v) {
        if (v.length < 5 || v[0] != 0x55 || v[1] != (byte) 0xAA) return v;
        int len = v[4] & 0xFF;
        return Arrays.copyOf(v, Math.min(v.length, 5 + len + (hasCrc(v) ? 2 : 0)));
    }

    /** Frames with a payload carry a CRC, except messages (02), the call state (03 02) and config bytes (FA). */
    private static boolean hasCrc(byte[] f) {
        int cmd = f[2] & 0xFF;
        return (f[4] & 0xFF) > 0 && cmd != 0x02 && cmd != 0xFA && !(cmd == 3 && f[3] == 2);
    }

    private synchronized void command(byte[] f) {
        if (f.length < 5 || f[0] != 0x55 || f[1] != (byte) 0xAA) return;
        int cmd = f[2] & 0xFF, sub = f[3] & 0xFF, len = f[4] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 5, Math.min(f.length, 5 + len));
        if (hasCrc(f)) {
            int crc = crc16(p, p.length), lo = f.length - 2;
            int got = cmd == 3 ? (f[lo] & 0xFF | (f[lo + 1] & 0xFF) << 8) : ((f[lo] & 0xFF) << 8 | f[lo + 1] & 0xFF);
            if (p.length < len || got != crc) {
                reply(cmd, sub, 1);                                    // damaged frame: refused
                return;
            }
        }
        switch (cmd) {
            case 0x00: reply(cmd, sub, battery); break;
            case 0x01:
                if (len == 5) {
                    clockWord = p[0] & 0xFF | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
                    clockSetAt = System.currentTimeMillis();
                }
                reply(cmd, sub, 0);
                break;
            case 0x02: if (p.length > 0 && (p[0] == 3 || p[0] == 7)) reply(cmd, sub, 0); break;   // last of a message
            case 0x03: break;                                              // caller name / call state: shown
            case 0x06: {
                int s = steps(), cm = get(0x0405, 75)[0] & 0xFF;
                int[] d = new int[12];
                int[] v = {s, s * cm / 100, s / 25, s / 2};
                for (int i = 0; i < 12; i++) d[i] = v[i / 3] >> 8 * (2 - i % 3) & 0xFF;
                reply(cmd, sub, d);
                break;
            }
            case 0x07: upload(cmd, sub, sub == 3 ? 9 : sub + 1, today.get(sub), null); break;
            case 0x08: upload(cmd, sub, 0, history.peek(), history.peek()); break;
            case 0x09: if (sub == 2) { settings.clear(); break; }          // unbound: forgets its owner's settings
            // fall through: a setting
            case 0x04: case 0x05: case 0x13: case 0x14:
                if (refusing) { reply(cmd, sub, 1); break; }            // the wearer's band says no
                settings.put(cmd << 8 | sub, p);
                reply(cmd, sub, 0);
                break;
            case 0x0B:
                if (sub == 2) {                                          // factory reset
                    settings.clear(); history.clear(); today.clear();
                    stepBase = 0; stepsSince = System.currentTimeMillis(); clockWord = 0;
                }
                reply(cmd, sub, 0);
                break;
            case 0x10:
                if (sub == 2) reply(cmd, sub, firmware[3], firmware[2], firmware[1], firmware[0],
                        master[3], master[2], master[1], master[0]);
                else if (sub == 3) reply(cmd, sub, touch[0], touch[1], touch[2], touch[3]);
                else reply(cmd, sub, 'V', 'I', 'B', 'Y', 'T', 'E');
                break;
            case 0x12: readBack(sub); break;
            case 0xFA: break;
            default: reply(cmd, sub, 0);
        }
    }

    /** 12 sub: settings as last written (defaults after a reset). */
    private void readBack(int sub) {
        switch (sub) {
            case 1: {                                  // goal BE32, hr upper, lower, hr switch, sedentary, led, motor
                byte[] goal = get(0x0403, 0, 0, 0x27, 0x10), hr = get(0x0501, 180, 50);
                reply(0x12, 1, goal[0], goal[1], goal[2], goal[3], hr[0], hr[1], get(0x0503, 1)[0],
                        get(0x0903, 0)[0], get(0x0905, 0)[0], 0);
                break;
            }
            case 2: reply(0x12, 2, ints(Arrays.copyOf(get(0x0401), 9))); break;              // 3 alarms
            case 3: reply(0x12, 3, ints(get(0x0402, 1, 30, 175, 70))); break;                // sex age cm kg
            case 5: reply(0x12, 5, ints(Arrays.copyOf(get(0x0906, 1, 8, 0, 22, 0), 5))); break;
            case 6: reply(0x12, 6, ints(get(0x0405, 75))); break;                            // stride cm
            case 7: reply(0x12, 7, ints(Arrays.copyOf(get(0x0903, 0, 9, 0, 12, 0, 14, 0, 18, 0), 9))); break;
            case 8: reply(0x12, 8, ints(get(0x090B, 0))); break;                             // wrist flip
            case 9: reply(0x12, 9, ints(get(0x090C, 0))); break;                             // auto record
            default: reply(0x12, sub, 1);
        }
    }

    private byte[] get(int key, int... defaults) {
        byte[] v = settings.get(key);
        if (v != null && v.length >= defaults.length) return v;
        byte[] d = new byte[defaults.length];
        for (int i = 0; i < d.length; i++) d[i] = (byte) defaults[i];
        return d;
    }

    private static int[] ints(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[i] & 0xFF;
        return r;
    }

    // ---------------------------------------------------------------- bulk (BAT)

    /** Answers a 07/08 request: status 1 and an upload of type `type` on BAT, or status 0 when there's none. */
    private void upload(int cmd, int sub, int type, byte[] payload, byte[] historyDay) {
        if (payload == null || segments != null) {
            reply(cmd, sub, 0);
            return;
        }
        reply(cmd, sub, 1);
        segments = new ArrayList<>();
        for (int off = 0, seq = 0; off < payload.length; off += 393, seq++) {
            byte[] seg = Arrays.copyOf(new byte[]{(byte) 0xDD, (byte) 0xAA, (byte) 0x82, 2, 3, (byte) type, (byte) seq},
                    7 + Math.min(393, payload.length - off));
            System.arraycopy(payload, off, seg, 7, seg.length - 7);
            segments.add(seg);
        }
        segment = 0;
        uploadDone = historyDay;
        notify(UartService.BAT_DATA_NOTIFY_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0x82, 1, 0});
    }

    private void sendSegment() {
        byte[] seg = segments.get(segment);
        for (int off = 0; off < seg.length; off += 20) {
            notify(UartService.BAT_DATA_NOTIFY_UUID, Arrays.copyOfRange(seg, off, Math.min(seg.length, off + 20)));
        }
        int crc = crc16(seg, seg.length);
        notify(UartService.BAT_DATA_NOTIFY_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0x82, 3, 5, (byte) segment,
                (byte) (seg.length >> 8), (byte) seg.length, (byte) (crc >> 8), (byte) crc});
    }

    private synchronized void bulk(byte[] v) {
        if (v.length >= 7 && v[0] == 0x55 && v[1] == (byte) 0xAA && v[2] == (byte) 0x80 && v[3] == (byte) 0x82) {
            if (segments == null) return;                                    // the app's answer to our upload
            int phase = v[4], result = v[6];
            if (phase == 1) {
                sendSegment();
            } else if (phase == 3) {
                if (result == 0) segment++;
                if (segment < segments.size()) sendSegment();
                else notify(UartService.BAT_DATA_NOTIFY_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0x82, 4, 0});
            } else if (phase == 4) {
                if (uploadDone != null) history.remove(uploadDone);
                segments = null;
            }
        } else if (v.length >= 5 && v[0] == 0x55 && v[1] == (byte) 0xAA && v[2] == 0x0F) {   // a download
            int phase = v[3], result = 0;
            if (phase == 1) {
                downloadType = v[9] & 0xFF;
                file.reset();
                packet.reset();
            } else if (phase == 3) {
                byte[] pk = packet.toByteArray();
                int len = (v[7] & 0xFF) << 8 | v[8] & 0xFF, crc = (v[9] & 0xFF) << 8 | v[10] & 0xFF;
                result = len <= pk.length && len >= 8 && crc16(pk, len) == crc ? 0 : 1;
                if (result == 0 && refusals > 0) { refusals--; result = 2; }    // told to refuse it
                if (result == 0) file.write(pk, 8, len - 8);
                packet.reset();
            } else if (phase == 4) {
                byte[] data = file.toByteArray(), kept = new byte[data.length + 1];
                kept[0] = (byte) downloadType;
                System.arraycopy(data, 0, kept, 1, data.length);
                downloads.add(kept);
            }
            notify(UartService.BAT_DATA_NOTIFY_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0xFA, 0x0F, (byte) phase, 1,
                    (byte) result});
        } else if (v.length > 0 && v[0] == (byte) 0xDD) {
            packet.write(v, 0, v.length);                                    // a slice of a download packet
        } else if (packet.size() > 0) {
            packet.write(v, 0, v.length);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** CRC-16 as the band checks it: poly 0x1021, init 0xFFFF, result inverted. */
    public static int crc16(byte[] b, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
        }
        return ~crc & 0xFFFF;
    }

    private static int word(Calendar c) {
        return (c.get(Calendar.YEAR) - 2016 & 0xF) << 26 | (c.get(Calendar.MONTH) + 1) << 22
                | c.get(Calendar.DAY_OF_MONTH) << 17 | c.get(Calendar.HOUR_OF_DAY) << 12
                | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
    }

    private static void put(byte[] b, int at, int n, int v) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> 8 * (n - 1 - i));
    }

    private volatile boolean refusing;

    /** From now on the band refuses (true) or takes (false) every setting it is sent: status 1, nothing kept. */
    public void refuseSettings(boolean refuse) {
        refusing = refuse;
    }

    /** Refuses the next n download packets (answers their check with 2, as a band whose flash write failed). */
    public synchronized void refuse(int n) {
        refusals = n;
    }

    /** The band's debug output (0x81 text frames), sent only while the app has it switched on (09 01 value 1). */
    public synchronized void debugOutput(String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_8), f = new byte[5 + t.length];
        f[0] = 0x55; f[1] = (byte) 0xAA; f[2] = (byte) 0x81; f[4] = (byte) t.length;
        System.arraycopy(t, 0, f, 5, t.length);
        if (get(0x0901, 0)[0] == 1) notify(UartService.TX_CHAR_UUID, f);
    }

    /** A six-axis recording as an activity block for setToday(2, ...), started now: the 10-byte head (version 0),
     *  16 bytes, one 20-byte row a sample (x, y, z accelerations and magnetometer LE16, pitch and roll LE floats),
     *  then the 26-byte tail (steps, metres, kcal BE24, end time) between ff ff ff ff and ff ff ff fe. */
    public static byte[] sixAxisRecord(float[]... rows) {
        byte[] r = new byte[4 + 26 + 20 * rows.length + 26 + 4];
        Arrays.fill(r, 0, 4, (byte) 0xFF);
        int w = word(Calendar.getInstance());
        put(r, 4, 4, w);
        r[8] = 1;                                                       // interval
        for (int i = 0; i < rows.length; i++) {
            int at = 30 + 20 * i;
            for (int k = 0; k < 6; k++) put(r, at + 2 * k, 2, Short.reverseBytes((short) rows[i][k]));
            put(r, at + 12, 4, Integer.reverseBytes(Float.floatToIntBits(rows[i][6])));
            put(r, at + 16, 4, Integer.reverseBytes(Float.floatToIntBits(rows[i][7])));
        }
        int tail = 30 + 20 * rows.length;
        put(r, tail, 3, rows.length);
        put(r, tail + 9, 4, w);
        put(r, r.length - 4, 4, 0xFFFFFFFE);
        return r;
    }

    /** The wearer silences the ringer of an incoming call on the band. */
    public void mute() {
        notify(UartService.TX_CHAR_UUID, new byte[]{0x55, (byte) 0xAA, (byte) 0x83, 3, 0});
    }
}
