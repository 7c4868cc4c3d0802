/*
 * Watches the SMS provider and forwards new unread inbox messages to the band. On each change it
 * scans messages from the last ten minutes, newest first, and stops at the first unread inbox row.
 * If that row's _id differs from the one stored in SmsIdStore, it stores the new id. Then, if
 * message alerts are enabled, it builds a title string from the type label's GBK byte length, the
 * label, the contact and the body, and queues it through NotificationMessageManager and
 * SendHandler. The fields hold working values between steps and keep them across calls.
 */
package com.melrotro.android.vibyte.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.PacketBatch;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.PhoneCallManager;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.database.SmsIdStore;
import com.melrotro.android.vibyte.util.PickerData;

import java.nio.charset.Charset;

public class SmsContentObserver extends ContentObserver {
    private static String TAG = "SMSContentObserver";
    byte[] contentBytes;
    String content;
    int contentLength;
    String name;
    String address;
    String body;
    final int maxLength;
    /**
     * This 10-byte buffer holds the first ten GBK bytes of the type label and is overwritten on
     * each use.
     */
    byte[] truncatedBytes;
    String title;
    String msg;
    private Context context = null;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        maxLength = 10;
        truncatedBytes = new byte[10];
        title = "";
        msg = "";
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i(TAG, "the sms table has changed");
        Uri uri = Uri.parse("content://sms/");
        // The cutoff is now minus 10*60*1000 = 600000 ms, which is ten minutes. "date desc" puts
        // the newest message first.
        Cursor cursor = context.getContentResolver().query(uri, null, "date >  " + (System.currentTimeMillis() - 10 * 60 * 1000), null, "date desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int read = cursor.getInt(cursor.getColumnIndex("read"));
                // In the SMS provider, read 0 means unread and type 1 means a received inbox
                // message.
                if (read == 0 && type == 1) {
                    int smsId = cursor.getInt(cursor.getColumnIndex("_id"));

                    address = cursor.getString(cursor.getColumnIndex("address"));
                    body = cursor.getString(cursor.getColumnIndex("body"));


                    //读取名字
                    name = PhoneCallManager.getInstance(SJJLApplication.application).getContactName(address);
                    // When the lookup returns the 未知 placeholder, the raw number is shown instead.
                    if (name.equals("未知"))
                        name = address;

                    // Only the newest unread message is compared with the stored id, so repeated
                    // change notifications for the same message send nothing.
                    if (smsId != SmsIdStore.getInstance(context).getPreSmsId()) {
                        SmsIdStore.getInstance(context).setPreSmsId(smsId);
                        Log.e(TAG, ">>>>>>>>>>>>>发送短信 ： ----（最新短信）---name="+name + "  number=" + address + "   body=" + body);
                        //发送消息给手环
                        if (AppManager.getInstance(context).isMsgWarnEnabled()) {

                            content = "短信";

                            if (name == null || name.equals("") || name.trim().equals("0"))
                                name = address;

                            title = name;
                            msg = body;

                            contentBytes = content.getBytes(Charset.forName("gbk"));
                            contentLength = contentBytes.length;

                            String regex = PickerData.getGbkCharacter();

                            //标题格式：两位数的类型字节长度 + 类型 + " " + 联系人 + ": " + 内容
                            if (contentLength > 10) {
                                try {
                                    for (int i = 0,length=truncatedBytes.length; i < length; i++)
                                        truncatedBytes[i] = contentBytes[i];

                                    String content3 = new String(truncatedBytes, "gbk");
                                    Log.e(TAG, "截取字符串" + content3);
                                    byte[] sendBytes;
                                    // If the decoded ten bytes contain the string from
                                    // PickerData.getGbkCharacter, the last byte is dropped and
                                    // nine bytes are sent, which gives the prefix "09".
                                    if (content3.contains(regex)) {
                                        Log.e(TAG, "消息发送 截取字符串中有错误");
                                        sendBytes = new byte[9];//去掉最后一位
                                        for (int i = 0,length=truncatedBytes.length-1; i < length; i++)
                                            sendBytes[i] = truncatedBytes[i];
                                    } else {
                                        sendBytes = truncatedBytes;
                                        Log.e(TAG, "消息发送 截取字符串中没有有错误");
                                    }

                                    // The byte count is zero-padded to two digits, so 9 becomes
                                    // "09" while 10 stays "10".
                                    if (sendBytes.length < 10)
                                        title = "0" + sendBytes.length + new String(sendBytes, "gbk") + " " + title + ": " + msg;
                                    else
                                        title = sendBytes.length + new String(sendBytes, "gbk") + " " + title + ": " + msg;
                                    Log.e(TAG, "<消息发送>----1> strTitle = " + title);
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    if (contentLength < 10)
                                        title = "0" + contentLength + new String(contentBytes, "gbk") + " " + title + ": " + msg;
                                    else
                                        title = contentLength + new String(contentBytes, "gbk") + " " + title + ": " + msg;
                                    Log.e(TAG, "<消息发送>----3> strTitle = " + title);
                                } catch (Exception e) {
                                }
                            }

                            // The message is queued only when buildMessage produced at least one
                            // packet.
                            PacketBatch singlePacket = NotificationMessageManager.getInstance(SJJLApplication.application).buildMessage(title);
                            if (singlePacket.getPackets().size() > 0)
                                SendHandler.getInstance().enqueueNotify(singlePacket);
                        }
                    }
                    // The loop ends at the first unread inbox row whether or not anything was
                    // sent, so older unread messages in the window are never looked at.
                    break;
                }
            }
            cursor.close();
        }
    }
}
