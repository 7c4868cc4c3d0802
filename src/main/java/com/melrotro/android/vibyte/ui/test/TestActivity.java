/*
 * A debug screen that drives a paired Bluetooth device and dumps locally stored activity, sleep
 * and heart-rate data to text files. Button clicks go either to BleMessageManager queries, which
 * only run when the connection flags and the service agree that a link is up, or to ActiveManager,
 * HistoryDataManager and TodayDataManager exports, which FileLogger writes into a per-device
 * folder. The static isStart6Zhou flag holds the recording toggle's state across instances of the
 * screen. A broadcast receiver registered in onCreate and removed in onDestroy shows a toast when
 * the device acknowledges that toggle.
 */
package com.melrotro.android.vibyte.ui.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleTestCommandManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.BaseRecord;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.ModeRecord;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.database.ActiveManager;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.alp.AlpActivity;
import com.melrotro.android.vibyte.ui.word.WordActivity;

import java.util.List;

public class TestActivity extends BaseActvity implements View.OnClickListener {
	/**
	 * Used both as the Log tag and as the tag argument passed to FileLogger.writeToFile.
	 */
	final String TAG = "TestActivity";
	/**
	 * Static, so it outlives this activity and decides the button's look on the next onCreate; it
	 * flips only after sendSixAxisAxis returns true.
	 */
	public static boolean isStart6Zhou = false;
	Button bt6Zhou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test);

		setHeadTitle("测试");
		showHeadBack();

		bt6Zhou = (Button) findViewById(R.id.test_6zhou);
		// Only the started look is applied here; when the flag is false the label and colour from
		// the layout stay.
		if (isStart6Zhou) {
			bt6Zhou.setText("停止记录(6轴)");
			bt6Zhou.setBackgroundColor(Color.BLACK);
		}

		// Must run after bt6Zhou is assigned, since initEvents attaches its listener to that
		// field.
		initEvents();

		// Paired with the unregister in onDestroy; the action set comes from
		// makeGattUpdateIntentFilter and must match the check in onReceive.
		registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Any exception, such as one raised when the receiver is not registered, is swallowed
			// so teardown continues.
			unregisterReceiver(UARTStatusChangeReceiver);
		} catch (Exception ignore) {
		}
	}

	private void initEvents() {
		// Each click asks for confirmation first; the flag and button change only after the user
		// confirms and the send succeeds, so a cancel or a failed send leaves the state untouched.
		bt6Zhou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStart6Zhou) {
					ExitHelp
							.showConfirmDialog(TestActivity.this, "提示", "开始记录6轴数据",
									"确定", "取消", new ExitHelp.OnExitEvent() {

										@Override
										public void onExitOk() {

											// The same three-way guard (status flag, service link,
											// send flag) protects every device request in this
											// class; if any part is false a toast is shown and
											// nothing is sent.
											if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
													&& SJJLApplication.application
															.getService()
															.hasConnectBluetooth()
													&& NotificationAccessService.CAN_SEND_MESSAGE) {
												// Argument 1 is sent to start; the stop path below
												// sends 0. The boolean result is the only success
												// signal used here.
												boolean isCanRead = BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSixAxisAxis(
														1);
												// On false the flag stays false, so the next click
												// offers start again.
												if (isCanRead) {
													isStart6Zhou = true;

													bt6Zhou.setText("停止记录(6轴)");
													bt6Zhou.setBackgroundColor(Color.BLACK);
												} else {
													Toast.makeText(TestActivity.this,
															"发送失败！", Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(TestActivity.this,
														"蓝牙没连接！", Toast.LENGTH_SHORT)
														.show();
											}

										}

										@Override
										public void onExitCancel() {


										}
									});
				} else {

					ExitHelp.showConfirmDialog(TestActivity.this, "提示",
							"停止记录6轴数据", "确定", "取消", new ExitHelp.OnExitEvent() {

								@Override
								public void onExitOk() {

									if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
											&& SJJLApplication.application.getService().hasConnectBluetooth()
											&& NotificationAccessService.CAN_SEND_MESSAGE) {
										// Mirror of the start path: 0 is sent, and only a true
										// result clears the flag and restores the start label and
										// blue background.
										boolean isCanRead = BleMessageManager.getInstance(SJJLApplication.application.getService()).sendSixAxisAxis(
												0);
										if (isCanRead) {
											isStart6Zhou = false;

											bt6Zhou.setText("开始记录(6轴)");
											bt6Zhou.setBackgroundColor(Color.BLUE);
										} else {
											Toast.makeText(TestActivity.this, "发送失败！",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(TestActivity.this, "蓝牙没连接！",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onExitCancel() {


								}
							});
				}
			}
		});

		// Every id below is dispatched by the switch in onClick, so each new button id needs a
		// matching case there.
		findViewById(R.id.test_get_todayactive).setOnClickListener(this);
		findViewById(R.id.test_save_todayactive).setOnClickListener(this);

		findViewById(R.id.test_alp_ublox).setOnClickListener(this);
		findViewById(R.id.test_alp_word).setOnClickListener(this);

		findViewById(R.id.test_get_userinfo).setOnClickListener(this);

		findViewById(R.id.test_get_alarm).setOnClickListener(this);
		findViewById(R.id.test_get_config).setOnClickListener(this);
		findViewById(R.id.test_get_sadentary).setOnClickListener(this);
		findViewById(R.id.test_save_historysleepdata).setOnClickListener(this);
		findViewById(R.id.test_save_todaysleepdata).setOnClickListener(this);
		findViewById(R.id.test_save_todaydata).setOnClickListener(this);
		findViewById(R.id.test_look_stepn).setOnClickListener(this);
		findViewById(R.id.test_device).setOnClickListener(this);
		findViewById(R.id.test_save_todayhrdata).setOnClickListener(this);
		findViewById(R.id.test_open_debug).setOnClickListener(this);
		findViewById(R.id.test_error_log).setOnClickListener(this);
		findViewById(R.id.test_event_log).setOnClickListener(this);
		findViewById(R.id.test_get_turn_wrist).setOnClickListener(this);
		findViewById(R.id.test_get_auto_record_active).setOnClickListener(this);

		Switch toggleButton = (Switch) findViewById(R.id.test_gps);
		// The switch starts from the static BleTestCommandManager.testEnabled and writes straight
		// back to it, with no send or persistence step here.
		toggleButton.setChecked(BleTestCommandManager.testEnabled);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BleTestCommandManager.testEnabled = isChecked;
			}
		});
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Cases that query the device only enqueue a request; any exception from the manager is
		// swallowed, so a failed query shows no feedback.
		int id = view.getId();
		switch (id) {
		case R.id.test_get_todayactive:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getDailyActivity();
				} catch (Exception ignore) {
				}
			}
			break;


		case R.id.test_save_todayactive:
			EditText etYear = (EditText) findViewById(R.id.test_save_todayactive_year);
			EditText etMonth = (EditText) findViewById(R.id.test_save_todayactive_month);
			EditText etDay = (EditText) findViewById(R.id.test_save_todayactive_day);

			String year = etYear.getText().toString();
			String month = etMonth.getText().toString();
			String day = etDay.getText().toString();

			int yearInt, monthInt, dayInt;
			try {
				// An empty field becomes 0, so three empty fields pass 0, 0, 0 to
				// exportActiveList; text that is not a number shows a toast instead.
				yearInt = (year == null || year.length() == 0) ? 0 : Integer.parseInt(year);
				monthInt = (month == null || month.length() == 0) ? 0 : Integer.parseInt(month);
				dayInt = (day == null || day.length() == 0) ? 0 : Integer.parseInt(day);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "日期格式错误", Toast.LENGTH_SHORT).show();
				// This break exits the switch case, so no export happens when any field fails to
				// parse.
				break;
			}

			ActiveManager activeManager = ActiveManager.getInstance(this);
			activeManager.exportActiveList(this, yearInt, monthInt, dayInt);


			break;


		case R.id.test_alp_ublox:
			intent = new Intent(this, AlpActivity.class);
			// CLEAR_TOP means that if the target screen is already in the task, the screens above
			// it are closed rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;

		case R.id.test_alp_word:
			intent = new Intent(this, WordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;

		case R.id.test_get_userinfo:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getPersonalInfo();
				} catch (Exception ignore) {
				}
			}
			break;

		case R.id.test_get_alarm:

			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getAlarmClock();
				} catch (Exception ignore) {
				}
			}
			break;

		case R.id.test_get_config:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getSportGoal();
				} catch (Exception ignore) {
				}
			}
			break;

		case R.id.test_get_sadentary:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getLongSitReminder();
				} catch (Exception ignore) {
				}
			}
			break;

		case R.id.test_get_turn_wrist:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getWristFlipSwitch();
				} catch (Exception ignore) {
				}
			}

			break;

		case R.id.test_get_auto_record_active:
			if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
					&& SJJLApplication.application.getService()
					.hasConnectBluetooth()
					&& NotificationAccessService.CAN_SEND_MESSAGE) {
				try {
					BleMessageManager.getInstance(SJJLApplication.application.getService()).getAutoRecordSwitch();
				} catch (Exception ignore) {
				}
			}
			break;

		case R.id.test_save_historysleepdata:
			Log.e("TestActivity", "保存历史睡眠数据");


			// A null list skips both this loop and the today dump below, and shows only the
			// no-history toast.
			List<DetailedDayRecord> list = HistoryDataManager.getInstance(this).getAllHistory();

			if (list != null) {
				for (DetailedDayRecord record : list) {
					if (record.getTitle() != null && record.getTitle().contains(",")) {

						String records[] = record.getTitle().split(",");
						int l = records.length;

						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < l; i++) {
							sb.append("" + records[i]);
							sb.append("\r\n");
						}

						// loadDevice is called once for the null check and again for the folder
						// name; with no saved device nothing is written, silently.
						if (DevicePrefs.getInstance(SJJLApplication.application).loadDevice() != null) {
							FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName() + "/", record.getName() + ".txt", sb.toString());
						}
					}


				}

				// 今天的睡眠数据
				int[] todaySleepData = TodayDataManager.getInstance(this).loadMotion();
				// Written here without the range clamp that the todaysleepdata case applies, to
				// the same todaySleep.txt name, so whichever button ran last decides that file's
				// content.
				if (todaySleepData != null) {
					int l = todaySleepData.length;
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < l; i++) {
						sb.append("" + todaySleepData[i]);
						sb.append("\r\n");
					}

					if (DevicePrefs.getInstance(SJJLApplication.application).loadDevice() != null) {
						FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName() + "/", "todaySleep.txt", sb.toString());
					}
				}


			} else {
				Toast.makeText(this, "没有历史睡眠数据", Toast.LENGTH_SHORT).show();
			}


			break;

		case R.id.test_save_todaysleepdata:
			Log.e("TestActivity", "保存当天睡眠数据");
			int[] todaySleepData = TodayDataManager.getInstance(this).loadMotion();
			if (todaySleepData != null) {
				int l = todaySleepData.length;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < l; i++) {

					// Values above 800000 or below 0 are written as 200, e.g. -1 and 900000 both
					// appear as 200 while 800000 itself is kept.
					if (todaySleepData[i] > 800000 || todaySleepData[i] < 0) {
						sb.append("" + 200);
					} else {
						sb.append("" + todaySleepData[i]);
					}
					sb.append("\r\n");
				}

				if (DevicePrefs.getInstance(SJJLApplication.application).loadDevice() != null) {
					FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName() + "/", "todaySleep.txt", sb.toString());
				}
			}
			break;


		case R.id.test_save_todaydata:
			Log.e("TestActivity", "保存当天数据");
			// A null list writes nothing; an empty list still writes an empty file when a device
			// is saved.
			List<Schedule> schedules = TodayDataManager.getInstance(this).getActiveList2();

			if (schedules != null) {

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < schedules.size(); i++) {

					// The segments for each schedule are looked up by its id. The header line
					// prints the start hour, minute and second.
					List<Segment> segmentList2 = TodayDataManager.getInstance(this).getHr12AndStepList3(schedules.get(i).getId());

					// Start time parts are joined as they are, without zero padding, e.g. 8, 5, 3
					// prints as 8:5:3.
					sb.append("\r\n" + schedules.get(i).getStartHour() + ":" + schedules.get(i).getStartMinute() + ":" + schedules.get(i).getStartSecond());
					sb.append("\r\n" + "----心率" + "\r\n");
					// Each section walks the same segment list, so the heart-rate, pace and
					// step-delta blocks hold entries in the same segment order.
					for (Segment segment : segmentList2) {
						int array[] = segment.getHeartRates();
						int l = array.length;
						for (int j = 0; j < l; j++) {
							// Every value gets separators on both sides, so neighbours come out as
							// " , 72 ,  , 75 , ".
							sb.append(" , " + array[j] + " , ");
						}
					}

					sb.append("\r\n" + "----配速" + "\r\n");
					for (Segment segment : segmentList2) {
						sb.append(" , " + segment.getSpeeds() + " , ");
					}

					sb.append("\r\n" + "----步数增量" + "\r\n");
					for (Segment segment : segmentList2) {
						sb.append(" , " + segment.getStepDelta() + " , ");
					}

					sb.append("\r\n");
				}

				if (DevicePrefs.getInstance(SJJLApplication.application).loadDevice() != null) {
					FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName() + "/", "当天活动.txt", sb.toString());
				}
			}

			break;

		case R.id.test_save_todayhrdata:
			Log.e("TestActivity", "保存当天心率数据");
			// 今天的心率数据
			int[] todayHrData = TodayDataManager.getInstance(this).loadHrs();
			if (todayHrData != null) {
				int l = todayHrData.length;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < l; i++) {

					// The index is scaled by 5 and split by 60 into quotient and remainder, e.g.
					// i=13 gives 65, printed as "1:5-" followed by the value; i=0 prints "0:0-".
					sb.append((i * 5)/60+":"+(i * 5)%60+ "-" + todayHrData[i]);
					sb.append("\r\n");
				}

				if (DevicePrefs.getInstance(SJJLApplication.application).loadDevice() != null) {
					FileLogger.writeToFile(TAG, "/sdcard/_vibyte_" + DevicePrefs.getInstance(SJJLApplication.application).loadDevice().getName() + "/", "todayHr.txt", sb.toString());
				}
			}
			break;

		case R.id.test_look_stepn:
			intent = new Intent(this, StepnActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;

		case R.id.test_device:
			intent = new Intent(this, DeviceTestActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;

		case R.id.test_open_debug:
			intent = new Intent(this, DebugActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;

		case R.id.test_error_log:
			// 请求设备的错误日志
			Log.e("TestActivity", "--------开始获取错误日志............");
			// The error-log and event-log requests build the same ModeRecord and differ only in
			// code, 2 here and 1 below; the current time is stamped just before queueing.
			BaseRecord record1 = new ModeRecord();
			record1.setChannel(12);
			record1.setCode(2);
			record1.setVersion(4);
			record1.setTimestamp(System.currentTimeMillis());

			// Queued on the SendHandler singleton without the connection guard used by the other
			// device cases, and with no check of the outcome here.
			SendHandler.getInstance().enqueueController(record1);

			break;
		case R.id.test_event_log:
			// 请求设备的事件日志
			BaseRecord record2 = new ModeRecord();
			record2.setChannel(12);
			record2.setCode(1);
			record2.setVersion(4);
			record2.setTimestamp(System.currentTimeMillis());

			SendHandler.getInstance().enqueueController(record2);

			break;
		}
	}

	/**
	 * onReceive may run off the UI thread, so the toast is posted through runOnUiThread; any
	 * exception while posting is swallowed.
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the one action registered by makeGattUpdateIntentFilter reaches
						// here, so in practice this check always matches.
						if (intent.getAction().equals("com.melrotro.android.vibyte.sw.6zhou")) {
							ToastUtil.getInstance(TestActivity.this).showSuccess("发送成功！");
						}
					}
				});
			} catch (Exception ignore) {
			}
		}
	};

	/**
	 * Static and stateless, so it builds a fresh single-action filter on each call; adding an
	 * action here also needs a branch in onReceive to have any effect.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.sw.6zhou");

		return intentFilter;
	}

}
