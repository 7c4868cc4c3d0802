/*
 * Builds seven-byte batch-data response packets and writes them through
 * UartService.writeBatCharacteristic. All three send methods fill the same prefix into
 * responseBuffer, copy those seven bytes to the front of a reused 20-byte buffer and send the
 * whole buffer. They differ only in their log text. One shared instance owns the buffers, so sends
 * must not overlap.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BatMessageManagerBase;
import com.melrotro.android.vibyte.service.UartService;

/**
 * 批量数据响应消息管理，向设备发送批量数据的响应包。
 */
public class BatResponseMessageManager implements BatMessageManagerBase {
    private UartService uartService;
    private static BatResponseMessageManager instance = null;
    private final String TAG = "BleMessageManagerImpl";

    private byte[] headBuffer;
    /**
     * Holds the seven response bytes: 0x55 0xAA 0x80, then data type, data code, a fixed 0x01 and
     * the version.
     */
    private byte[] responseBuffer;
    /**
     * Sent whole at 20 bytes long; this class only ever writes indexes 0–6, so bytes 7–19 stay
     * zero.
     */
    private byte[] packetBuffer;

    private BatResponseMessageManager(UartService mService) {
        this.uartService = mService;
        headBuffer = new byte[5];
        responseBuffer = new byte[7];
        packetBuffer = new byte[20];
    }

    /**
     * Creates the instance on first use; the service passed on later calls is ignored, so the
     * first caller's UartService carries every packet.
     */
    public static BatResponseMessageManager getInstance(UartService mService) {
        if (instance == null) {
            instance = new BatResponseMessageManager(mService);
        }
        return instance;
    }

    /**
     * 发送响应批量数据头包。
     */
    @Override
    public void sendBatHeadResponse(int datatype, int datacode, int version) {
        responseBuffer[0] = 0x55;
        responseBuffer[1] = (byte) 0xAA;
        responseBuffer[2] = (byte) 0x80;
        // Each int is narrowed to its low byte, e.g. datatype 0x1A5 is sent as 0xA5.
        responseBuffer[3] = (byte) datatype;
        responseBuffer[4] = (byte) datacode;
        responseBuffer[5] = (byte) 0x01;
        responseBuffer[6] = (byte) version;
        // Any exception from the copy or the write, including one from a null uartService, is
        // caught and only logged; the caller gets no result or signal.
        try {
            System.arraycopy(responseBuffer, 0, packetBuffer, 0, 7);// 从responseBuffer复制到packetBuffer
            uartService.writeBatCharacteristic(packetBuffer);
            Log.e(TAG, "发送响应批量数据头包命令..............................");
        } catch (Exception e) {
            Log.e(TAG, "发送响应批量数据头包命令......error : " + e.toString());
        }
    }

    @Override
    public void sendBatCrsResponse(int datatype, int datacode, int version) {
        responseBuffer[0] = 0x55;
        responseBuffer[1] = (byte) 0xAA;
        responseBuffer[2] = (byte) 0x80;
        responseBuffer[3] = (byte) datatype;
        responseBuffer[4] = (byte) datacode;
        responseBuffer[5] = (byte) 0x01;
        responseBuffer[6] = (byte) version;
        try {
            System.arraycopy(responseBuffer, 0, packetBuffer, 0, 7);// 从responseBuffer复制到packetBuffer
            uartService.writeBatCharacteristic(packetBuffer);
            Log.e(TAG, "发送响应批量数据校验包命令..............................");
        } catch (Exception e) {
            Log.e(TAG, "发送响应批量数据校验包命令......error : " + e.toString());
        }
    }

    @Override
    public void sendEndCrsResponse(int datatype, int datacode, int version) {
        responseBuffer[0] = 0x55;
        responseBuffer[1] = (byte) 0xAA;
        responseBuffer[2] = (byte) 0x80;
        responseBuffer[3] = (byte) datatype;
        responseBuffer[4] = (byte) datacode;
        responseBuffer[5] = (byte) 0x01;
        responseBuffer[6] = (byte) version;
        try {
            System.arraycopy(responseBuffer, 0, packetBuffer, 0, 7);// 从responseBuffer复制到packetBuffer
            uartService.writeBatCharacteristic(packetBuffer);
            Log.e(TAG, "发送响应批量数据结束包命令..............................");
        } catch (Exception e) {
            Log.e(TAG, "发送响应批量数据结束包命令......error : " + e.toString());
        }
    }
}
