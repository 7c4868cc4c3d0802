/*
 * Reassembles a batch upload from the device, framed by start, validate and end control frames. A
 * start frame resets every buffer and sets receiving. Raw notifications that follow are appended
 * to tempBuffer. A validate frame checks the CRC over the collected bytes and, if it matches and
 * the sequence byte is new, appends the packet to historyBuffer. An end frame hands historyBuffer
 * to DataParser. Start frames, end frames and validate frames of at least 10 bytes are
 * acknowledged through BatResponseMessageManager. Frames with type byte 250 carry the device's
 * replies to app-sent uploads and are rebroadcast. All state lives in one shared instance.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BatResponseMessageManager;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;
import com.melrotro.android.vibyte.util.Crc16Utils;
import com.melrotro.android.vibyte.util.DataParser;

public class BatchDataParser extends BaseParser {
    /**
     * True only between a start frame and an end frame; raw notifications outside that window are
     * logged and dropped.
     */
    private boolean receiving;
    /**
     * Accumulated payload of all validated packets; historyOffset is the count of valid bytes in
     * it and is what DataParser receives.
     */
    private byte[] historyBuffer;
    private byte[] receiveBuffer;
    /**
     * Collects the raw notifications of the current packet until its validate frame; tempLength is
     * the write position.
     */
    private byte[] tempBuffer;
    private int tempOffset;
    private int tempLength;
    private int historyOffset;
    /**
     * Kept equal to tempLength, since both grow by each chunk's length and are reset together at
     * start and validate frames.
     */
    private int perDataSize;
    private static BatchDataParser instance = null;
    final int bufferSize = 1048576;
    int packetCount;
    /**
     * Sequence byte (index 6) of the last appended packet. A validate frame whose packet repeats
     * it is acknowledged but not appended again, so a resent packet is stored once.
     */
    int lastSequence;
    private String tag = "BatDataParse";
    /**
     * Status sent with each acknowledgement: 0 on success, or 1 in the low byte with the type byte
     * in the high byte on failure; for type 130 that is 1 | 0x8200 = 0x8201.
     */
    int errorCode;

    private BatchDataParser(Context context) {
        super(context);
        this.packetCount = 0;
        this.lastSequence = -99;
        this.errorCode = 0;
        this.receiving = false;
        this.historyBuffer = new byte[1048576];
        this.receiveBuffer = new byte[400];
        this.tempBuffer = new byte[400];
        this.tempLength = 0;
        this.perDataSize = 0;
        this.tempOffset = 0;
        this.historyOffset = 0;
    }

    /**
     * Lazily creates the one shared parser; the Context from the first call is kept and later
     * arguments are ignored.
     */
    public static BatchDataParser getInstance(Context context) {
        if (instance == null) {
            instance = new BatchDataParser(context);
        }

        return instance;
    }

    public void parseCharacteristic(String ac,
                                    BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();

        // An empty notification has nothing to append or dispatch, so it is ignored before any
        // state changes.
        if(null == data || data.length <= 0){
            return;
        }
        // Control frame: the fixed two-byte marker, type byte 130 and a flag at index 3; four
        // bytes is the minimum needed to read the flag.
        if (data.length >= 4 && data[0] == 0x55 && data[1] == (byte) 0xAA
                && (data[2] & 0xFF) == 130) {

            int headData = data[2] & 0xFF;

            int flag = data[3] & 0xFF;


            switch (flag) {
                case 0x03:
                    if (data.length >= 10 && data[0] == 0x55 && data[1] == (byte) 0xAA) {
                        Log.e(tag, "=============================================><批量数据上传校验> ");

                        // Packet length and CRC are big-endian 16-bit values at bytes 6–7 and 8–9;
                        // for example, bytes 0x01 0x2C give a length of 300.
                        int cmdLen = (data[6] << 8 & 0xff00) | (data[7] & 0xff);
                        int crcSign = (data[8] << 8 & 0xff00) | (data[9] & 0xff);

                        byte xxxx = tempBuffer[6];

                        Log.e(tag,"tmp_offset = "+tempOffset+"   perDataSize = "+perDataSize+"  packetLen = "+cmdLen+"  xxxx = "+xxxx);
                        Log.e(tag, "--------xxxxxxxx-packetLen = " + cmdLen);

                        // The length must cover at least the 7-byte header dropped below and fit
                        // in the 400-byte tempBuffer. The CRC16 over the first cmdLen collected
                        // bytes must equal the frame's CRC; otherwise the packet is rejected with
                        // the error code.
                        if (cmdLen >= 7 && cmdLen <= tempBuffer.length
                                && crcSign == Crc16Utils.crc16(tempBuffer, cmdLen)) {
                            try {
                                // tempOffset is 0 at every validate frame, so receiveBuffer holds
                                // the current packet from index 0. A copy running past 400 bytes
                                // is caught and only logged.
                                System.arraycopy(tempBuffer, 0, receiveBuffer, tempOffset, perDataSize);
                                tempOffset += tempLength;
                            } catch (Exception e) {
                                Log.e(tag, "获取历史数据出错1---》" + e.toString());
                            }
                            errorCode = 0;

                            try{
                                // the first packet is kept whole, later packets drop their 7-byte header
                                if (lastSequence != receiveBuffer[6]) {
                                    // Counts the distinct packets appended during this upload.
                                    packetCount++;
                                    if (receiveBuffer[6] == 0) {
                                        // Example with cmdLen 300: sequence 0 appends all 300
                                        // bytes, while any other sequence appends bytes 7 to 299,
                                        // so historyOffset grows by 293.
                                        System.arraycopy(receiveBuffer, 0, historyBuffer,historyOffset,
                                                cmdLen);

                                        historyOffset += cmdLen;
                                        lastSequence = receiveBuffer[6];
                                    } else {
                                        System.arraycopy(receiveBuffer, 7, historyBuffer, historyOffset,
                                                cmdLen - 7);
                                        historyOffset = historyOffset + cmdLen - 7;
                                        lastSequence = receiveBuffer[6];
                                    }
                                }else{
                                    Log.e(tag, "历史数据校验包  prevSeq == tempBuffer[0] --->his_offset 不变化");
                                }
                            }catch(Exception e){
                                Log.e(tag, "检察步骤....... <3> ..........错误 :"+e.toString());
                                errorCode = 1 | (headData << 8 & 0xff00);
                            }
                            
                        } else {
                            Log.e(tag, "校验出错");
                            errorCode = 1 | (headData << 8 & 0xff00);
                        }
                        // Per-packet state is cleared whether the check passed or failed, so the
                        // next packet collects from index 0 into a fresh buffer.
                        perDataSize = 0;
                        tempLength = 0;
                        tempOffset = 0;
                        tempBuffer = new byte[400];
                        // The acknowledgement carries the type byte, the flag and errorCode, so
                        // the device learns whether this packet was accepted.
                        BatResponseMessageManager.getInstance(SJJLApplication.application.getService()).sendBatHeadResponse(headData,
                                flag, errorCode);
                    } else {
                        Log.e(tag, "校验包不是55AA开始.");
                    }
                    // Runs for every validate frame, including malformed ones, so the sync stays
                    // marked as running.
                    markActive();
                    break;
                case 0x01:
                    markActive();
                    if (data[0] == 0x55 && data[1] == (byte) 0xAA) {
                        Log.e(tag, "=============================================><批量数据上传开始>" );
                        // Fresh buffers and counters discard any unfinished upload, so a start
                        // frame arriving mid-transfer restarts collection from empty.
                        historyBuffer = new byte[1048576];
                        receiveBuffer = new byte[400];
                        tempBuffer = new byte[400];
                        historyOffset = 0;
                        packetCount = 0;
                        lastSequence = -99;

                        receiving = true;

                        tempLength = 0;
                        tempOffset = 0;

                        errorCode = 0;
                        perDataSize = 0;

                        BatResponseMessageManager.getInstance(SJJLApplication.application.getService()).sendBatHeadResponse(headData,
                                flag, errorCode);
                        sendAction("com.melrotro.android.vibyte.batdata.start");
                    }
                    break;
                case 0x04:
                    if (data[0] == 0x55 && data[1] == (byte) 0xAA) {
                        Log.e(tag, "=============================================><批量数据上传结束>" );
                        // The end acknowledgement reports success in the low byte, with the type
                        // byte in the high byte, for example 0x8200 for type 130.
                        errorCode = 0 | (headData << 8 & 0xff00);
                        BatResponseMessageManager.getInstance(SJJLApplication.application.getService()).sendBatHeadResponse(headData,
                                flag, errorCode);

                        // Clearing this before parsing means raw notifications that follow the end
                        // frame are no longer collected.
                        receiving = false;

                        Log.e(tag, "his_offset=" + historyOffset);

                        try {
                            // Only the first historyOffset bytes are valid. A parsing failure is
                            // logged, and the collected data is then dropped by the reset below.
                            DataParser.getInstance().receive(historyBuffer, historyOffset);
                        }catch(Exception e){
                            Log.e(tag, "历史数据解析出错,没有保存至文件!" + e.toString());
                        }

                        // historyBuffer itself is kept until the next start frame replaces it.
                        historyOffset = 0;
                        packetCount = 0;
                        sendAction("com.melrotro.android.vibyte.batdata.end");
                    }
                    markActive();
                    break;
                default:
                    break;
            }
        }else if (data.length >= 5 && data[0] == 0x55 && data[1] == (byte) 0xAA && (data[2] & 0xFF) == 250
                ) {
            int subFlag = data[3] & 0xFF;
            int rspCmdFlag = data[4] & 0xFF;


            if (subFlag == 15) {
                // 批量数据上传回复命令
                switch (rspCmdFlag) {
                    case 0x01:
                        Log.e(tag, "收到响应批量数据发送开始包");
                        sendAction("com.melrotro.android.vibyte.d20.update.responce.startpackage");
                        sendAction("com.melrotro.android.vibyte.word.update.responce.startpackage");
                        sendAction("com.melrotro.android.vibyte.alp.update.responce.startpackage");
                        sendAction("com.melrotro.android.vibyte.theme.upload.responce.startpackage");
                        break;
                    case 0x03:
                        // The status byte at index 6 is sent as decimal text, and a byte of 0x80
                        // or above arrives negative; for example, 0xFF becomes "-1".
                        Log.e(tag, "收到响应批量数据发送校验包 :" + (int) data[6]);
                        sendStringValue("com.melrotro.android.vibyte.d20.update.responce.validatepackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.word.update.responce.validatepackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.alp.update.responce.validatepackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.theme.upload.responce.validatepackage", data[6]);
                        break;
                    case 0x04:
                        Log.e(tag, "收到响应批量数据发送结束包" + (int) data[6]);
                        sendStringValue("com.melrotro.android.vibyte.d20.update.responce.endpackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.word.update.responce.endpackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.alp.update.responce.endpackage", data[6]);
                        sendStringValue("com.melrotro.android.vibyte.theme.upload.responce.endpackage", data[6]);
                        break;
                    default:
                        break;
                }
            }

        } else {
            // Any other notification is raw packet data, appended only while receiving. A chunk
            // that would push tempBuffer past 400 bytes throws, is logged and is dropped, leaving
            // tempLength unchanged.
            try {
                if (receiving) {
                    System.arraycopy(data, 0, tempBuffer, tempLength, data.length);
                    tempLength += data.length;
                    perDataSize += data.length;
                } else {
                    Log.e(tag, "recvHistoryFlag :不是历史数据。。。 data[2] = " + (data[2] & 0xFF));
                }

            } catch (Exception e) {
                Log.e(tag, "获取历史数据出错2---》" + e.toString());
            }
            markActive();
        }
    }

    /**
     * Marks SynchronizeManager as syncing and records now as its last activity. It is called for
     * raw data and for start, validate and end frames, but not for reply frames or unknown flags.
     */
    private void markActive() {
        SynchronizeManager.isSyncing = true;
        SynchronizeManager.lastTimestamp = System.currentTimeMillis();

    }
}
