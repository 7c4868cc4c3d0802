/*
 * Builds command-code 0x13 packets and writes them to the device through
 * UartService.writeRXCharacteristic, returning that call's result. Every method writes the same
 * five-byte header into commandBuffer (0x55 0xAA 0x13 0x00, then the payload length) and builds a
 * fresh payload of two or six bytes. It copies header and payload into the shared 20-byte
 * packetBuffer and appends a CRC-16 computed over the payload alone. Methods differ only in the
 * two selector bytes that open the payload and in what follows them: four bytes of an int, three
 * one-byte arguments, or zeros. One instance owns both buffers, so sends must not run
 * concurrently.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.util.Crc16Utils;

public class BleTestCommandManager implements BleMessageManagerBase {
    private UartService uartService;
    private static BleTestCommandManager instance = null;
    private final String TAG = "BleMessageTestManager";
    /**
     * Scratch space for the five header bytes; every send rewrites all five, so nothing carries
     * over between methods.
     */
    private byte[] commandBuffer;
    /**
     * Frame handed whole to the write call: header at 0–4, payload from 5, CRC directly after the
     * payload.
     */
    private byte[] packetBuffer;

    public static boolean testEnabled = false;

    /**
     * Both buffers are allocated once and reused; the service may be null here and is then looked
     * up inside each send.
     */
    private BleTestCommandManager(UartService mService) {
        this.uartService = mService;
        commandBuffer = new byte[5];
        packetBuffer = new byte[20];
    }

    /**
     * Only the first call's service is kept; if it was null, the first send looks up the
     * application's service and stores it in the field.
     */
    public static BleTestCommandManager getInstance(UartService mService) {
        if (instance == null) {
            instance = new BleTestCommandManager(mService);
        }
        return instance;
    }

    //内容: 0x01 0x01, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam1(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        // 0x55 0xAA open every frame, byte 2 carries the command code and byte 3 is 0x00 in every
        // method of this class.
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        // Byte 4 is the payload length; it has to agree with the six bytes copied at offset 5 and
        // with the CRC offset 11 = 5 + 6.
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        // A new array on each call, so the CRC below covers only this command's bytes.
        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        content_byte[1] = 0x01;
        // Big-endian split: content 1000 (0x000003E8) gives 00 00 03 E8. For -1 it gives FF FF FF
        // FF, because >> keeps the sign and the mask keeps only the low byte.
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        // Payload fills offsets 5–10, so the value bytes land at 7–10.
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        // The first two bytes returned by Crc16Utils.crc16Bytes go to offsets 11–12; the header is
        // not part of the checksum.
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        // Recovers a service when the instance was built without one; the result is stored, so
        // later sends skip this lookup.
        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        // Returns the write's own success flag. All 20 bytes are passed, of which this call filled
        // the first 13.
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x01 0x02, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam2(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        // Same length 6 as every target method; a different payload size needs this byte, the copy
        // length and the CRC offset changed together.
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        // Selector 0x01 0x02; every other step matches sendMotionTargetParam1.
        content_byte[1] = 0x02;
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        // Overwrites offsets 5–10 from whatever packet was assembled last.
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x01 0x03, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam3(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        // Selector 0x01 0x03; byte order of the value and CRC placement are unchanged.
        content_byte[1] = 0x03;
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x01 0x04, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam4(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        // Selector 0x01 0x04; e.g. content 65536 (0x00010000) goes out as 00 01 00 00.
        content_byte[1] = 0x04;
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x01 0x05, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam5(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        // Selector 0x01 0x05; the largest int, 0x7FFFFFFF, is sent as 7F FF FF FF.
        content_byte[1] = 0x05;
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x01 0x0a, 参数值 4 字节(高位在前)
    public boolean sendMotionTargetParam10(int content) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x01;
        // Second selector byte 0x0a is decimal 10; this class has no target method for 0x06–0x09.
        content_byte[1] = 0x0a;
        content_byte[2] = (byte) ((content >> 24) & 0x000000FF);
        content_byte[3] = (byte) ((content >> 16) & 0x000000FF);
        content_byte[4] = (byte) ((content >> 8) & 0x000000FF);
        content_byte[5] = (byte) (content & 0x000000FF);

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x01, 其余补零
    public boolean sendMotionStateOne() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        // First selector 0x02 with a fixed second byte and no argument.
        content_byte[0] = 0x02;
        content_byte[1] = 0x01;
        // The four zero bytes keep the payload at the six bytes announced in byte 4.
        content_byte[2] = (byte) 0x00;
        content_byte[3] = (byte) 0x00;
        content_byte[4] = (byte) 0x00;
        content_byte[5] = (byte) 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        // The payload never changes, so this method sends the same CRC at 11–12 on every call.
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x02, 其余补零
    public boolean sendMotionStateTwo() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x02;
        // Selector 0x02 0x02, with the same zero-padded constant payload as sendMotionStateOne.
        content_byte[1] = 0x02;
        content_byte[2] = (byte) 0x00;
        content_byte[3] = (byte) 0x00;
        content_byte[4] = (byte) 0x00;
        content_byte[5] = (byte) 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x03 0x00, 后接三个参数各一字节
    public boolean sendMotionStateThreeWithValues(int function, int box, int number) {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x02;
        content_byte[1] = 0x03;
        // Byte 2 stays 0x00, so the three arguments land at packet offsets 8, 9 and 10.
        content_byte[2] = 0x00;
        // Each argument is cut to its low byte without a range check: function 300 (0x12C) is sent
        // as 0x2C, and -1 as 0xFF.
        content_byte[3] = (byte) function;
        content_byte[4] = (byte) box;
        content_byte[5] = (byte) number;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        // Unlike the other state methods, the CRC here depends on the arguments.
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x04, 其余补零
    public boolean sendMotionStateFour() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x02;
        // Selector 0x02 0x04, zero-padded like states one and two.
        content_byte[1] = 0x04;
        content_byte[2] = (byte) 0x00;
        content_byte[3] = (byte) 0x00;
        content_byte[4] = (byte) 0x00;
        content_byte[5] = (byte) 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x05, 其余补零
    public boolean sendMotionStateFive() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x02;
        // Selector 0x02 0x05, zero-padded; the CRC is again constant per method.
        content_byte[1] = 0x05;
        content_byte[2] = (byte) 0x00;
        content_byte[3] = (byte) 0x00;
        content_byte[4] = (byte) 0x00;
        content_byte[5] = (byte) 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x02 0x06, 其余补零
    public boolean sendMotionStateSix() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (6 & 0x000000FF);

        byte[] content_byte = new byte[6];
        content_byte[0] = 0x02;
        // Selector 0x02 0x06, the highest state selector among these methods.
        content_byte[1] = 0x06;
        content_byte[2] = (byte) 0x00;
        content_byte[3] = (byte) 0x00;
        content_byte[4] = (byte) 0x00;
        content_byte[5] = (byte) 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 6);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 11, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x00, 数据长度 2
    public boolean sendMotionQuery0() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        // Query methods announce a two-byte payload, so the header length, both copy sizes and the
        // CRC offset all shrink to match.
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        // Only the two selector bytes, the first being 0x03; no value follows.
        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        content_byte[1] = 0x00;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        // Payload occupies offsets 5–6 only.
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        // The CRC moves to offsets 7–8 (5 + 2), so this call fills 9 bytes of the frame while the
        // write still receives all 20.
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x01, 数据长度 2
    public boolean sendMotionQuery1() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Second selector 0x01; selectors 0x00 through 0x08 each have a method of their own.
        content_byte[1] = 0x01;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x02, 数据长度 2
    public boolean sendMotionQuery2() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x02, in the same nine-byte frame as sendMotionQuery0.
        content_byte[1] = 0x02;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x03, 数据长度 2
    public boolean sendMotionQuery3() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x03; only this byte changes the CRC compared with the neighbouring
        // queries.
        content_byte[1] = 0x03;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x04, 数据长度 2
    public boolean sendMotionQuery4() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x04.
        content_byte[1] = 0x04;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x05, 数据长度 2
    public boolean sendMotionQuery5() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x05.
        content_byte[1] = 0x05;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x06, 数据长度 2
    public boolean sendMotionQuery6() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x06.
        content_byte[1] = 0x06;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x07, 数据长度 2
    public boolean sendMotionQuery7() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x07.
        content_byte[1] = 0x07;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x08, 数据长度 2
    public boolean sendMotionQuery8() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // Selector 0x03 0x08, the last of the consecutive query selectors.
        content_byte[1] = 0x08;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        return uartService.writeRXCharacteristic(packetBuffer);
    }

    //内容: 0x03 0x14, 数据长度 2
    public boolean sendMotionQuery20() {
        //命令编码: 13
        commandBuffer[0] = 0x55;
        commandBuffer[1] = (byte) 0xAA;
        commandBuffer[2] = (byte) 0x13;
        commandBuffer[3] = (byte) 0x00;
        commandBuffer[4] = (byte) (2 & 0x000000FF);

        byte[] content_byte = new byte[2];
        content_byte[0] = 0x03;
        // 0x14 is decimal 20, matching the method's numeric suffix; the frame layout is the same
        // as for the other queries.
        content_byte[1] = 0x14;

        //组装byte
        System.arraycopy(commandBuffer, 0, packetBuffer, 0, 5);
        System.arraycopy(content_byte, 0, packetBuffer, 5, 2);

        //crc校验
        byte[] crc = Crc16Utils.crc16Bytes(content_byte, content_byte.length);
        System.arraycopy(crc, 0, packetBuffer, 7, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送运动目标！");
        // Like every sender here, it reports failure only through the returned boolean; this class
        // makes no retry.
        return uartService.writeRXCharacteristic(packetBuffer);
    }
}
