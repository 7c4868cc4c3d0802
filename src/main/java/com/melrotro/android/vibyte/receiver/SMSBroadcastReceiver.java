/*
 * Logs incoming text messages and forwards nothing. On the SMS_RECEIVED action it rebuilds one
 * SmsMessage from each raw entry in the "pdus" extra and logs the body of the first one.
 */
package com.melrotro.android.vibyte.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SMSBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SMSBroadcastReceiver", "*******************     Intent recieved: " + intent.getAction());

        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {

            Bundle bundle = intent.getExtras();
            SmsMessage[] messages = null;

            if (bundle != null) {

                // "pdus" holds one raw byte array per message part, and each part becomes an
                // SmsMessage in the same order.
                Object[] pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];

                for (int i = 0; i < messages.length; i++) {

                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                }
                if (messages.length > -1) {
                    // Only the first part is logged, so a multi-part message appears cut short.
                    Log.e("SMSBroadcastReceiver", "*******************      Message recieved: " + messages[0].getMessageBody());
                }
            }
        }
    }
}
