/*
 * Builds the byte packets of a file upgrade and writes them to the device through UartService. A
 * start packet carries the total size, the type and two leading file bytes. Each numbered data
 * packet is cut into writes of at most 20 bytes and followed by a CRC verify packet, and an end
 * packet closes the upgrade. Every packet starts with a fixed header whose fourth byte numbers the
 * step: 1 start, 2 data, 3 verify, 4 end. Before each write, a null service is fetched again from
 * the application.
 */
package com.melrotro.android.vibyte.ui.word;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.util.Crc16Utils;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.service.UartService;

public class WordUpgradeSender {

    /**
     * Shared by every getInstance call; once it is set, the service passed on later calls is
     * ignored.
     */
    private static WordUpgradeSender instance = null;
    String tag = "TransportHandler";

    private UartService service;
    /** The file type in the start and data packets: 0x0C a font; ThemeTransmitter sends a theme. */
    protected byte type = 0x0c;

    /**
     * Protected so a subclass can reuse the packet code with its own type and file; service may be
     * null here and is fetched on the first send.
     */
    protected WordUpgradeSender(UartService service){
        this.service = service;
    }

    public static WordUpgradeSender getInstance(UartService service){
        if (instance == null){
            instance = new WordUpgradeSender(service);
        }
        return instance;
    }

    /**
     * 发送Word升级开始包。
     * @param flashSize 升级数据大小
     */
    public void sendStartPacket(int flashSize){
        byte[] head,send;
        head = new byte[5];
        send = new byte[20];

        head[0] = 0x55;
        head[1] = (byte) 0xaa;
        head[2] = 0x0f;
        head[3] = 0x01;
        head[4] = 0x07;
        System.arraycopy(head, 0, send, 0, 5);

        // Total size goes big-endian into bytes 5 to 8, e.g. 70000 (0x00011170) gives 00 01 11 70.
        send[5] = (byte) ((flashSize>>24) &0xff);
        send[6] = (byte) ((flashSize>>16) &0xff);
        send[7] = (byte) ((flashSize>>8) &0xff);
        send[8] = (byte) (flashSize &0xff);
        send[9] = type;

        // Copies only the first two decoded file bytes into bytes 10 and 11, so the file must hold
        // at least two bytes or arraycopy throws.
        System.arraycopy(readFileCheck(), 0, send, 10, 2);

        if (null==service){
            Log.e(tag, "mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(tag, "发送Word升级开始包。。。。");
        service.writeBatCharacteristic(send);
    }


    /** The decoded bytes of the file being sent; ThemeTransmitter reads the theme file instead. */
    protected byte[] readFileCheck(){
        return FileHandler.getInstance().readFileDecoded(PickerData.getFlashUpdatePath());
    }

    /**
     * 发送数据包:
     * @param databuffer 数据
     * @param length 数据byte数组长度
     * @param pakageNum 数据包编号
     */
    public void sendDataPackets(byte[] databuffer , int length, int pakageNum){

        int i,j;

        byte[] head,send;
        head = new byte[8];
        // The packet is the 8-byte header followed by the first length bytes of databuffer, which
        // must hold at least that many bytes.
        send = new byte[8+length];

        head[0] = (byte) 0xdd;
        head[1] = (byte) 0xaa;
        head[2] = 0x0f;
        head[3] = 0x02;
        head[4] = 0x03;

        head[5] = type;
        // Only the low 16 bits of the package number are sent, big-endian.
        head[6] = (byte) ((pakageNum>>8) &0xff);
        head[7] = (byte) (pakageNum &0xff);

        System.arraycopy(head, 0, send, 0, 8);
        System.arraycopy(databuffer, 0, send, 8, length);

        if (null==service){
            Log.e(tag, "mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(tag, "发送Word升级数据包。。。。");

        // Splits the packet into 20-byte writes: length 100 gives 108 bytes, which is 5 full
        // writes and a last one of 8; length 32 gives 40 bytes with remainder 0, so loop is 2 and
        // the last write is a full 20.
        int epochs = (8+length)/20;
        int remainder = (8+length)%20;
        int loop;

        byte[] scnd;
        String temp;
        if (remainder>0){
            scnd = new byte[20];
            loop = epochs+1;
        }else{
            scnd = new byte[20];
            loop = epochs;
            remainder = 20;
        }

        // Full chunks reuse one 20-byte buffer that is filled and written before the next chunk
        // refills it; only the last chunk gets an array sized to remainder.
        for(i=0;i<loop;i++){
            if(i<loop-1){
                temp = "";
                for(j=0;j<20;j++){
                    scnd[j] = send[i*20+j];
                    temp +="  "+scnd[j];
                }
                Log.e(tag, "准备发送 : "+temp);
                service.writeBatCharacteristic(scnd);
            }else{
                byte[] smms = new byte[remainder];
                temp="";
                for(j=0;j<remainder;j++){
                    smms[j] = send[i*20+j];
                    temp+="  "+smms[j];
                }
                Log.e(tag, "准备发送(最后一包) : "+temp);
                service.writeBatCharacteristic(smms);
            }
            try {
                // Pauses 5 ms after every write, the last one included.
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }

        try {
            // Waits 30 ms after the data before the verify packet; if the sleep is interrupted,
            // the verify packet is not sent.
            Thread.sleep(30);

            //提交校验
            sendVerifyPacket(pakageNum,send,8+length);
        } catch (Exception e) {
        }
    }


    /**发送数据校验*/
    private void sendVerifyPacket(int pakageNum, byte[] data, int datelength){

        byte[] head,send;
        head = new byte[5];
        send = new byte[20];

        head[0] = 0x55;
        head[1] = (byte) 0xaa;
        head[2] = 0x0f;
        head[3] = 0x03;
        head[4] = 0x06;

        System.arraycopy(head, 0, send, 0, 5);

        // Package number and packet length each take two big-endian bytes, so only their low 16
        // bits reach the device.
        send[5] = (byte) ((pakageNum>>8) &0xff);
        send[6] = (byte) (pakageNum &0xff);

        send[7] = (byte) ((datelength>>8) &0xff);
        send[8] = (byte) (datelength &0xff);

        // The CRC runs over the whole data packet as sent, header included, not over the payload
        // alone; its two bytes fill bytes 9 and 10.
        byte[] crcBytes = Crc16Utils.crc16Bytes(data,datelength);

        System.arraycopy(crcBytes, 0, send, 9, 2);

        if (null==service){
            Log.e(tag, "mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(tag, "发送Word升级校验包。。。。   pakageNum=" +pakageNum+"  dataLength="+datelength
                + "  crcBytes[0]="+crcBytes[0] + "  crcBytes[1]="+crcBytes[1]);
        service.writeBatCharacteristic(send);
    }


    /**发送升级结束*/
    public void sendEndPacket(){

        byte[] head,send;
        head = new byte[5];
        send = new byte[20];

        head[0] = 0x55;
        head[1] = (byte) 0xaa;
        head[2] = 0x0f;
        head[3] = 0x04;
        // The end packet carries no payload; bytes 5 to 19 stay zero.
        head[4] = 0x00;

        System.arraycopy(head, 0, send, 0, 5);

        if (null==service){
            Log.e(tag, "mService == null");
            service = SJJLApplication.application.getService();
        }
        Log.e(tag, "发送Word升级结束包。。。。");
        service.writeBatCharacteristic(send);
    }

}
