/*
 * Long-running service that turns phone-state broadcasts and command packets from the band into
 * call actions. Its one receiver is registered from onStartCommand and again from
 * registerReceiver, which also fetches the call and message managers from the application.
 * Phone-state changes go to PhoneCallManager; SEND_MESSAGE_PACKET intents carry a number whose
 * high byte is a message type and low byte a value, and type 4 mutes, answers or ends the current
 * call. onDestroy starts the service again.
 */
package com.melrotro.android.vibyte.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.bluetooth.manager.notification.PhoneCallManager;
import com.melrotro.android.vibyte.util.PhoneUtils;

public class MessagePhoneService extends Service {

	private static final String TAG = "MessagePhoneService";
	
	BleMessageManagerBase messageManager; //短信推送管理器
	PhoneCallManager phoneManager; //来电管理器
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceIBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerPhoneStateReceiver(); //注册来电广播
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	
	public void registerReceiver(SJJLApplication application){
		// phoneManager is assigned only here, so a phone-state broadcast that arrives before this
		// call meets a null field; onReceive catches and logs the resulting exception.
		phoneManager = PhoneCallManager.getInstance(application); //来电
		messageManager = BleMessageManager.getInstance(application.getService()); //短信
		registerPhoneStateReceiver(); //注册来电广播
	}

	// Only the system and this app reach the receiver: the band's commands end and answer calls.
	private void registerPhoneStateReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The overload taking an export flag exists from API 33, so older versions use the
			// two-argument form.
			registerReceiver(phoneStateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(phoneStateReceiver, makeGattUpdateIntentFilter());
		}
	}
	
	public class ServiceIBinder extends Binder{
		
		public MessagePhoneService getService(){
			return MessagePhoneService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Asks the system to start the service again as it is destroyed; any exception from
			// startService is swallowed.
			startService(new Intent(getApplication(), MessagePhoneService.class));
		} catch (Exception e) {
		}
	}


	private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				try {
					phoneManager.doReceivePhone(context, intent); //来电广播
				} catch (Exception e) {
					Log.e(TAG, "处理来电出错 error : " + e.toString());
				}
			}

			if (action.equals("com.nordicsemi.nrfUART.SEND_MESSAGE_PACKET")) {
				String stringValue = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");// 获取intent所携带的数据  
				// The extra is parsed as a decimal int and split into two bytes: for example
				// "1027" is 0x0403, giving type 4 and value 3, which answers the call. Both bytes
				// are signed, so 0xFF logs as -1.
				int intValue = Integer.parseInt(stringValue);  
				byte msgtype = (byte) ((intValue>>8)&0xff);  
				byte msgvalue = (byte)(intValue&0xff);  
				Log.e(TAG, "messageType="+msgtype+"      messageValue="+msgvalue);  

				switch (msgtype) {
				case 0x04:
					// Value 1 mutes, 3 answers, and every other value under type 4 hangs up; other
					// types are ignored.
					if (msgvalue == 0x01) {
						//静音
						PhoneUtils.muteAll(context);
					} else if (msgvalue == 0x03) {
						Log.e(TAG, "蓝牙接听电话");
						//接听
						try {
							PhoneUtils.getTelecomManager(context).acceptRingingCall();
						} catch (Exception e) {
							Log.e(TAG, "蓝牙接听电话失败 e = " + e.toString());
						}
					} else {
						//挂电话
						try {
							Log.e(TAG, "蓝牙挂电话");
							try{
								// The flag is set before endCall and stays true even when endCall
								// throws.
								PhoneCallManager.bluetoothAutoHangup = true;
								PhoneUtils.getTelecomManager(context).endCall();
							} catch (Exception e) {
								Log.e(TAG, "蓝牙挂电话失败" + e.toString());
								}
							// The earlier mute is undone after any hang-up attempt, whether or not
							// endCall succeeded.
							if (SJJLApplication.hasMute) {
								SJJLApplication.hasMute = false;
								PhoneUtils.cancelCallMute(context);
							}
						} catch (Exception e) {
							Log.e(TAG, "[Broadcast]Exception=" + e.getMessage(), e);
						}
					}
					break;

				default:
					break;
				}
			}
			
		}
	};
	
	
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.NEW_MESSAGE");
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("com.nordicsemi.nrfUART.SEND_ACK_PACKET");
		intentFilter.addAction("com.nordicsemi.nrfUART.SEND_MESSAGE_PACKET");
		return intentFilter;
	}
}
