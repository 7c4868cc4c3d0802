/*
 * Turns one BaseRecord into a single BleMessageManager call, chosen by its channel and, for most
 * channels, its code, and reports whether the write succeeded. The static sendState acts as a
 * handshake with code elsewhere: send sets it to 1 before writing, and for multi-packet batches
 * (channel 2) waitForResult polls until other code sets it to 3 (success) or 2 (failure), or 1.5
 * seconds pass. send is synchronized, so through the singleton only one record is handled at a
 * time. SendHandler's worker thread is the caller in this document.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.ActivityRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.HeightRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.HoursRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.LabelRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.MeasureRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.ModeRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.OffsetRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.PacketBatch;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.TimeRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.WeightRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SendDataManager {
	String TAG = "SendDataManager";

	private static SendDataManager instance = null;

	private ExecutorService singleExecutor = Executors.newSingleThreadExecutor(); // 单任务队列;

	/**
	 * Static, filled by the constructor and fetched again in send whenever it is null.
	 */
	private static BleMessageManager bleController = null;

	/**
	 * Needs SJJLApplication.application to exist when the singleton is first created.
	 */
	private SendDataManager() {
		bleController = BleMessageManager.getInstance(SJJLApplication.application.getService());
	}

	/**
	 * The static executor is replaced only when the singleton is first created.
	 */
	public static SendDataManager getInstance() {
		if (instance == null) {
			instance = new SendDataManager();
			executor = Executors.newSingleThreadExecutor();
		}
		return instance;
	}
	
	
	
	
	/**
	 * Volatile so that waitForResult's polling loop sees values written by other threads.
	 */
	public static volatile int sendState = 0; // 0 空闲，1 发送中，2 发送失败，3 发送成功
	
	/**
	 * Overwritten with each record before its write, so it names the record most recently passed
	 * to send.
	 */
	public static BaseRecord currentEvent = null;
	public static ExecutorService executor = null;
	Future<Boolean> pendingFuture;
	
	/**
	 * Returns false at once when the connection flag is off. Otherwise result starts as true, so a
	 * channel or code with no matching case writes nothing and still returns true; for example,
	 * channel 10 or channel 3 with code 5 returns true.
	 */
	public synchronized boolean send(final BaseRecord event) { // 同步锁，防止重复发送。

		// 判断是否连接蓝牙
		if (!NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {
			sendState = 0;
			Log.e(TAG, "蓝牙断开，不能发送");
			return false;
		}

		boolean result = true;

		if (bleController == null) {
			bleController = BleMessageManager.getInstance(SJJLApplication.application.getService());
		}
		if (singleExecutor == null) {
			singleExecutor = Executors.newSingleThreadExecutor();
		}


		pendingFuture = null;

		currentEvent = event;

		switch (event.getChannel()) {
		case 0:
			sendState = 1;
			result = bleController.sendOpcodeZero();
			break;

		case 1:
			sendState = 1;
			result = bleController.sendTimeSync2();
			break;

		case 2:
			sendState = 1;
			// Channel 2 records must be PacketBatch instances. Any other type throws
			// ClassCastException out of send, and SendHandler's notification loops catch it.
			PacketBatch packetBatch = (PacketBatch) event;
			List<PacketBatch.Packet> packetsBackup = packetBatch.getPackets();
			// Packets are written in list order with a 50 ms pause after each. The first failed
			// write returns false at once, leaving sendState at 1 and skipping the wait. For
			// example, if the second of three packets fails, the third is never written.
			for (PacketBatch.Packet pack : packetsBackup) {
				boolean result2 = bleController.sendMessageItem2(pack.getData());
				if (!result2) {

					return false;
				} else {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}
			}
			Log.e(TAG, "打开打开超时线程的时间 : " + System.currentTimeMillis());
			// Only this channel waits for the device's acknowledgement; every other case returns
			// the write call's own result.
			result = waitForResult("<发送短信或通知>----");

			break;

		case 3:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				LabelRecord labelRecord = (LabelRecord) event;
				result = bleController.sendCallInfo(labelRecord.getName());
				break;

			case 2:
				sendState = 1;
				LabelRecord labelRecord2 = (LabelRecord) event;
				result = bleController.sendStatusByte(labelRecord2.getTag());
				break;
			}
			
		}
		
			break;

		case 4: {
			switch(event.getCode()){
			case 1:
				MeasureRecord measureRecord = (MeasureRecord) event;
				sendState = 1;
				// Three alarm slots are passed in order, each as switch, type, hour and minute.
				result = bleController.sendAlarmClocks(measureRecord.getSwitch1(),
						measureRecord.getType1(), measureRecord.getHour1(),
						measureRecord.getMinute1(), measureRecord.getSwitch2(),
						measureRecord.getType2(), measureRecord.getHour2(),
						measureRecord.getMinute2(), measureRecord.getSwitch3(),
						measureRecord.getType3(), measureRecord.getHour3(),
						measureRecord.getMinute3());
				break;
			
			case 2:
				sendState = 1;
				ActivityRecord activityRecord = (ActivityRecord) event;
				Log.e(TAG, "下发用户信息到蓝牙！SendDataManager");
				result = bleController.sendPersonalInfo(activityRecord.getSteps(),
						activityRecord.getCalories(),
						activityRecord.getDistance(),
						activityRecord.getDuration());
				break;
			case 3:
				sendState = 1;
				OffsetRecord offsetRecord = (OffsetRecord) event;
				result = bleController.sendSportGoal(offsetRecord.getOffset());
				break;
			}

		}
			break;

		case 5:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				TimeRecord timeRecord = (TimeRecord) event;
				result = bleController.sendHeartRateRange(timeRecord.getMinutes(),
						timeRecord.getSeconds());
				break;
			case 2:
				sendState = 1;
				HoursRecord hoursRecord = (HoursRecord) event;
				result = bleController.sendHeartRateTestInterval(hoursRecord.getHours());
				break;
			case 3:
				sendState = 1;
				HeightRecord heightRecord = (HeightRecord) event;
				result = bleController.sendHeartRateTestSwitch(heightRecord
						.getHeight());
				break;
			}

		}

			break;

		case 6:
			sendState = 1;
			result = bleController.sendOpcodeSix();
			break;

		case 7:{
			// Here sendState is set before the code is checked, so it becomes 1 even when the code
			// matches neither case.
			sendState = 1;
			switch(event.getCode()){
			case 1:				
				result = bleController.getDailyHeartRate();
				break;
			case 2:
				result = bleController.getDailyActivity();
				break;
			}
		}

			break;

		case 8:
			sendState = 1;
			result = bleController.sendOpcodeEight();
			break;

		case 9:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				WeightRecord weightRecord = (WeightRecord) event;
				result = bleController.sendSubcodeOneValue(weightRecord
						.getWeight());
				break;
			case 2:
				sendState = 1;
				result = bleController.sendUnbind();
				break;
			}
		}
		

			break;

		case 11:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				result = bleController.resetDevice();
				break;
			case 2:
				sendState = 1;
				result = bleController.clearData();
				break;
			case 6:
				sendState = 1;
				result = bleController.sendRequest();
				break;
			}
		}

			break;

		case 12:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				result = bleController.startCalibration();
				break;
			case 2:
				sendState = 1;
				result = bleController.getErrorLog();
				break;
			}
		}
			
			break;

		case 16:{
			switch(event.getCode()){
			case 1:
				sendState = 1;
				result = bleController.getDeviceStatus();
				break;
			case 2:
				sendState = 1;
				result = bleController.getVersionInfo();
				break;
			case 3:
				sendState = 1;
				result = bleController.getBatteryInfo();
				break;
			}
			
		}

			break;

		// Channel 128 ignores the code and always treats the record as a ModeRecord.
		case 128:{
			sendState = 1;
			ModeRecord modeRecord2 = (ModeRecord) event;
			result = bleController.sendConfigBytes(modeRecord2.getMode(),
					modeRecord2.getLevel());
		}

			break;

		default:
			break;
		}
		
		return result;
	}

	// 等发送的返回值
	private boolean waitForResult(String logInfo) {
		Log.e(TAG, logInfo);
		long pendingBegin = System.currentTimeMillis();
		boolean sendResult = false;

		Log.e(TAG, "超时线程执行的开始时间 : " + pendingBegin);
		while (NotificationAccessService.BLUTOOTH_CONNECT_STATUS) {

			try {

				if (System.currentTimeMillis() - pendingBegin > 1500) {
					Log.e(TAG, "TimeoutCallable - call() 超时 : " + System.currentTimeMillis());
					sendState = 0;
					return sendResult;
				}
				if (sendState == 3) {
					Log.e(TAG, "返回-发送成功");
					sendResult = true;
					sendState = 0;
					return sendResult;
				} else if (sendState == 2) {
					Log.e(TAG, "返回-发送失败");
					sendResult = false;
					sendState = 0;
					return sendResult;
				} else {
					Thread.sleep(5);
				}
			} catch (Exception e) {
				Log.e(TAG, "超时线程出错!");
				sendState = 0;
				return sendResult;
			}
		}
		
		sendState = 0;
		return sendResult;
	}
	
	
}
