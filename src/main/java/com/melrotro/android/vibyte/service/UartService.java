/*
 * Bound service that keeps one GATT connection to the device address saved in DevicePrefs, writes
 * bytes to the RX and BAT write characteristics, and hands every notification to ReceiveManager.
 * Writes and notification enables go into one queue that next() drains only while busy is false;
 * the write callbacks clear busy through done(), so one GATT write is outstanding at a time. After
 * discovery, four enables are queued and the services-discovered broadcast is queued last, so it
 * goes out only after their descriptor writes are answered or fail to start. initialize() must run
 * before connect().
 */
package com.melrotro.android.vibyte.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.ReceiveManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.storage.DevicePrefs;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙GATT连接服务：连接已绑定的手环，收发UART/BAT数据。
 * GATT操作（写特征值、写描述符）排队逐个执行，每个等回调后再发下一个。
 */
public class UartService extends Service {
    private static final String TAG = "UartService";

    public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BAT_DATA_WRITE_UUID = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BAT_DATA_NOTIFY_UUID = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID HEART_RATE_CHAR_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID WECHAT_SPORT_CHAR_UUID = UUID.fromString("0000fea1-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_UPDATE_ENABLE_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

    private static final int STATE_DISCONNECTED = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private int mConnectionState = STATE_DISCONNECTED;
    /** 待执行的GATT操作：{特征值/描述符/广播action, 数据} */
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    /**
     * True while a characteristic or descriptor write awaits its callback; next() sends nothing
     * while it is set.
     */
    private boolean busy = false;

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** 连接已保存的设备；已连接或正在连接同一设备时什么也不做 */
    public synchronized boolean connect() {
        StringPair device = DevicePrefs.getInstance(this).loadDevice();
        if (mBluetoothAdapter == null || device == null) return false;
        String address = device.getAddress();
        // Switching to a different saved address first closes the old GATT, which also empties the
        // queue, so writes queued for the old device are dropped.
        if (mBluetoothGatt != null) {
            if (address.equals(mBluetoothDeviceAddress)) return true;
            close();
        }
        // autoConnect is false, so a direct connection is attempted rather than a background one;
        // the outcome arrives in onConnectionStateChange.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // If connectGatt returns null, the state stays DISCONNECTED and connect() returns false,
        // though the address is still recorded.
        mConnectionState = mBluetoothGatt == null ? STATE_DISCONNECTED : STATE_CONNECTING;
        return mBluetoothGatt != null;
    }

    public synchronized void disconnect() {
        if (mBluetoothGatt == null) return;
        // Only a connected GATT is asked to disconnect, and its close() then runs from the
        // STATE_DISCONNECTED callback; a GATT that is still connecting is closed at once.
        if (mConnectionState == STATE_CONNECTED) mBluetoothGatt.disconnect();
        else close();
    }

    /**
     * Emptying the queue and clearing busy means a later connection starts clean and is not
     * blocked waiting for a callback from the old GATT.
     */
    private synchronized void close() {
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        mBluetoothGatt = null;
        mConnectionState = STATE_DISCONNECTED;
        queue.clear();
        busy = false;
    }

    public boolean hasConnectBluetooth() {
        return mBluetoothGatt != null && mConnectionState == STATE_CONNECTED;
    }

    public boolean writeRXCharacteristic(byte[] value) {
        return write(RX_CHAR_UUID, value);
    }

    public boolean writeBatCharacteristic(byte[] value) {
        return write(BAT_DATA_WRITE_UUID, value);
    }

    /** 打开DFU使能特征值的通知，手环随后进入升级模式 */
    public boolean enableUpdateNotify() {
        return enableNotify(DFU_UPDATE_ENABLE_UUID);
    }

    private synchronized boolean write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = find(uuid);
        // Refused unless connected and the characteristic is among the discovered services. The
        // value is cloned, so later changes by the caller do not alter the bytes sent.
        if (ch == null || value == null || !hasConnectBluetooth()) return false;
        queue.add(new Object[]{ch, value.clone()});
        next();
        return true;
    }

    private synchronized boolean enableNotify(UUID uuid) {
        BluetoothGattCharacteristic ch = find(uuid);
        // setCharacteristicNotification only turns on local delivery; the CCCD write queued below
        // is what asks the device to notify. The method returns false when the characteristic or
        // its CCCD is absent.
        if (ch == null || !mBluetoothGatt.setCharacteristicNotification(ch, true)) return false;
        BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
        if (d == null) return false;
        queue.add(new Object[]{d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE});
        next();
        return true;
    }

    /**
     * Returns the first matching characteristic across all discovered services; before discovery
     * the list is empty, so writes and enables return false.
     */
    private BluetoothGattCharacteristic find(UUID uuid) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) return null;
        for (BluetoothGattService s : gatt.getServices()) {
            if (s.getCharacteristic(uuid) != null) return s.getCharacteristic(uuid);
        }
        return null;
    }

    /** 执行下一个排队操作。回调可能在写操作内同步到来，所以先置busy再写 */
    private synchronized void next() {
        // The loop passes over broadcast entries and operations that fail to start within the same
        // call, and stops at the first operation left waiting on a callback.
        while (!busy && !queue.isEmpty() && mBluetoothGatt != null) {
            Object[] op = queue.poll();
            try {
                busy = true;
                // A String entry is a broadcast action: it is sent at once, and busy is dropped so
                // the loop moves on.
                if (op[0] instanceof String) {
                    busy = false;
                    sendBroadcast(new Intent((String) op[0]));
                } else if (op[0] instanceof BluetoothGattDescriptor) {
                    ((BluetoothGattDescriptor) op[0]).setValue((byte[]) op[1]);
                    // A false return means no callback will arrive, so busy is cleared and the
                    // next entry is tried; the same holds for the characteristic write below.
                    if (!mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) op[0])) busy = false;
                } else {
                    ((BluetoothGattCharacteristic) op[0]).setValue((byte[]) op[1]);
                    if (!mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic) op[0])) busy = false;
                }
            } catch (Exception e) {
                // The failing entry is dropped and logged, and the loop continues with the next
                // one.
                busy = false;
                Log.e(TAG, "GATT操作失败 : " + e.toString());
            }
        }
    }

    /**
     * Both write callbacks call this whatever their status, so a failed write still lets the queue
     * advance.
     */
    private synchronized void done() {
        busy = false;
        next();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The connected broadcast goes out before discovery, but writes keep returning false
            // until services are discovered, because find() sees no services yet.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                NotificationAccessService.BLUTOOTH_CONNECT_STATUS = true;
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close() runs before the broadcast, so receivers already see
                // hasConnectBluetooth() as false, and any queued operations are gone.
                close();
                NotificationAccessService.BLUTOOTH_CONNECT_STATUS = false;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery enables nothing and sends no services-discovered broadcast.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            // Holding the lock keeps the four enables and the broadcast entry together in the
            // queue; only the first is sent now and the rest follow through done(). An enable
            // whose characteristic is absent is simply skipped.
            synchronized (UartService.this) {
                enableNotify(TX_CHAR_UUID);
                enableNotify(BAT_DATA_NOTIFY_UUID);
                enableNotify(HEART_RATE_CHAR_UUID);
                enableNotify(WECHAT_SPORT_CHAR_UUID);
                queue.add(new Object[]{ACTION_GATT_SERVICES_DISCOVERED, null});
                next();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // An exception from parsing is logged here, so it never escapes into the GATT callback
            // thread.
            try {
                ReceiveManager.getInstance(getApplicationContext()).dispatch(ACTION_DATA_AVAILABLE, characteristic);
            } catch (Exception e) {
                Log.e(TAG, "数据解析出错 : " + e.toString());
            }
        }
    };
}
