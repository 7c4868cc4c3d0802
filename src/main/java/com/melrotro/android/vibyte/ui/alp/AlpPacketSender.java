/*
 * Builds the byte frames for the upload and writes them through
 * UartService.writeBatCharacteristic. There is a start frame with the file length, then data
 * frames, then an end frame. Each data frame is split into writes of at most 20 bytes and is
 * followed by a validation frame that carries a CRC over the whole frame. The sender is a single
 * shared instance holding one UartService. If that reference is null, each send method first takes
 * the service from the application object. AlpService decides the order: start, then data and
 * validation for each chunk, then end.
 */
package com.melrotro.android.vibyte.ui.alp;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.Crc16Utils;
import com.melrotro.android.vibyte.service.UartService;

public class AlpPacketSender {

    private static AlpPacketSender instance;
    private UartService uartService;

    String TAG = "TransportHandler";

    private AlpPacketSender(UartService uartService) {
        this.uartService = uartService;
    }

    /**
     * Only the first call uses its argument. Later calls return the existing instance and ignore
     * the service passed in.
     */
    public static AlpPacketSender getInstance(UartService uartService) {
        if (instance == null) {
            instance = new AlpPacketSender(uartService);
        }
        return instance;
    }

    /**
     * Fills a 20-byte frame: five fixed header bytes, the length in big-endian order at bytes 5–8,
     * one fixed byte, then the first two bytes that readFileDecoded returns at bytes 10–11. The
     * remaining bytes stay zero. For example, a length of 1000 (0x3E8) gives 00 00 03 E8. If fewer
     * than two bytes are returned, arraycopy throws, and AlpService's onCreate catches that.
     */
    public void sendStartPacket(int fileLength) {
        byte[] head = new byte[5];
        byte[] data = new byte[20];
        head[0] = (byte) 0x55;
        head[1] = (byte) 0xAA;
        head[2] = (byte) 0x0F;
        head[3] = (byte) 0x01;
        head[4] = (byte) 0x07;

        System.arraycopy(head, 0, data, 0, 5);
        data[5] = (byte) ((fileLength >> 24) & 0xFF);
        data[6] = (byte) ((fileLength >> 16) & 0xFF);
        data[7] = (byte) ((fileLength >> 8) & 0xFF);
        data[8] = (byte) (fileLength & 0xFF);
        data[9] = (byte) 0x0A;
        Log.e(TAG, "======================>" + PickerData.getAlpFilePath());
        System.arraycopy(FileHandler.getInstance().readFileDecoded(PickerData.getAlpFilePath()), 0, data, 10, 2);
        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送alp开始包。。。。");
        uartService.writeBatCharacteristic(data);

    }

    /**
     * The frame is an 8-byte header holding the 16-bit package number at bytes 6–7, followed by
     * dataItemLength bytes of payload. dataContent must hold at least that many bytes.
     */
    public void sendDataPacket(byte[] dataContent, int dataItemLength, int packageNum) {
        byte[] head = new byte[8];
        byte[] data = new byte[8 + dataItemLength];
        head[0] = (byte) 0xDD;
        head[1] = (byte) 0xAA;
        head[2] = (byte) 0x0F;
        head[3] = (byte) 0x02;
        head[4] = (byte) 0x03;
        head[5] = (byte) 0x0A;
        head[6] = (byte) ((packageNum >> 8) & 0xFF);
        head[7] = (byte) (packageNum & 0xFF);

        System.arraycopy(head, 0, data, 0, 8);
        System.arraycopy(dataContent, 0, data, 8, dataItemLength);
        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送alp升级数据包。。。。");

        // 按20字节分包发送，最后一包为剩余长度
        byte[] d = new byte[20];
        // Splits the frame into 20-byte writes plus one shorter last write. A 392-byte payload
        // gives 400 bytes, so 20 writes, and remain is set to 20 so the last write is full. A
        // 100-byte payload gives 108 bytes, so five full writes and a final write of 8.
        int limit = (dataItemLength + 8) / 20;
        int remain = (dataItemLength + 8) % 20;
        String print = "";
        if (remain > 0) {
            limit++;
        } else {
            remain = 20;
        }
        for (int i = 0; i < limit; i++) {
            if (i < limit - 1) {
                print = "";
                for (int j = 0; j < 20; j++) {
                    d[j] = data[i * 20 + j];
                    print = print + "  " + d[j];
                }
                Log.e(TAG, "准备发送 : " + print);
                uartService.writeBatCharacteristic(d);
            } else {
                byte[] dd = new byte[remain];
                print = "";
                for (int j = 0; j < remain; j++) {
                    dd[j] = data[i * 20 + j];
                    print = print + "  " + dd[j];
                }
                Log.e(TAG, "准备发送(最后一包) : " + print);
                uartService.writeBatCharacteristic(dd);
            }
            // Pauses 5 ms after each write, on the thread that called this method.
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
        // The CRC covers the header as well as the payload, because the whole framed array is
        // passed with length dataItemLength + 8. Any exception here, including one from sending
        // the validation frame, is caught and ignored.
        try {
            Thread.sleep(30);
            sendValidatePacket(packageNum, data, dataItemLength + 8);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a 20-byte frame: five fixed header bytes, the package number at bytes 5–6, the frame
     * length at bytes 7–8, and the two CRC bytes from Crc16Utils at bytes 9–10. For example,
     * package 3 with length 400 (0x190) gives 00 03 01 90.
     */
    private void sendValidatePacket(int pakageNum, byte[] data, int dataLength) {

        byte[] head = new byte[5];
        byte[] packet = new byte[20];
        head[0] = (byte) 0x55;
        head[1] = (byte) 0xAA;
        head[2] = (byte) 0x0F;
        head[3] = (byte) 0x03;
        head[4] = (byte) 0x06;

        System.arraycopy(head, 0, packet, 0, 5);
        packet[5] = (byte) (pakageNum >> 8 & 0xFF);
        packet[6] = (byte) (pakageNum & 0xFF);
        packet[7] = (byte) (dataLength >> 8 & 0xFF);
        packet[8] = (byte) (dataLength & 0xFF);
        byte[] crc = Crc16Utils.crc16Bytes(data, dataLength);
        System.arraycopy(crc, 0, packet, 9, 2);

        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送alp升级校验包。。。。" + "   pakageNum=" + pakageNum + "  dataLength=" + dataLength + "  crcBytes[0]=" + crc[0] + "  crcBytes[1]=" + crc[1]);
        uartService.writeBatCharacteristic(packet);
    }

    /**
     * Only the five header bytes are set. The other 15 bytes stay at Java's default of zero.
     */
    public void sendEndPacket() {

        byte[] head = new byte[5];
        byte[] data = new byte[20];
        head[0] = (byte) 0x55;
        head[1] = (byte) 0xAA;
        head[2] = (byte) 0x0F;
        head[3] = (byte) 0x04;
        head[4] = (byte) 0x00;

        System.arraycopy(head, 0, data, 0, 5);
        if (uartService == null) {
            Log.e(TAG, "mService == null");
            uartService = SJJLApplication.application.getService();
        }
        Log.e(TAG, "发送alp升级结束包。。。。");
        uartService.writeBatCharacteristic(data);
    }


}
