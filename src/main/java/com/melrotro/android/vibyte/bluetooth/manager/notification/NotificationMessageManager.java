/*
 * Turns posted status-bar notifications, or a given title and text, into one GBK text line and
 * splits that line into 20-byte packets for the Bluetooth send queue. sendNotifycationMessage
 * drops repeats and filters by package and by per-type switches read from AppManager. It then
 * builds a label prefixed with its two-digit byte length and appends the title and text.
 * sendMessage does the same formatting for any title. Both hand the line to buildMessage, which
 * stamps a rolling sequence byte, adds a CRC-16, chunks the result and returns a PacketBatch that
 * is enqueued on SendHandler only when it holds packets. The three message methods are
 * synchronized on the single instance, so calls through it cannot interleave their writes to the
 * shared header buffer, dedupe fields or sequence counter.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.PacketBatch;
import com.melrotro.android.vibyte.bluetooth.manager.notification.base.MessageManagerBase;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.util.Crc16Utils;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class NotificationMessageManager implements MessageManagerBase{
    /**
     * Set to the current time each time buildMessage starts chunking; holds Integer.MAX_VALUE
     * until the first build.
     */
    public static long lastSendTime=Integer.MAX_VALUE;
    /**
     * buildMessage sets this to false while it chunks packets and back to true when it finishes,
     * including after a caught error.
     */
    public static boolean isSending=true;
    private static NotificationMessageManager instance = null;
    /**
     * Shared by every batch and incremented once per buildMessage call, then written as the first
     * content byte. Being a byte, it cycles through all 256 values.
     */
    private static byte sequence = 0;
    String TAG = "MessageManager";

    /**
     * Together with lastPackageName and lastPostTime, this is the dedupe key of the last forwarded
     * notification. The starting package value is not a legal package name, so the first
     * notification is never taken as a repeat.
     */
    private int notificationId = -99;
    private String lastPackageName = "判断消息是否重复";
    private long lastPostTime=0;

    /**
     * Reused for every packet: bytes 0 to 3 are fixed per build, and byte 4 is rewritten per
     * packet as the body length.
     */
    private byte[] header = new byte[5];
    private byte[] packet = new byte[20];

    SJJLApplication app;
    AppManager database;

    private NotificationMessageManager(Application app){
        this.app = (SJJLApplication)app;
        this.database = AppManager.getInstance(app);
    }

    /**
     * Lazy singleton without locking. The first caller's Application is kept, and later arguments
     * are ignored.
     */
    public static NotificationMessageManager getInstance(Application app)
    {
        if(instance == null) {
            instance = new NotificationMessageManager(app);
        }
        return instance;
    }
    /**
     * Label byte limit: a GBK label longer than this is cut to 10 bytes, or to 9 when the cut
     * splits a character.
     */
    final int maxSegmentLength = 10;
    /**
     * The flow runs: dedupe check, fixed-pair filter, package allow-list, title/text extraction,
     * per-type switch, label formatting, then buildMessage and enqueue. Early returns leave the
     * dedupe key unchanged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void sendNotifycationMessage(StatusBarNotification mPostedNotification) {
        if (mPostedNotification == null) {
            Log.e(TAG, "消息发送失败 : NotificationMonitor.mPostedNotification == null");
        } else {
            // A notification is a repeat only when its package, id and time (when) all match the
            // last forwarded one. Repeats are logged and dropped.
            if (mPostedNotification.getPackageName().equals(lastPackageName)
                    && mPostedNotification.getId() == notificationId
                    && mPostedNotification.getNotification().when == lastPostTime) {
                String strText =  mPostedNotification.getNotification().extras.getString("android.text");
                String strTitle = mPostedNotification.getNotification().extras.getString("android.title");
                Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                Log.e(TAG, "XXXXXXXXXXX    消息重复    XXXXXXXXXXX   strText = "+strText+
                        "    ;   strTitle = "+strTitle);
                Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            } else {

                String strText =  mPostedNotification.getNotification().extras.getString("android.text");
                String strTitle = mPostedNotification.getNotification().extras.getString("android.title");
                // Skips only when the text and title both equal the fixed pair; if either one
                // differs, the notification goes on.
                if(!"蓝牙已断开".equals(strText)||!"VIBYTE".equals(strTitle)) {
                    Log.e(TAG, "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
                    Log.e(TAG, "VVVVVVVVVVV    消息没有重复准备发送............    XXXXXXXXXXX" +
                            "   strText = " + strText + "    ;   strTitle = " + strTitle);
                    Log.e(TAG, "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");

                    Log.e(TAG, "<消息发送>----------------------------------------------------------------------> 1");
                    // Forwarding continues only if AppManager marks the package enabled or the
                    // package is one of six fixed packages. Each of those six is then checked
                    // against its own switch below.
                    String strPackageName = mPostedNotification.getPackageName();

                    //如果是已启用消息,则接收信息
                    if (database.isOpen2(strPackageName)
                            || strPackageName.equals("com.tencent.mm")
                            || strPackageName.equals("com.sina.weibo")
                            || strPackageName.equals("com.tencent.mobileqq")
                            || strPackageName.equals("com.android.mms")
                            || strPackageName.equals("com.android.contacts")
                            || strPackageName.equals("com.android.server.telecom")) {
                        Log.e(TAG, "<消息发送>----------------------------------------------------------------------> 3");

                        // Default label for packages not named below; the fixed packages overwrite
                        // it with their own label.
                        String message = database.getNameByPackage2(strPackageName);
                        Log.e(TAG, "x:>" + mPostedNotification.getNotification().extras.toString());
                        strText = mPostedNotification.getNotification().extras.getString("android.text");
                        strTitle = mPostedNotification.getNotification().extras.getString("android.title");
                        // A value stored as a CharSequence rather than a String makes getString
                        // return null. So the code falls back to getCharSequence, and for the text
                        // also to any object's toString. The literal "null" counts as empty here.
                        if (strText == null || strText.equals("") || strText.equals("null")) {
                            CharSequence text = mPostedNotification.getNotification().extras.getCharSequence("android.text");
                            if (text != null) {
                                strText = text.toString();
                            }
                        }
                        if (strTitle == null || strTitle.equals("") || strTitle.equals("null")) {
                            CharSequence title = mPostedNotification.getNotification().extras.getCharSequence("android.title");
                            if (title != null) {
                                strTitle = title.toString();
                            }
                        }
                        if (strText == null || strText.equals("") || strText.equals("null")) {
                            Object text = mPostedNotification.getNotification().extras.get("android.text");
                            if (text != null) {
                                strText = text.toString();
                            }
                        }
                        // Nothing is sent when both fields are still empty; one empty field is
                        // allowed.
                        if ((strText == null || strText.equals("") || strText.equals("null"))
                                && (strTitle == null || strTitle.equals("") || strTitle.equals("null"))) {
                            Log.e(TAG, "消息内容标题为空,不发送");
                        } else {
                            // Either field may still be null here, and concatenation would
                            // otherwise insert the word null into the line.
                            if (strText == null) strText = "";
                            if (strTitle == null) strTitle = "";
                            byte[] bytes = new byte[10];
                            Log.e(TAG, "消息包名: strPackageName =" + strPackageName);
                            //根据包名判断是 微信 微博 QQ 短信 电话

                            if (strPackageName.equals("com.tencent.mm")) {
                                // Each fixed package replaces the label with a fixed one and
                                // returns when its type's switch is off. A WeChat title containing
                                // both fixed substrings is also dropped.
                                message = "微信";
                                if (!database.isWxWarnEnabled()) return;
                                if (strTitle.contains("微信") && strTitle.contains("正在运行")) {
                                    Log.e(TAG, "不发送微信内部消息  <微信 “微信”正在运行: 点击了解详情或停止应用。> !");
                                    return;
                                }
                            } else if (strPackageName.equals("com.sina.weibo")) {
                                message = "微博";
                                if (!database.isWbWarnEnabled()) return;
                                Log.e(TAG, "微博消息 appManager.isOpenWbWarnState()=" + database.isWbWarnEnabled());
                            } else if (strPackageName.equals("com.tencent.mobileqq")) {
                                message = "QQ";
                                if (!database.isQqWarnEnabled()) return;
                            } else if (strPackageName.equals("com.android.mms")
                                    || strPackageName.equals("com.android.contacts")) {
                                // SMS and contacts notifications are never forwarded from here
                                if (!database.isMsgWarnEnabled()) return;
                                return;
                            } else if (strPackageName.equals("com.android.server.telecom")) {
                                message = "电话";
                                if (!database.isCallWarnEnabled()) return;
                            }
                            // The length counts GBK bytes, not characters: a Chinese character
                            // takes 2 bytes, so "QQ" is 2 bytes and a four-character Chinese label
                            // is 8.
                            byte[] from = message.getBytes(Charset.forName("gbk"));
                            int length = from.length;

                            // If the 10-byte cut decodes to text containing this PickerData
                            // character, the last byte is dropped.
                            String unicode = PickerData.getGbkCharacter();
                            if (length > maxSegmentLength) {
                                try {
                                    //limit length
                                    int i, maxIndex = bytes.length;
                                    // Copies exactly bytes.length (10) bytes; this branch runs
                                    // only when the source is longer than that.
                                    for (i = 0; i < maxIndex; i++) {
                                        bytes[i] = from[i];
                                    }
                                    String temp = new String(bytes, "gbk");
                                    Log.e(TAG, "截取字符串" + temp);
                                    byte[] resultBytes = bytes;
                                    // 如果最后截取的内容不全,则把最后一个字符舍去. 如"收"字的前一半
                                    if (temp.contains(unicode)) {
                                        Log.e(TAG, "消息发送 截取字符串中有错误");
                                        //如果截取字符串位置不对,则舍去最后一个字符
                                        resultBytes = new byte[bytes.length - 1];
                                        for (i = 0, maxIndex = bytes.length - 1; i < maxIndex; i++) {
                                            resultBytes[i] = bytes[i];
                                        }
                                    } else {
                                        Log.e(TAG, "消息发送 截取字符串中没有有错误");
                                        resultBytes = bytes;
                                    }
                                    // Example: a label of one ASCII letter and six Chinese
                                    // characters is 13 bytes. The first 10 bytes end halfway
                                    // through the fifth Chinese character, so 9 bytes remain and
                                    // the prefix is "09".
                                    if (resultBytes.length < 10) {
                                        strTitle = "0" + resultBytes.length + new String(resultBytes, "gbk") + " " + strTitle + ": " + strText;
                                    } else {
                                        strTitle = resultBytes.length + new String(resultBytes, "gbk") + " " + strTitle + ": " + strText;
                                    }

                                    Log.e(TAG, "<消息发送>----1> strTitle = " + strTitle);
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    // A label of exactly 10 bytes lands here and gets prefix "10".
                                    // Example: "QQ" gives "02QQ title: text".
                                    if (length < 10) {
                                        strTitle = "0" + (length) + new String(from, "gbk") + " " + strTitle + ": " + strText;
                                    } else {
                                        strTitle = (length) + new String(from, "gbk") + " " + strTitle + ": " + strText;
                                    }

                                    Log.e(TAG, "<消息发送>----3> strTitle = " + strTitle);
                                } catch (Exception e) {

                                }
                            }
                            Log.e(TAG, "<消息发送>----内容> strTitle = " + strTitle);
                            PacketBatch batch = buildMessage(strTitle);
                            // An empty batch is not queued.
                            if (batch.getPackets().size() > 0) {
                                SendHandler.getInstance().enqueueNotify(batch);
                            }
                            Log.e(TAG, "<消息发送>----------------------------------------------------------------------> 9");
                            //记录消息重复,判断信息用
                            lastPostTime = mPostedNotification.getNotification().when;
                            notificationId = mPostedNotification.getId();
                            lastPackageName = mPostedNotification.getPackageName();
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies the same 10-byte cut and two-digit length prefix to strTitle and then appends ": "
     * and the text, with no separate title field. There is no dedupe, and it skips only an empty
     * text.
     */
    public synchronized void sendMessage(String strTitle,String strText){
        Log.e(TAG, "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
        Log.e(TAG, "VVVVVVVVVVV    消息没有重复准备发送............    XXXXXXXXXXX" +
                "   strText = " + strText + "    ;   strTitle = " + strTitle);
        Log.e(TAG, "VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");

        if ((strText == null || strText.equals("") || strText.equals("null"))) {
            Log.e(TAG, "消息内容标题为空,不发送");
        } else {
            byte[] bytes = new byte[10];
            byte[] from = strTitle.getBytes(Charset.forName("gbk"));
            int length = from.length;

            String unicode = PickerData.getGbkCharacter();
            if (length > maxSegmentLength) {

                try {

                    //limit length
                    int i,maxIndex = bytes.length;
                    for(i=0;i<maxIndex;i++) {
                        bytes[i] = from[i];
                    }
                    String temp = new String(bytes, "gbk");
                    Log.e(TAG, "截取字符串" + temp);
                    byte[] resultBytes =  bytes;
                    // 如果最后截取的内容不全,则把最后一个字符舍去. 如"收"字的前一半
                    if (temp.contains(unicode)) {
                        Log.e(TAG, "消息发送 截取字符串中有错误");
                        //如果截取字符串位置不对,则舍去最后一个字符
                        resultBytes = new byte[bytes.length-1];
                        for(i = 0,maxIndex = bytes.length-1;i<maxIndex;i++){
                            resultBytes[i] = bytes[i];
                        }
                    } else {
                        Log.e(TAG, "消息发送 截取字符串中没有有错误");
                        resultBytes =bytes;
                    }
                    if(resultBytes.length<10){
                        strTitle = "0"+resultBytes.length  + new String(resultBytes, "gbk") + ": " + strText;
                    } else {
                        strTitle =resultBytes.length  + new String(resultBytes, "gbk")  + ": " + strText;
                    }

                    Log.e(TAG, "<消息发送>----1> strTitle = " + strTitle);
                } catch (Exception e) {

                }
            } else {
                try {
                    if (length < 10) {
                        strTitle = "0" + (length) + new String(from, "gbk") + ": " + strText;
                    } else {
                        strTitle = (length) + new String(from, "gbk") + ": " + strText;
                    }

                    Log.e(TAG, "<消息发送>----3> strTitle = " + strTitle);
                } catch (Exception e) {

                }
            }
            Log.e(TAG, "<消息发送>----内容> strTitle = " + strTitle);
            PacketBatch batch = buildMessage(strTitle);
            if (batch.getPackets().size() > 0) {
                SendHandler.getInstance().enqueueNotify(batch);
            }
            Log.e(TAG, "<消息发送>----------------------------------------------------------------------> 9");

        }
    }


    /**
     * Builds one batch of at most 7 packets. The content is the sequence byte followed by the GBK
     * message, preceded on the wire by a 2-byte CRC and cut into 14-byte chunks, each behind a
     * 5-byte header and a packet-type byte.
     */
    public synchronized PacketBatch buildMessage(String message){

        sequence++;
        if(sequence > 0xff){
            sequence =0;
        }
        Log.e(TAG,"消息内容 :" + message);
        PacketBatch batch = new PacketBatch();
        // Batch metadata is fixed for every message built here; only the timestamp varies.
        batch.setTimestamp(System.currentTimeMillis());
        batch.setVersion(1);
        batch.setChannel(2);
        batch.setCode(-1);

        header[0] = 85;
        header[1] = -86;
        header[2] = 2;
        header[3] = -1;

        // If encoding fails, the content stays empty with no sequence byte. That gives one packet
        // carrying only the CRC of zero bytes.
        byte[] contentByte = new byte[0];
        byte[] bodyTemp = new byte[15];
        try {
            contentByte = message.getBytes("gbk");
            byte[] temp =  new byte[contentByte.length+1];
            temp[0]  = sequence;
            int i,maxIndex = contentByte.length;
            for(i = 0;i<maxIndex;i++){
                temp[i+1] =contentByte[i];
            }
            contentByte = temp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The +2 reserves room for the CRC. Each packet carries 14 data bytes because body byte 0
        // holds the packet type.
        int numOfPackets = (contentByte.length+2) / 14;
        int fullPackets = numOfPackets;
        int j = (contentByte.length+2) % 14;
        if (j != 0) {
            numOfPackets++;
        }

        // Capping at 7 packets limits the wire data to 98 bytes: the 2 CRC bytes plus 96 content
        // bytes. Anything beyond is dropped.
        if(numOfPackets > 7){
            numOfPackets = 7;
        }

        // Works out how many content bytes the CRC covers and copies: all L bytes when uncapped,
        // or 96 when capped. Example: L=30 gives total 32, 3 packets and j=4, so maxValue = 12 +
        // 14 + 4 = 30.
        int maxValue = 0 ;
        if(numOfPackets == 1) {
            if (j != 0) {
                maxValue = 0 + j-2;
            } else {
                maxValue = 0 + 12;
            }
        } else if(numOfPackets > 1 && numOfPackets < 7) {
            maxValue = 12+(numOfPackets-2)*14;
            if (j != 0) {
                maxValue+= j;
            } else {
                maxValue+= 14;
            }
        } else if(numOfPackets == 7) {
            maxValue = 12+(numOfPackets-2)*14;
            if(fullPackets >= numOfPackets) {
                maxValue +=14;
            } else  if(fullPackets < numOfPackets){
                maxValue +=j;
            }
        }

        byte[] realContentBytes;
        byte[]crcBytes = new byte[2];
        // The CRC covers only the copied bytes and is stored high byte first, ahead of the
        // content.
        int rxCrc = Crc16Utils.crc16(contentByte, maxValue);
        //low value
        crcBytes[1] = (byte) (rxCrc & 0xFF);
        //high value
        crcBytes[0] = (byte) ((rxCrc >> 8) & 0xFF);
        // Sized L+2 even when capped; bytes past maxValue+2 stay zero and fall outside the 7
        // packets sent.
        realContentBytes = new byte[contentByte.length+2];
        realContentBytes[0] = crcBytes[0];
        realContentBytes[1] = crcBytes[1];
        for(int u = 0;u<maxValue;u++){
            realContentBytes[u+2] = contentByte[u];
        }

        try {
            lastSendTime = System.currentTimeMillis();
            isSending = false;
            for (int i = 0, packetType = 6; i < numOfPackets; i++) {
                // The length byte is 15 (type byte plus 14 data bytes) for a full chunk and j+1
                // for a shorter last chunk. Example: L=20 gives 22 wire bytes, so packet 0 has
                // length 15 and packet 1 has length 9.
                if (realContentBytes.length - i * 14 >= 14) {
                    header[4] =  15;
                } else {
                    header[4] = (byte) ((j+1) & 0xff);
                }

                // The type byte is 6 for the first packet, 2 for middle packets and 3 for the
                // last; a lone packet gets 7 instead.
                if (i == 0) {
                    packetType = 6;
                } else if (i > 0 && i < numOfPackets-1) {
                    packetType = 2;
                } else if(i == numOfPackets-1) {
                    packetType = 3;
                }

                if(numOfPackets == 1){
                    packetType = 7;
                }
                // Body byte 0 is the type, and bytes 1 to 14 take wire bytes i*14 to i*14+13,
                // zero-padded past the end.
                for (int index = 0; index < 15; index++) {
                    //the first byte in data to express if the context is ended
                    if (index == 0) {
                        bodyTemp[index] = (byte) packetType;
                    } else {
                        if (realContentBytes.length > (i * 14) + index - 1) {
                            bodyTemp[index] = realContentBytes[i * 14 + index - 1];
                        } else {
                            bodyTemp[index] = (byte) 0;
                        }
                    }
                }

                // A new array for each packet: if addPacket keeps the reference, reusing one
                // buffer would turn every entry into the last packet.
                packet = new byte[20];
                System.arraycopy(header, 0, packet, 0, header.length);
                // Only header[4] body bytes are copied, so the unused tail of the 20-byte packet
                // stays zero.
                System.arraycopy(bodyTemp, 0, packet, header.length, header[4]);
                batch.addPacket(packet);
            }
        } catch (Exception e) {
            Log.e(TAG, "------------> error : " + e.toString());
        }
        isSending = true;
        return batch;
    }
}
