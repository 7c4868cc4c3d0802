/*
 * Reacts to phone-state broadcasts by writing single 20-byte packets straight to the Bluetooth
 * service. It sends the caller's contact name or number while ringing, and a one-byte command when
 * a call goes off-hook or ends. doReceivePhone keeps isIncomingCall across broadcasts, so an end
 * command is sent only after a ring was seen. sendCallerName and sendCallCommand share the header
 * and packet buffers plus a static flag that lets one caller name through until the next command.
 * getContactName resolves the number through the contacts provider and trims the name to fit the
 * packet.
 */
package com.melrotro.android.vibyte.bluetooth.manager.notification;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.base.PhoneManagerBase;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.util.Crc16Utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class PhoneCallManager implements PhoneManagerBase {
    private  static PhoneCallManager instance = null;
    private final String TAG= "PhoneManager";
    SJJLApplication app;
    AppManager database;
    /**
     * When true at the idle broadcast, the end command is 4 instead of 2; doReceivePhone resets it
     * to false there.
     */
    public static boolean bluetoothAutoHangup = false;

    private PhoneCallManager(Application app){
        this.app = (SJJLApplication)app;
        this.database = AppManager.getInstance(app);
    }
    public static PhoneCallManager getInstance(Application app)
    {
        if(instance == null) {
            instance = new PhoneCallManager(app);
        }
        return instance;
    }

    private boolean isIncomingCall = false;

    private byte[] header = new byte[5];
    private byte[] packet = new byte[20];
    /**
     * Set when a caller name is sent and cleared by any call command, so repeated ringing
     * broadcasts send the name only once.
     */
    private static boolean isSendingCallerInfo = false;

    @Override
    public void doReceivePhone(Context context, Intent intent) {

        // With the switch off, no packet is sent at all, and isIncomingCall is left as it was.
        if(!database.isCallWarnEnabled()){
            Log.e(TAG,"来电监听已关闭");
            return;
        }

        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        Log.e(TAG,""+intent.toString());
        Log.e(TAG,""+intent.getExtras().toString());
        Log.e(TAG,""+intent.getCharSequenceExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        // The placeholder matches the one getContactName returns on no match.
        if(phoneNumber == null){
            phoneNumber = "未知";
        }
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
                // Sends the end command and clears both flags only if a ring was seen first.
                if (isIncomingCall) {
                    if(!bluetoothAutoHangup) {
                        sendCallCommand((byte) 2);
                        Log.e(TAG, "send the calling control package for 电话挂断");
                    } else {
                        Log.e(TAG,"蓝牙自动挂断电话,不需要发送命令");
                        sendCallCommand((byte) 4);
                    }
                    isIncomingCall = false;
                    bluetoothAutoHangup = false;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
                if(phoneNumber!=null) {
                    // When the lookup finds nothing it returns the placeholder, and the raw number
                    // is sent instead.
                    String contactName = getContactName(phoneNumber);
                    if(contactName.equals("未知")){
                        sendCallerName(phoneNumber);
                    }else{
                        sendCallerName(contactName);
                    }
                }
                isIncomingCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 当前电话正在通话中
                Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
                // Sent on every off-hook broadcast, whether or not a ring was seen.
                sendCallCommand((byte) 1);
                break;
        }
    }

    public TelephonyManager telephonyManager = null;
    // 根据号码获取联系人名称
    public String getContactName(String number) {

        // Phone-filter lookup: only the display name of the first matching row is used.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/" + "filter" + "/" + number);
        ContentResolver resolver = app.getContentResolver();
        Cursor cursor = resolver.query(uri,
                new String[] { Phone.DISPLAY_NAME }, null, null, null);
        String result = "未知";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            Log.e(TAG, result);
        }
        cursor.close();
        byte[] bytes = result.getBytes(Charset.forName("GBK"));
        int length = bytes.length;

        // 截断联系人名称
        if (length > 13) {

            // Walks GBK characters to keep at most 13 bytes without splitting one. A byte of 0x81
            // or more starts a 2-byte character. Example: seven Chinese characters (14 bytes) stop
            // at j=12, leaving six characters.
            try {
                int i, j = 0;
                while (j < 13) {
                    int step = (bytes[j] & 0xff) >= 0x81 ? 2 : 1;
                    if (j + step > 13) {
                        break;
                    }
                    j += step;
                }
                byte[] bytes1 = new byte[j];
                for (i = 0; i < j; i++) {
                    bytes1[i] = bytes[i];
                }
                result = new String(bytes1, "gbk");
            } catch (Exception e) {
                Log.e(TAG, "获取联系人出错了 " + e.toString());
            }

        }

        return result;
    }


    private void sendCallCommand(byte command) {

        // Packet layout: header 55 AA 03 02, length 1, then the command byte. Bytes after it keep
        // whatever an earlier write left in the shared packet buffer.
        byte[] body = new byte[1];
        body[0] = command;
        header[0] = 85;
        header[1] = -86;
        header[2] = 3;
        header[3] = 2;
        header[4] = (byte) ((body.length) & 0xff);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, 1);

        // Written directly, not through SendHandler's queue.
        app.getService().writeRXCharacteristic(packet);

        isSendingCallerInfo = false;
    }
    /**
     * The flag blocks repeats until sendCallCommand clears it. A name or number over 13 GB2312
     * bytes is not sent, and the flag stays set. The limit comes from 5 header + 13 + 2 CRC = 20
     * bytes.
     */
    private void sendCallerName(String callerName){
        if(isSendingCallerInfo){
            return;
        }
        isSendingCallerInfo = true;

        header[0] = 85;
        header[1] = -86;
        header[2] = 3;
        header[3] = 1;
        Log.e(TAG,"send the call in information.....来电发送消息.........");

        byte[] crcBytes = new byte[2];
        byte[] bytes = new byte[0];
        try {
            byte[] temp = callerName.getBytes("utf-8");
            String gb2312 = new String(temp, "utf-8");
            bytes = gb2312.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int length = bytes.length;
        if(length>13){
            return;
        }

        header[4] = (byte) ((length) & 0xff);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(bytes, 0, packet, header.length, bytes.length);
        // Unlike buildMessage, the CRC here is stored low byte first, directly after the name.
        int rxCrc = Crc16Utils.crc16(bytes, bytes.length);
        //low value
        crcBytes[0] = (byte) (rxCrc & 0xFF);
        //high value
        crcBytes[1] = (byte) ((rxCrc >> 8) & 0xFF);
        System.arraycopy(crcBytes, 0, packet, bytes.length + header.length, 2);

        app.getService().writeRXCharacteristic(packet);
    }

}
