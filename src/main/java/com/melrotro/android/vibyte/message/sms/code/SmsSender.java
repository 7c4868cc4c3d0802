/*
 * Sends a verification code as one SMS through the default SmsManager, with no sent or delivery
 * callbacks.
 */
package com.melrotro.android.vibyte.message.sms.code;

import android.telephony.SmsManager;

/**
 * 发送短信验证码（需要 SEND_SMS 权限）
 */
public class SmsSender {

	public static void send(String phone, String code) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phone, null, "您的验证码是：" + code, null, null);
	}
}
