/*
 * Decodes notification packets from a wearable's UART characteristic and turns them into app state
 * changes and local broadcasts. Every value is first rebroadcast raw under the caller's action.
 * Only packets of at least five bytes that start with 0x55 0xAA are decoded, with byte 2 choosing
 * the packet type, byte 3 the event id and byte 4 a sub-command. Debug, phone-control and
 * activity-tracking packets act at once. ACK packets (type 250) carry a result byte at index 6:
 * they set SendDataManager.sendState, copy settings read back from the device into the preference
 * singletons, and update static flags that screens and managers read.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendDataManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.UserInfoPrefs;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.MeasureRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.PhoneCallManager;
import com.melrotro.android.vibyte.database.VersionManager;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.AlarmRecord;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.AlarmPrefs;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.device.DeviceFragment;
import com.melrotro.android.vibyte.ui.device.StepCheckIndoorActivity;
import com.melrotro.android.vibyte.ui.device.StepCheckOutdoorActivity;
import com.melrotro.android.vibyte.ui.sport.AnalysisActivity;
import com.melrotro.android.vibyte.ui.sport.manager.SynchronizeManager;
import com.melrotro.android.vibyte.ui.test.StepnActivity;
import com.melrotro.android.vibyte.update.dfu.EnableActivity;
import com.melrotro.android.vibyte.util.AppState;
import com.melrotro.android.vibyte.util.PhoneUtils;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.weather.WeatherPrefs;

import java.util.Calendar;

public class UartDataParser extends BaseParser {
	
	String logTag = "UartDataParse";
	final int minuteThreshold = 6;
	/**
	 * Single shared parser, created by the first getInstance call and kept for the life of the
	 * process.
	 */
	private static UartDataParser instance = null;
	private UartDataParser (Context context) {
		super(context);
	}
	
	/**
	 * Lazily creates the instance with the context passed on the first call. Later calls return
	 * that same instance and ignore their argument, so the first caller's context serves every
	 * broadcast and preference access.
	 */
	public static UartDataParser getInstance(Context context) {
		if (instance == null) {
			instance = new UartDataParser(context);
		}
		return instance;
	}
	
	/**
	 * Entry point for each characteristic notification, with str used as the action of the
	 * raw-data broadcast. Nothing is returned; every result is a side effect on static fields,
	 * preferences or broadcasts.
	 */
	public void handleCharacteristic(String str, BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(str);
		final byte[] rx = characteristic.getValue();
		
		// The raw bytes are rebroadcast before any validation, so listeners also receive empty
		// values and packets without the header.
		intent.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", characteristic.getValue());
		context.sendBroadcast(intent);
		
		if (rx != null && rx.length > 0) {	// 包长度大于0
			
			// A decodable packet needs the 0x55 0xAA header and all five header bytes. Anything
			// else ends here, after the raw broadcast.
			if(rx.length >= 5 && rx[0] == (byte)0x55 && rx[1] == (byte) 0xAA){
				
				final int packType = rx[2] & 0xff ;	// 	包类型
				final int eventId = rx[3] & 0xff;  	//	event_id (事件ID)
				// len is never compared with the array length. In ACK packets it chooses the
				// sub-command for events 3, 4, 5, 7, 9, 11, 12, 16 and 18.
				final int len = rx[4] & 0xff;		// 	数据区长度
				
			switch (packType) {
			case 129:
				/**调试包*/
				try{
					// rx[4] is logged as a signed byte, so values above 127 appear negative.
					Log.e(logTag,"调试信息: 长度 = " + rx[4] );
					// The whole packet, header included, is decoded as text with the platform
					// default charset and sent as a debug broadcast.
					Log.e(logTag,"调试信息:" + new String(rx));
					Intent it = new Intent("com.melrotro.android.vibyte.sw.debug");
					it.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", new String(rx));
					context.sendBroadcast(it);
				}catch(Exception e){
					Log.e(logTag,"调试信息 error :" + e.toString() );
					
				}

				break;
				
			/**电话静音或者挂断包*/
			case 131:
				Log.e(logTag,"recv the ble phone control package....蓝牙电话静音/挂断包");
			
				switch (eventId) {

				case 1:
					Log.e(logTag,"蓝牙接听电话");
					break;
				case 2:
					try{
						Log.e(logTag,"蓝牙挂电话 挂电话");
						try{
							// The flag is set before endCall, so it stays set even when endCall
							// throws and the failure is only logged.
							PhoneCallManager.bluetoothAutoHangup = true;
							PhoneUtils.getTelecomManager(context).endCall();
						}catch(Exception e){
							Log.e(logTag,"蓝牙挂电话失败" +     e.toString());
						}
					}catch(Exception e){
						Log.e(logTag, "[Broadcast]Exception=" + e.getMessage(), e);
					}
					
					break;
				case 3:
					Log.e(logTag,"蓝牙静音电话");
					PhoneUtils.muteAll(context);
					break;
				default:
					break;
				}
				break;
			case 132: //活动数据
				//活动类型事件ID定义：
				//0x00--开始定位
				//0x01--定位中
				//0x02--结束定位
				Log.e(logTag,"定位....." + eventId);
				// Event ids 0 and 1 both start tracking and set the AnalysisActivity start fields,
				// 2 stops tracking, and other ids are ignored.
				switch (eventId) {
				case 0:// 活动开始 开始定位
					Log.e(logTag,"活动开始：开始定位");

					try{
					// Bytes 5..8 form a little-endian 32-bit timestamp, split below into bit
					// fields: bits 26-29 are the year offset from 2016, 22-25 the month, 17-21 the
					// day, 12-16 the hour, 6-11 the minute and 0-5 the second. For example,
					// 8:30:45 fills the low 17 bits as (8<<12)|(30<<6)|45 = 34733. A packet
					// shorter than nine bytes throws here and is only logged by the catch.
					Long  packTime1 = (long)((rx[5] & 0xFF) |
							((rx[6] << 8) & 0xFF00) |
							((rx[7] << 16) & 0xFF0000) |
							((rx[8] << 24) & 0xFF000000));
						int year = (int)((packTime1 >> 26) & 0xFL) + 2016;
						int mounth = (int)((packTime1 >> 22) & 0xFL);
						int day = (int)((packTime1 >> 17) & 0x1FL);
						int hour = (int)((packTime1 >> 12) & 0x1FL);
						int minute = (int)((packTime1 >> 6) & 0x3FL);
						int second = (int)((packTime1) & 0x3FL);

						Log.e(logTag,"活动开始：开始定位 ; 开始时间1>"+ year + "-" + mounth + "-" + day + " " + hour + ":" + minute + ":" + second);
						// startSecond counts seconds since midnight; 8:30:45 gives 8*3600 + 30*60
						// + 45 = 30645.
						AnalysisActivity.startSecond = minute*60+ second + hour*60*60;
						// startTime is year-month-day with unpadded month and day, followed by
						// hh:mm:ss with each time part zero-padded. For example, 8, 30 and 5
						// become 08:30:05.
						AnalysisActivity.startTime = year + "-" + mounth + "-" + day +" ";
						if(hour < 10){
							AnalysisActivity.startTime += "0"+hour;
						}else{
							AnalysisActivity.startTime += hour;
						}
						AnalysisActivity.startTime += ":";
						if(minute < 10){
							AnalysisActivity.startTime += "0"+minute;
						}else{
							AnalysisActivity.startTime += minute;
						}
						AnalysisActivity.startTime += ":";
						if(second < 10){
							AnalysisActivity.startTime += "0"+second;
						}else{
							AnalysisActivity.startTime += second;
						}


						// The decoded parts are passed unchanged to the location tracker, which
						// receives month and day exactly as decoded from the bit fields.
						LocationManager.getInstance(context).startTracking(year, mounth, day, hour, minute, second);

					}catch(Exception e){
						Log.e(logTag,"活动开始：开始定位 ; 时间解析失败1！" + e.toString());
					}
					
					
					break;
				case 1:  // 定位中

					try{
						// Event 1 repeats the event 0 decoding step for step. It resets
						// startSecond and startTime and calls startTracking again with this
						// packet's time.
						Long  packTime1 = (long)((rx[5] & 0xFF) |
								((rx[6] << 8) & 0xFF00) |
								((rx[7] << 16) & 0xFF0000) |
								((rx[8] << 24) & 0xFF000000));
						int year = (int)((packTime1 >> 26) & 0xFL) + 2016;
						int mounth = (int)((packTime1 >> 22) & 0xFL);
						int day = (int)((packTime1 >> 17) & 0x1FL);
						int hour = (int)((packTime1 >> 12) & 0x1FL);
						int minute = (int)((packTime1 >> 6) & 0x3FL);
						int second = (int)((packTime1) & 0x3FL);

						Log.e(logTag,"活动中：定位中 ; 开始时间2>"+ year + "-" + mounth + "-" + day + " " + hour + ":" + minute + ":" + second);
						AnalysisActivity.startSecond = minute*60+ second + hour*60*60;

						AnalysisActivity.startTime = year + "-" + mounth + "-" + day +" ";
						if(hour < 10){
							AnalysisActivity.startTime += "0"+hour;
						}else{
							AnalysisActivity.startTime += hour;
						}
						AnalysisActivity.startTime += ":";
						if(minute < 10){
							AnalysisActivity.startTime += "0"+minute;
						}else{
							AnalysisActivity.startTime += minute;
						}
						AnalysisActivity.startTime += ":";
						if(second < 10){
							AnalysisActivity.startTime += "0"+second;
						}else{
							AnalysisActivity.startTime += second;
						}

						LocationManager.getInstance(context).startTracking(year, mounth, day, hour, minute, second);

					}catch(Exception e){
						Log.e(logTag,"活动中：定位中 ; 时间解析失败2！" + e.toString());
					}

					break;

				case 2:

						Log.e(logTag,"活动结束：结束定位");
					try{
						// Event 2 decodes the same layout but only calls stopTracking. The
						// AnalysisActivity start fields keep the values from the last start or
						// in-progress packet.
						Long  packTime1 = (long)((rx[5] & 0xFF) |
								((rx[6] << 8) & 0xFF00) |
								((rx[7] << 16) & 0xFF0000) |
								((rx[8] << 24) & 0xFF000000));
						int year = (int)((packTime1 >> 26) & 0xFL) + 2016;
						int mounth = (int)((packTime1 >> 22) & 0xFL);
						int day = (int)((packTime1 >> 17) & 0x1FL);
						int hour = (int)((packTime1 >> 12) & 0x1FL);
						int minute = (int)((packTime1 >> 6) & 0x3FL);
						int second = (int)((packTime1) & 0x3FL);

						Log.e(logTag,"活动结束：结束定位 ; 开始时间3>"+ year + "-" + mounth + "-" + day + " " + hour + ":" + minute + ":" + second);
						LocationManager.getInstance(context).stopTracking(year, mounth, day, hour, minute, second);

					}catch(Exception e){
						Log.e(logTag,"活动结束：结束定位 ; 时间解析失败3！" + e.toString());
					}
					break;

				default:
					break;
				}
								
				break;
				
			case 250:
				/**
				 * 接收到ACK包
				 */
				Log.e(logTag,"recv the ack package....接收ACK包");
				// ACK payloads need bytes 5 and 6, and shorter ACKs are ignored. Because of this
				// check, every ACK branch below can read rx[6] without its own range check.
				if (rx.length < 7) {
					break;
				}
				// status is a signed byte, so a result of 0x80 or more compares as negative and is
				// forwarded negative. The ACK notification below treats rx[5] as the high byte and
				// rx[6] as the low byte: rx[5]=0x01 and rx[6]=0x02 give 258.
				byte status = rx[6]; // 设备返回的执行结果
				// 通知收到ACK包（包序号）
				sendValue("com.nordicsemi.nrfUART.SEND_ACK_PACKET", rx[6] & 0xff | ((rx[5] << 8)& 0xFF00));
				
				// eventId names the command this ACK answers. sendState is set to 3 after
				// successful or informational replies and to 2 after a failed time sync or
				// message.
				switch (eventId) {

				case 0: // 电量数据

					Log.e(logTag,"电量xxx=" + status);

						// For this event the status byte is forwarded as the battery value itself.
						sendStringValue("com.melrotro.android.vibyte.bettery",status);

					/**给下次计划发包*/
					SendDataManager.sendState = 3;
					
					break;
					
				case 1: // 时间同步
					// The raw status is stored in AppState.syncState before the branch. A status
					// of 0 sets sendState to 3; any other value sets 2.
					AppState.syncState = status;
					if (status == 0x00) {
						Log.e(logTag,"时间同步成功!");
						/**
						 * 发送下一条包
						 */
						SendDataManager.sendState = 3;
						
					}else {
						Log.e(logTag,"时间同步失败!");
						SendDataManager.sendState = 2;
					}
					break;

				case 2: // 消息发送
					// Only 0 and 1 are handled here; any other status leaves sendState unchanged.
					if (status == 0) {
						Log.e(logTag,"消息发送成功!.....");
						SendDataManager.sendState = 3;
					} else if (status == 1) {
						Log.e(logTag,"消息发送失败!.....");
						SendDataManager.sendState = 2;
					}
					break;

				case 3:

					switch (len) {
					case 2: // 恢复来电铃声
						
						// The ringer is restored only when SJJLApplication.hasMute is set. The
						// flag is cleared first, so a repeated ACK does nothing.
						if(SJJLApplication.hasMute){
							SJJLApplication.hasMute = false;
							PhoneUtils.cancelCallMute(context);
						}
						
						break;

					default:
						break;
					}
					
					break;

				/**设置包*/
				case 4:
					
					switch (len) {

					case 2: // 个人信息参数设置
						Log.e(logTag,"设置个人信息 : 结果"+ status );
						// Only a zero status marks the user info as sent and synced. The result
						// broadcast below goes out for every status.
						if(status == 0  ){
							Log.e(logTag,"同步用户信息到蓝牙设备成功!");
							UserInfoPrefs.getInstance(context).setUserInfoSent(true);
							UserManager.getInstance(context).setSyncState(logTag+"1",true);
						}
						
						sendStringValue("com.melrotro.android.vibyte.settingparam.userinfor",status);
						
						break;
						
					case 3: // 目标值设置
						Log.e(logTag,"设置目标值 : 结果"+ status );
						sendStringValue("com.melrotro.android.vibyte.settingparam.goals",status);
						AppState.goalResult = status;
						break;
						
					case 6: // 时间格式设置
						Log.e(logTag,"设置时间格式 : 结果"+ status );
						
						break;
						
					case 5: { // 步幅设置
						Log.e(logTag,"设置步幅 : 结果"+ status );
						
						Intent it = new Intent("com.melrotro.android.vibyte.settingparam.stepLength");
						// The signed status is widened to int, so a byte of 0xFF arrives as -1.
						it.putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", (int)status );
						context.sendBroadcast(it);
					}
						break;
						
					case 1: // 闹钟设置
						Log.e(logTag,"设置闹钟 : 结果"+ status );
						
						sendStringValue("com.melrotro.android.vibyte.settingparam.alarm", status);
						
						if (status == 0)
						{
							// Only status 0 changes state here. A failed alarm set is broadcast
							// but leaves the pending record unsent.
							DeviceFragment.hasSendAlarmClose = true;

							// The alarm record being sent is read, marked sent and written back only
							// after a successful set.
							MeasureRecord ar = AlarmPrefs.getInstance(context).getCurrentSendAlarm();

							ar.setSent(true);
							AlarmPrefs.getInstance(context).saveCurrentSendAlarm(ar);
							Log.e(logTag, "闹钟设置成功" + ar.toString());

							AlarmPrefs.getInstance(context).getCurrentSendAlarm().setSent(true);

						}
						
						break;

					default:
						break;
					}
					
					break;

				/**心率参数设置*/
				case 5:
					
					switch (len) {
					
					case 1: // 心率区间
						Log.e(logTag,"设置心率间隙(心率区间) : 结果"+ status );
						AppState.hrIntervalResult = status;
						sendStringValue("com.melrotro.android.vibyte.hrstaticparam.interval",status);
						
						break;
						
					case 2: // 静态心率测量间隔
						Log.e(logTag,"设置静态心率测量间隔 : 结果"+ status );
						
						break;
						
					case 3: // 静态心率测量使能
						// The DeviceFragment flag is set for every status, not only for success.
						DeviceFragment.hasSendHrClose = true;
						Log.e(logTag,"设置静态心率测量使能 : 结果"+ status );

						AppState.hrEnableResult = status;
						sendStringValue("com.melrotro.android.vibyte.hrstaticparam.enable",status);
						
						break;

					default:
						break;
					}
					
					break;
					
				// Needs four 3-byte fields at indexes 6..17; shorter packets are skipped by the
				// length check.
				case 6: { // 运动数据
					/**
					 * 计步数据
					 */
					if (rx.length < 18) {
						break;
					}
					// Each value is a 3-byte big-endian unsigned number: rx[6..8] = 0x00, 0x12,
					// 0x34 gives 4660 steps, and the largest possible value is 16777215.
					int step = ((rx[6] << 16) & 0xFF0000) | ((rx[7] << 8) & 0xFF00) |( rx[8] & 0xFF) ;
					int distance = ((rx[9] << 16) & 0xFF0000)| ((rx[10] << 8) & 0xFF00) |( rx[11] & 0xFF) ;
					int canleris =  (( rx[12] << 16) & 0xFF0000)| ((rx[13] << 8) & 0xFF00)  | (rx[14] & 0xFF);
					int activeTime = (( rx[15] << 16) & 0xFF0000)| ((rx[16] << 8) & 0xFF00)  | (rx[17] & 0xFF);
					
					// 步长校准时记录步数
					if(StepCheckOutdoorActivity.isCheckStepLength){
						// During step-length calibration, each reading is appended with the
						// current time to LocationManager.stepRecords, unless that list is null,
						// and is also broadcast as a plain int.
						if(LocationManager.stepRecords != null){
							LocationManager.stepRecords.add(new IdTime(step, System.currentTimeMillis()));
						}
						sendIntValue("com.melrotro.android.vibyte.real_step", step);
					}
					// The four values are broadcast together as one string separated by '#', e.g.
					// 4660#3200#150#45.
					sendText("com.melrotro.android.vibyte.real_data", step +"#" + distance +"#" + canleris+ "#" + activeTime );
					// The test screen and the indoor check screen each get their own broadcast,
					// with the step count and the receive time, while their static flag is set.
					if(StepnActivity.isLookStep){
						Intent it = new Intent("com.melrotro.android.vibyte.real_step_test");
						it.putExtra("com.melrotro.android.vibyte.real_step_value", step);
						it.putExtra("com.melrotro.android.vibyte.real_step_time", System.currentTimeMillis() );
						context.sendBroadcast(it);
					}
					if(StepCheckIndoorActivity.isLookStep){
						Intent it = new Intent("com.melrotro.android.vibyte.real_step_indoor");
						it.putExtra("com.melrotro.android.vibyte.real_step_value", step);
						it.putExtra("com.melrotro.android.vibyte.real_step_time", System.currentTimeMillis() );
						context.sendBroadcast(it);
					}
					
					Log.e(logTag, String.format("运动数据解析结果：step--distance--calorie--activeTime: %d,%d,%d,%d",step,distance, canleris,activeTime));
				}
					break;

				/**当天数据获取*/
				case 7:
					
					switch (len) {
					
					case 1: // 当天24小时心率
						Log.e(logTag,"----------<返回>1获取当天24小时心率");
						// Status 0 means there is no data and stores 0; any nonzero status stores
						// 1. Sub-commands 2 and 3 follow the same rule.
						if(status == 0){
							Log.e(logTag,"1-没有当天24小时心率数据!");
							SynchronizeManager.heartRateStatus = 0;
						}else {
							Log.e(logTag,"1-有当天24小时心率数据!");
							SynchronizeManager.heartRateStatus = 1;
						}
						
						SendDataManager.sendState = 3;
						break;
						
					case 2: // 当天活动记录

						Log.e(logTag,"----------<返回>2获取当天活动记录");
						if(status == 0){
							Log.e(logTag,"2-没有当天活动记录!");
							SynchronizeManager.activityStatus = 0;
						}else {
							Log.e(logTag,"2-有当天活动记录!");
							SynchronizeManager.activityStatus = 1;
						}

						sendStringValue("com.melrotro.android.vibyte.batdata.todaydata.response", status);
						
						SendDataManager.sendState = 3;
						break;
						
					// This sub-command sets SynchronizeManager.sleepStatus and reuses sub-command
					// 2's response action for its broadcast.
					case 3: // 当天运动记录

						Log.e(logTag,"----------<返回>2获取当天运动记录");
						if(status == 0){
							Log.e(logTag,"2-没有当天运动记录!");
							SynchronizeManager.sleepStatus = 0;
						}else {
							Log.e(logTag,"2-有当天运动记录!");
							SynchronizeManager.sleepStatus = 1;
						}
						sendStringValue("com.melrotro.android.vibyte.batdata.todaydata.response", status);
						
						SendDataManager.sendState = 3;
						break;

					default:
						break;
					}
					
					break;

				case 8: //历史数据

					Log.e(logTag,"----------<返回>历史数据");
					// A reply with no history increments retryCount. A reply with data resets it
					// to 0. Both paths set sendState to 3.
					if(status == 0){
						Log.e(logTag,"----------<返回>历史数据   没有历史数据 result == 0");
						SynchronizeManager.retryCount ++;
						SynchronizeManager.historyStatus = 0;
					}else {
						Log.e(logTag,"----------<返回>历史数据   有历史数据! result ! = 0");
						SynchronizeManager.retryCount = 0;
						SynchronizeManager.historyStatus = 1;
					}

					SendDataManager.sendState = 3;

					break;
					
				/**switch 开关参数*/
				case 9:
					
					switch (len) {

					// Sub-commands 8 and 9 share the motor handling.
					case 8: // 震动开关
					case 9:
						if(status == 0){
							Log.e(logTag,"震动开关----返回-设置成功");
						}else{
							Log.e(logTag,"震动开关----返回-设置失败");
						}
						AppState.motorResult = status;
						sendStringValue("com.melrotro.android.vibyte.sw.motor",status);
						
						break;
						
					case 5: // LED开关

						if(status == 0){
							Log.e(logTag,"灯光开关----返回-设置成功");
						}else{
							Log.e(logTag,"灯光开关----返回-设置失败");
						}
						
						AppState.ledResult = status;
						sendStringValue("com.melrotro.android.vibyte.sw.led", status);
						
						break;
						
					case 3: // 久坐提醒设置

						if(status == 0){
							// The DeviceFragment sedentary flag is set only on success, while the
							// result is stored and broadcast for every status.
							DeviceFragment.hasSendSadentaryClose = true;
							Log.e(logTag,"久坐提醒----返回-设置成功");
						}else{
							Log.e(logTag,"久坐提醒----返回-设置失败");
						}
						AppState.sedentaryResult = status;
						sendStringValue("com.melrotro.android.vibyte.sw.sadentary", status);
						
						break;
						
					case 6: // 背景灯开关
						if(status == 0){
							Log.e(logTag,"背景灯开关----返回-设置成功");
						}else{
							Log.e(logTag,"背景灯开关----返回-设置失败");
						}
						AppState.backlightStatus = status;
						sendStringValue("com.melrotro.android.vibyte.sw.lcd", status);
						
						break;
						
					case 7: // 6轴开关
						if(status == 0){
							Log.e(logTag,"6轴----返回-设置成功");
						}else{
							Log.e(logTag,"6轴----返回-设置失败");
						}
						AppState.backlightStatus = status;
						sendStringValue("com.melrotro.android.vibyte.sw.6zhou", status);
						
						break;
						
					// Sub-commands 11 and 12 only log their result.
					case 11: // 活动记录翻腕控制开关
						
						if(status == 0){
							Log.e(logTag,"活动记录翻腕控制开关----返回-设置成功");
						}else{
							Log.e(logTag,"活动记录翻腕控制开关----返回-设置失败");
						}
						
						break;
					case 12: // 活动自动记录开关

						if(status == 0){
							Log.e(logTag,"活动自动记录开关----返回-设置成功");
						}else{
							Log.e(logTag,"活动自动记录开关----返回-设置失败");
						}
						
						break;

					default:
						break;
					}
					
					break;

				// ACKs for events 10 and 13 are accepted with no handling.
				case 10:
				case 13:
					break;

				/**Device设备参数*/
				case 11:

					switch (len) {

					case 1: // 设备复位
						Log.e(logTag,"设备复位");
						break;

					case 2: // 恢复出厂
						// A factory-reset reply, whatever its status, sets the data-cleared flag
						// and marks the device as new in DevicePrefs.
						AppState.clearDataFinished = true;
						DevicePrefs.getInstance(context).setNewDevice(true);
						Log.e(logTag,"恢复出厂");
						break;

					case 3: // 灯光控制
						Log.e(logTag,"LED控制");
						break;

					case 4: // 电机控制
						Log.e(logTag,"电机控制");
						break;

					case 5: // 触摸控制
						Log.e(logTag,"触摸控制");
						break;

					case 6: // 复位D21
						Log.e(logTag,"复位D21");
						break;

					case 7: // 清除手环数据
						Log.e(logTag,"清除手环数据");
						// A clear-data reply sets the DeviceFragment flag and sends an action
						// broadcast with no extras, whatever its status.
						DeviceFragment.hasSendClearData = true;
						sendAction("com.melrotro.android.vibyte.recev.cleardata");
						
						break;

					case 8: // DFU使能

						// hasSearchedDfu mirrors the result: true for status 0, false for anything
						// else.
						if(status == 0){
							EnableActivity.hasSearchedDfu = true;
							Log.e(logTag,"dfu使能----返回-成功");
						}else {
							EnableActivity.hasSearchedDfu = false;
							Log.e(logTag,"dfu使能----返回-失败");
						}
						
						
						break;

					default:
						break;
					}

					break;

				/**日志获取*/
				case 12:

					switch (len) {

					case 1: // 获取事件日志
						Log.e(logTag,"----------<返回>获取事件日志");
						if(status == 0){
							Log.e(logTag,"没有事件日志");
						}else {
							Log.e(logTag,"有事件日志");
						}
						// Both log replies only log whether data exists and then set sendState to
						// 3.
						SendDataManager.sendState = 3;
						
						break;
						
					case 2: // 获取错误日志
						Log.e(logTag,"----------<返回>获取错误日志");
						if(status == 0){
							Log.e(logTag,"没有错误日志!");
						}else {
							Log.e(logTag,"有错误日志!");
						}
						SendDataManager.sendState = 3;
						
						break;

					default:
						break;
					}

					break;

				/**设备信息读取*/
				case 16:

					switch (len) {
					case 1: // 厂商名

						try {
							// The name is every byte from index 6 to the end, including the byte
							// also read as status; the ACK length check guarantees at least one
							// byte. It is decoded with the platform default charset, and any
							// exception is swallowed.
							byte[] b = new byte[rx.length - 6];
							for (int i = 6; i < rx.length; i++) {
								b[i - 6] = rx[i];
							}
							Log.e(logTag, "返回厂商名：" + new String(b));
							VersionManager.getInstance(context).setManufacturerName(new String(b));

							sendText("com.melrotro.android.vibyte.deviceinfo.ManufacturerName", new String(b));
						} catch (Exception e) {

						}
						break;

					case 2: {
						/**
						 *	rx[6]~rx[9]：固件版本号（倒序）
						 *	rx[10]~rx[13]：主控版本号（倒序）
						 */
						if (rx.length < 14) {
							break;
						}
						int litterV1 = rx[9] & 0xff;
						int litterV2 = rx[8] & 0xff;
						int litterV3 = rx[7] & 0xff;
						int litterV4 = rx[6] & 0xff;

						String firmwareVersion = litterV1 + "." + litterV2 + "." + litterV3 + "." + litterV4;

						int masterLv1 = rx[13] & 0xff;
						int masterLv2 = rx[12] & 0xff;
						int masterLv3 = rx[11] & 0xff;
						int masterLv4 = rx[10] & 0xff;

						String masterVersion = masterLv1 + "." + masterLv2 + "." + masterLv3 + "." + masterLv4;

						// The firmware string is saved under the name of the currently stored device,
						// the key MenuActivity and DeviceFragment read getVersionLevel under.
						DevicePrefs.getInstance(context).saveSetting(DevicePrefs.getInstance(context).loadDevice().getName(),firmwareVersion);
						// VersionManager keeps both strings, and the MenuActivity flag records
						// that the master version has arrived.
						VersionManager.getInstance(context).setFirewareVersion(firmwareVersion);
						VersionManager.getInstance(context).setSoftwareVersion(masterVersion);
						MenuActivity.isGettedMasterVersion = true;

						// masterV holds the master version parts in display order, so index 0
						// lines up with the first part of the minimum version string.
						int[] masterV = new int[]{rx[13] & 0xff, rx[12] & 0xff, rx[11] & 0xff, rx[10] & 0xff};

						ProfileInfo info = VersionManager.getInstance(context).getAppNetSoftwareInfo();


						// The minimum-version check runs only when VersionManager holds server
						// software info.
						if(info!=null){

							// 主控版本低于服务器要求的最低版本时通知升级
							try {
								Log.e(logTag, "检查主控最低版本 masterVersion=" + masterVersion + "       getMinMasterVersion = " + info.getMinMasterVersion());
								// The minimum version must split into at least four non-empty,
								// dot-separated numeric parts. Fewer parts, or a part that is not
								// a number, throws, and the empty catch skips the check.
								String[] lowMasterV = info.getMinMasterVersion().split("\\.");

								if (!lowMasterV[0].equals("") && !lowMasterV[1].equals("") && !lowMasterV[2].equals("") && !lowMasterV[3].equals("")) {

									if (Integer.parseInt(lowMasterV[0]) > masterV[0]) {
										sendText("com.melrotro.android.vibyte.need.update.master", firmwareVersion);
									} else if (Integer.parseInt(lowMasterV[0]) == masterV[0]) {
										if (Integer.parseInt(lowMasterV[1]) > masterV[1]) {
											sendText("com.melrotro.android.vibyte.need.update.master", firmwareVersion);
										} else if (Integer.parseInt(lowMasterV[1]) == masterV[1]) {
											if (Integer.parseInt(lowMasterV[2]) > masterV[2]) {
												sendText("com.melrotro.android.vibyte.need.update.master", firmwareVersion);
											} else if (Integer.parseInt(lowMasterV[2]) == masterV[2]) {
												if (Integer.parseInt(lowMasterV[3]) > masterV[3]) {
													sendText("com.melrotro.android.vibyte.need.update.master", firmwareVersion);
												}
											}
										}
									}
								}
							}catch (Exception e){

							}
						}

						// Both version broadcasts go out whether or not the minimum-version check
						// ran or fired.
						sendText("com.melrotro.android.vibyte.deviceinfo.deviceinfo.firewareversion", firmwareVersion);

						sendText("com.melrotro.android.vibyte.deviceinfo.deviceinfo.master.version", masterVersion);

						Log.e(logTag, "（蓝牙）返回硬件版本号：" + firmwareVersion);
						Log.e(logTag, "（蓝牙）返回软件版本号：" + masterVersion);
					}
						break;

					case 3: {
						if (rx.length < 10) {
							break;
						}
						// Touch version bytes are read in forward order, unlike the reversed
						// firmware and master versions: rx[6..9] = 1, 2, 3, 4 gives 1.2.3.4.
						int tv1 = rx[6] & 0xff;
						int tv2 = rx[7] & 0xff;
						int tv3 = rx[8] & 0xff;
						int tv4 = rx[9] & 0xff;

						String touchVersion = tv1 + "." + tv2 + "." + tv3 + "." + tv4;

						VersionManager.getInstance(context).setTouchVersion(touchVersion);

						sendText("com.melrotro.android.vibyte.deviceinfo.deviceinfo.touchversion", touchVersion);
						Log.e(logTag, "（蓝牙）返回触摸版本号：" + touchVersion);
					}
						break;

					default:
						break;
					}
					break;

				/**手环参数返回*/
				case 18:

					switch (len) {

					case 1: {  // 返回---运动目标，心率区间上限，下限，心率测量开关，久坐提醒开关
						Log.e(logTag, "（蓝牙）返回---运动目标，心率区间上限，心率区间下限，心率测量开关，久坐提醒开关");
						if (rx.length < 16) {
							break;
						}
						// Needs bytes 6..15. userSettingsStatus is cleared only after that length
						// check passes.
						AppState.userSettingsStatus = 0;

						// The sport target is a 4-byte big-endian value at rx[6..9]: 0x00, 0x00,
						// 0x27, 0x10 gives 10000.
						int bangleSportTarget = (( rx[9] & 0xFF) |
								((rx[8] << 8) & 0xFF00) |
								((rx[7] << 16) & 0xFF0000) |
								((rx[6] << 24) & 0xFF000000));

						int bangleHRHigh = (int)(rx[10] & 0xFF);
						int bangleHRLow  = (int)(rx[11] & 0xFF);
						int bangleHRSwitch = (int)(rx[12] & 0xFF);
						int bangleSwitch  = (int)(rx[13] & 0xFF) ;
						int bangleLED  = (int)(rx[14] & 0xFF) ;
						int bangleMotor =  (int)(rx[15] & 0xFF);

						String curStr = "=> 运动目标:" + bangleSportTarget + "=> 心率区间上限: " + bangleHRHigh + "=> 心率区间下限: " + bangleHRLow + "=> 心率测量开关: " + bangleHRSwitch +
											"=> 久坐开关: " + bangleSwitch + " => 灯光提醒:" + bangleLED + " => 振动提醒 :" +bangleMotor ;
						Log.e(logTag, curStr);
						UserConfig.getInstance(context).setSportTarget(bangleSportTarget);
						UserConfig.getInstance(context).setHrMax(bangleHRHigh);
						UserConfig.getInstance(context).setHrMin(bangleHRLow);

						// Only the value 1 enables measuring; every other value, 2 or 255
						// included, disables it. The LED flag below follows the same rule.
						if(bangleHRSwitch == 1){
							UserConfig.getInstance(context).setMeasureEnabled(true);
						}else{
							UserConfig.getInstance(context).setMeasureEnabled(false);
						}

						if(bangleLED == 1){
							UserConfig.getInstance(context).setLedOn(true);
						}else{
							UserConfig.getInstance(context).setLedOn(false);
						}


						// bangleMotor is a two-bit set: 1 is up only, 2 is down only, 3 is both
						// and 0 is neither. Values above 3 leave both settings unchanged.
						switch (bangleMotor){
							case 0 :
								UserConfig.getInstance(context).setMotorUp(false);
								UserConfig.getInstance(context).setMotorDown(false);
								break;
							case 1:
								UserConfig.getInstance(context).setMotorUp(true);
								UserConfig.getInstance(context).setMotorDown(false);
								break;
							case 2:
								UserConfig.getInstance(context).setMotorUp(false);
								UserConfig.getInstance(context).setMotorDown(true);
								break;
							case 3:
								UserConfig.getInstance(context).setMotorUp(true);
								UserConfig.getInstance(context).setMotorDown(true);
								break;
							default:
								break;
						}
					}
						break;
					case 2: {

						/**返回Bangle的3个闹钟*/
						Log.e(logTag, "（蓝牙）返回---闹钟");

						// Three alarms follow in 3-byte groups at indexes 6, 9 and 12: a status
						// byte used as the id and for day bits, an hour byte whose top bit is the
						// on/off value, and a minute byte. There is no length check; a short
						// packet throws at these reads and the catch sets AppState.alarmStatus to
						// 1.
						try {
							byte alarm1Status = rx[6];
							// The byte is sign-extended before the shift, so alarm1OnOffNum is -1
							// when the top bit is set and 0 otherwise. alarm1Hour keeps the low 7
							// bits. Alarms 2 and 3 are read the same way.
							int alarm1OnOffNum = (int) (rx[7] >> 7);
							int alarm1Hour = (int) (rx[7] & 0x7f);
							byte alarm1Min = rx[8];

							byte alarm2Status = rx[9];
							int alarm2OnOffNum = (int) (rx[10] >> 7);
							int alarm2Hour = (int) (rx[10] & 0x7f);
							byte alarm2Min = rx[11];

							byte alarm3Status = rx[12];
							int alarm3OnOffNum = (int) (rx[13] >> 7);
							int alarm3Hour = (int) (rx[13] & 0x7f);
							byte alarm3Min = rx[14];


			// alarmStatus is cleared only after all nine bytes have been read. A later exception,
			// for example from parseInt, still sets it to 1.
			AppState.alarmStatus = 0;
			Calendar cal = Calendar.getInstance();

			int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
			int cur_min = cal.get(Calendar.MINUTE);

			// The current hour, minute and weekday are read once and used to decide, for all three
			// alarms, whether the alarm's day and time have already passed.
			int weekday = TimeUtils.getTodayWeekday();
							AlarmRecord ar = new AlarmRecord();
							// 三个闹钟共用的星期值
							int alarmWeekday = 0;

			// The status byte is split into eight bit strings. Element 7 parsing to 0 selects the
			// day-based branch; otherwise the open value comes straight from the hour byte's top
			// bit.
			String[] arr1 = AlarmRecord.toBitStrings(alarm1Status);

			if (Integer.parseInt(arr1[7]) == 0) {
				//选择闹钟日期
				if (Integer.parseInt(arr1[0]) != 0) {
					// The first nonzero element among 0..6 picks weekday 1..7. If none is set,
					// alarmWeekday keeps its previous value: 0 for alarm 1, and the earlier
					// alarm's day for alarms 2 and 3.
					alarmWeekday = 1;
				} else if (Integer.parseInt(arr1[1]) != 0) {
					alarmWeekday = 2;
				} else if (Integer.parseInt(arr1[2]) != 0) {
					alarmWeekday = 3;
				} else if (Integer.parseInt(arr1[3]) != 0) {
					alarmWeekday = 4;
				} else if (Integer.parseInt(arr1[4]) != 0) {
					alarmWeekday = 5;
				} else if (Integer.parseInt(arr1[5]) != 0) {
					alarmWeekday = 6;
				} else if (Integer.parseInt(arr1[6]) != 0) {
					alarmWeekday = 7;
				}

				// Alarm 1 is closed when today is later in the week than its day, or when today is
				// 1 and its day is 7. On its own day it is closed
				// once the current time reaches the alarm time.
				if (weekday > alarmWeekday
						|| (weekday == 1 && alarmWeekday == 7)) {
					ar.setOpen(0);
				} else {
					if (weekday == alarmWeekday) {

						// For example, an alarm at 7:30 on today's weekday is closed at 7:30 or
						// later and left as it is at 7:29. When no close applies, setOpen is never
						// called and the record keeps the open value it was created with.
						if (cur_hour > alarm1Hour) {
							ar.setOpen(0);
							Log.e(logTag, "1  关闭闹钟1");
						} else if (cur_hour == alarm1Hour) {
							if(cur_min >= alarm1Min){
								ar.setOpen(0);
								Log.e(logTag, "2  关闭闹钟1");
							}
						}

					}
				}
				ar.setId(alarm1Status);
				ar.setHour(alarm1Hour);
				ar.setMinute(alarm1Min);
			} else {
				ar.setOpen(alarm1OnOffNum);
				ar.setId(alarm1Status);
				ar.setHour(alarm1Hour);
				ar.setMinute(alarm1Min);
			}


			// Alarm 2 follows alarm 1's rules, using arr2 and the alarm 2 bytes.
			AlarmRecord br = new AlarmRecord();

			String[] arr2 = AlarmRecord.toBitStrings(alarm2Status);

			if (Integer.parseInt(arr2[7]) == 0) {
				//选择闹钟日期
				if (Integer.parseInt(arr2[0]) != 0) {
					alarmWeekday = 1;
				} else if (Integer.parseInt(arr2[1]) != 0) {
					alarmWeekday = 2;
				} else if (Integer.parseInt(arr2[2]) != 0) {
					alarmWeekday = 3;
				} else if (Integer.parseInt(arr2[3]) != 0) {
					alarmWeekday = 4;
				} else if (Integer.parseInt(arr2[4]) != 0) {
					alarmWeekday = 5;
				} else if (Integer.parseInt(arr2[5]) != 0) {
					alarmWeekday = 6;
				} else if (Integer.parseInt(arr2[6]) != 0) {
					alarmWeekday = 7;
				}

				if (weekday > alarmWeekday
						|| (weekday == 1 && alarmWeekday == 7)) {
					br.setOpen(0);
				} else {
					if (weekday == alarmWeekday) {

						if (cur_hour > alarm2Hour) {
							br.setOpen(0);
							Log.e(logTag, "1  关闭闹钟2");
						} else if (cur_hour == alarm2Hour) {
							if(cur_min >= alarm2Min){
								br.setOpen(0);
								Log.e(logTag, "2  关闭闹钟2");
							}
						}

					}
				}
				br.setId(alarm2Status);
				br.setHour(alarm2Hour);
				br.setMinute(alarm2Min);
			} else {
				br.setOpen(alarm2OnOffNum);
				br.setId(alarm2Status);
				br.setHour(alarm2Hour);
				br.setMinute(alarm2Min);
			}


			// Alarm 3 follows the same rules, using arr3 and the alarm 3 bytes.
			AlarmRecord cr = new AlarmRecord();

			String[] arr3 = AlarmRecord.toBitStrings(alarm3Status);

			if (Integer.parseInt(arr3[7]) == 0) {
				//选择闹钟日期
				if (Integer.parseInt(arr3[0]) != 0) {
					alarmWeekday = 1;
				} else if (Integer.parseInt(arr3[1]) != 0) {
					alarmWeekday = 2;
				} else if (Integer.parseInt(arr3[2]) != 0) {
					alarmWeekday = 3;
				} else if (Integer.parseInt(arr3[3]) != 0) {
					alarmWeekday = 4;
				} else if (Integer.parseInt(arr3[4]) != 0) {
					alarmWeekday = 5;
				} else if (Integer.parseInt(arr3[5]) != 0) {
					alarmWeekday = 6;
				} else if (Integer.parseInt(arr3[6]) != 0) {
					alarmWeekday = 7;
				}

				if (weekday > alarmWeekday
						|| (weekday == 1 && alarmWeekday == 7)) {
					cr.setOpen(0);
				} else {
					if (weekday == alarmWeekday) {

						if (cur_hour > alarm3Hour) {
							cr.setOpen(0);
							Log.e(logTag, "1  关闭闹钟 3");
						} else if (cur_hour == alarm3Hour) {
							if(cur_min >= alarm3Min){
								cr.setOpen(0);
								Log.e(logTag, "2  关闭闹钟 3");
							}
						}

					}
				}
				cr.setId(alarm3Status);
				cr.setHour(alarm3Hour);
				cr.setMinute(alarm3Min);
			} else {
				cr.setId(alarm3Status);
				cr.setOpen(alarm3OnOffNum);
				cr.setHour(alarm3Hour);
				cr.setMinute(alarm3Min);
			}

			Log.e(logTag, "=> 闹钟1 : switch = " + ar.getOpen() + " type = " + ar.getId() + "  时间: " + ar.getHour() + ":" + ar.getMinute());
			Log.e(logTag, "=> 闹钟2 : switch = " + br.getOpen() + " type = " + br.getId() + "  时间: " + br.getHour() + ":" + br.getMinute());
			Log.e(logTag, "=> 闹钟3 : switch = " + cr.getOpen() + " type = " + cr.getId() + "  时间: " + cr.getHour() + ":" + cr.getMinute());

							// All three records are saved, and the alarm-list refresh is
							// broadcast, only when every step above completed without throwing.
							AlarmPrefs.getInstance(context).saveAlarm1(ar);
							AlarmPrefs.getInstance(context).saveAlarm2(logTag, br);
							AlarmPrefs.getInstance(context).saveAlarm3(cr);

							sendAction("com.melrotro.android.vibyte.fresh.alarmlist");
						} catch (Exception e) {
							AppState.alarmStatus = 1;
						}
					}
						break;
					case 3: {

						/**返回---性别，年龄，身高，体重*/
						Log.e(logTag, "（蓝牙）返回---性别，年龄，身高，体重");
						// Needs bytes 6..9. userInfoStatus is cleared only after that length check
						// passes.
						if (rx.length < 10) {
							break;
						}
						AppState.userInfoStatus = 0;
						// Each field is a single unsigned byte, so each ranges from 0 to 255.
						int bangleSex = (int) (rx[6] & 0xFF);
						int bangleAge = (int) (rx[7] & 0xFF);
						int bangleHeight = (int) (rx[8] & 0xFF);
						int bangleWeigh = (int) (rx[9] & 0xFF);

				UserInfo ui = UserManager.getInstance(context).loadUserInfo();
				if (ui !=null) {

					Log.e(logTag, "蓝牙数据：sex = " + bangleSex + "   age = " + bangleAge + "   height = " + bangleHeight +
							"     weight = " + bangleWeigh);

					Log.e(logTag, "本地数据：sex = " + ui.getSex() + "   age = " + ui.getAge() + "   height = " + ui.getHeight() +
							"     weight = " + ui.getWeight());

					// With a stored user, the device values only update the sync state: true when
					// all four values match, false otherwise. The stored user is not changed.
					if ((ui.getSex() == bangleSex)
							&& (ui.getAge() == bangleAge)
							&& (ui.getHeight() == bangleHeight)
							&& (ui.getWeight() == bangleWeigh)
							) {
						UserManager.getInstance(context).setSyncState(logTag+"3",true);
					} else {
						UserManager.getInstance(context).setSyncState(logTag+"2",false);
					}

				}else{
					// Without a stored user, one is created from the device values with status 0.
					// The birth year is the current year minus the age, so an age of 30 gives a
					// year 30 below the current one.
					ui = new UserInfo();
					ui.setWeight(bangleWeigh);
					ui.setStatus(0);
					ui.setSex(bangleSex);
					ui.setHeight(bangleHeight);
					ui.setBirth(TimeUtils.getCurrentYear()-bangleAge);
					UserManager.getInstance(context).saveUserInfo(logTag,ui);
				}

						String curStr = "=> 性别 : " + bangleSex + "=> 年龄 : " + bangleAge + "=> 身高 : " + bangleHeight + "=> 体重 : " + bangleWeigh;
						Log.e(logTag, curStr);
					}
						break;
					case 5: {

						/**返回--背景灯开关*/
						Log.e(logTag, "（蓝牙）返回---背景灯开关");

						try {
							// Reads bytes 6..10 without a length check. A short packet throws, is
							// logged, and leaves backlightStatus and the saved config untouched.
							int backLightOpen = (int) (rx[6] & 0xFF);
							int backLightStartHour = (int) (rx[7] & 0xFF);
							int backLightStartMinute = (int) (rx[8] & 0xFF);

							int backLightEndHour = (int) (rx[9] & 0xFF);
							int backLightEndMinute = (int) (rx[10] & 0xFF);

							AppState.backlightStatus = 0;
							String curStr = "背景灯开关 => isOpen : " + backLightOpen + "=> start (" + backLightStartHour + ":" + backLightStartMinute + ") end (" + backLightEndHour + ":" + backLightEndMinute + ")";
							Log.e(logTag, curStr);
							// Only the value 1 turns the backlight setting on; every other value
							// turns it off.
							if (backLightOpen == 1) {
								UserConfig.getInstance(context).setBackgroundLight(true);

							} else {
								UserConfig.getInstance(context).setBackgroundLight(false);
							}

							UserConfig.getInstance(context).setLcdConfig(backLightStartHour, backLightStartMinute, backLightEndHour, backLightEndMinute);

						} catch (Exception e) {
							Log.e(logTag, "（蓝牙）返回---背景灯开关:解析出错 " + e.toString());

						}


					}
					break;
	                    case 6: {

			// The step length is one unsigned byte divided by 100, so 70 gives 0.7 and the largest
			// value is 2.55. The ACK length check already guarantees rx[6].
			int length = rx[6] & 0xFF;
			Log.e(logTag, "（蓝牙）返回---步幅:" + (float) length / 100);
			UserConfig.getInstance(context).setStepLength((float) length / 100);

			AppState.stepStatus = 0;
				}
				break;
				case 7: {
					/**返回--久坐提醒设置*/

					if (rx.length < 15) {
						break;
					}
					// Needs bytes 6..14: a flag, then two start-end windows of hour and minute
					// bytes. Only flag value 1 means open.
					int sedentaryFlag = rx[6] & 0xFF;

					int sedentaryFristStartHour = (int)(rx[7] & 0xFF);
					int sedentaryFristStartMinute = (int)(rx[8] & 0xFF);

					int sedentaryFristEndHour = (int)(rx[9] & 0xFF);
					int sedentaryFristEndMinute = (int)(rx[10] & 0xFF);

					int sedentarySecondStartHour = (int)(rx[11] & 0xFF);
					int sedentarySecondStartMinute = (int)(rx[12] & 0xFF);

					int sedentarySecondEndHour = (int)(rx[13] & 0xFF);
					int sedentarySecondEndMinute = (int)(rx[14] & 0xFF);

					boolean isOpen = false;
					if(sedentaryFlag == 1){
						isOpen = true;
					}
					Log.e(logTag, "蓝牙返回久坐提醒："+ isOpen + " => " + sedentaryFristStartHour + ":" + sedentaryFristStartMinute + "-" + sedentaryFristEndHour + ":" + sedentaryFristEndMinute +
							"    " + sedentarySecondStartHour + ":" + sedentarySecondStartMinute + "-" + sedentarySecondEndHour + ":" + sedentarySecondEndMinute);
					UserConfig.getInstance(context).setSedentaryConfig(isOpen,sedentaryFristStartHour,sedentaryFristStartMinute,
							sedentaryFristEndHour,sedentaryFristEndMinute,sedentarySecondStartHour,sedentarySecondStartMinute,sedentarySecondEndHour,sedentarySecondEndMinute);
				}
				break;
					/** 翻腕开关*/
					case 8:{
						// Turn-wrist and auto-record values are stored as raw unsigned bytes
						// rather than converted to a boolean.
						int setOpenResult = (int)(rx[6] & 0xFF);
						Log.e(logTag, "（蓝牙）返回---翻腕开关:" + setOpenResult );
						UserConfig.getInstance(context).setTurnWrist(setOpenResult);
					}
						break;
						/** 活动自动记录开关*/
					case 9:{
						int setOpenResult = (int)(rx[6] & 0xFF);
						Log.e(logTag, "（蓝牙）返回---自动记录活动开关:" + setOpenResult );
						UserConfig.getInstance(context).setRecordActive(setOpenResult);
					}
					break;
						default:
							break;
					}
					break;

				case 19:
	                // Device test replies are only logged.
	                Log.e(logTag, "手环测试返回数据   >>>>>>>>>>>   result = " + status);
				break;

				//返回--设置天气预报
				case 20:
	                Log.e(logTag, "（蓝牙）返回---设置天气预报");
					// Any weather ACK marks the weather data as synced, whatever its status byte.
					WeatherPrefs.getInstance(context).markSynced();
				break;

				default:
					// ACKs with an unknown event id are only logged.
					Log.e(logTag, "没有匹配的 事件ID ：" + eventId);
					break;
				}
				break;
			
			default:
				// Packets of any other pack type are only logged, together with their event id.
				Log.e(logTag, "没有匹配的 事件ID 2：" + eventId  );
				break;
			}
			
			}
		}
		
	}
	
}
