/*
 * Screen for setting the heart-rate zone and the heart-rate measurement switch on a connected
 * Bluetooth device. Each button or switch action checks the connection, shows the progress
 * overlay, sends a request through BleMessageManager and starts a TimeoutThread. The broadcast
 * receiver handles the device's reply: it hides the overlay and stops the timer, and only on a "0"
 * reply does it save the values to UserConfig. The max/min, isOpen and isChecked fields carry the
 * request's values from the click handlers to the receiver. If no reply comes within about seven
 * seconds, the timer posts to timeOutHandler, which hides the overlay and shows an error.
 */
package com.melrotro.android.vibyte.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.util.ToastUtil;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.sport.FAM180HelpActivity;

/**
 * 心率设置
 */
public class HrAreaActivity extends BaseActvity {

	String TAG = "HrAreaActivity";
	TextView tvUpHr;
	TextView tvDownHr;
	EditText etUpHr;
	EditText etDownHr;
	Button btArea;

	ImageView fm180IV;
	ImageView ordinaryIv;
	Button fm180Button;
	Button ordinaryButton;
	Switch hrMeasureSwitch;
	/**
	 * Set when a switch request is sent, so that the next successful enable reply saves the switch
	 * state once. It is cleared on both success and failure.
	 */
	boolean isChecked = false;
	/**
	 * The switch value last sent (1 on, 0 off). The receiver uses it to put the switch back to its
	 * earlier position when the device rejects the request.
	 */
	int isOpen;
	RelativeLayout freshLayout;

	/**
	 * Written by every send path just before sending and read by the receiver when the reply
	 * arrives. These must still hold the sent values, because the receiver shows and saves them
	 * rather than anything read from the device. Both start at 0 until a button sets them.
	 */
	int max;
	int min;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrarea);
		setHeadTitle("设置心率区间");
		showHeadBack();

		// Register for system UART messages
		registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());

		freshLayout = (RelativeLayout) this.findViewById(R.id.fresh_progress_rlayout);
		// The listener does nothing, but it makes the overlay clickable, so taps on it are
		// consumed and not passed to the views beneath it.
		freshLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		tvUpHr = (TextView) findViewById(R.id.hrarea_up_tx);
		tvDownHr = (TextView) findViewById(R.id.hrarea_down_tx);
		etUpHr = (EditText) findViewById(R.id.hrarea_up_et);
		etDownHr = (EditText) findViewById(R.id.hrarea_down_ex);
		btArea = (Button) findViewById(R.id.hr_area_bt_area);
		fm180IV = (ImageView) findViewById(R.id.fm180_help_image);
		ordinaryIv = (ImageView) findViewById(R.id.ordinary_help_image);
		hrMeasureSwitch = (Switch) findViewById(R.id.hrarea_switch);
		fm180Button = (Button) findViewById(R.id.hrarea_fm180_button);
		ordinaryButton = (Button) findViewById(R.id.hrarea_ordinary_button);

		// 获取心率测量开关并显示
		hrMeasureSwitch.setChecked(UserConfig.getInstance(this).isMeasureEnabled());

		// The text views show the saved range, and the edit fields start with the same values.
		tvUpHr.setText("" + UserConfig.getInstance(this).getHrMax());
		tvDownHr.setText("" + UserConfig.getInstance(this).getHrMin());
		etUpHr.setText("" + UserConfig.getInstance(this).getHrMax());
		etDownHr.setText("" + UserConfig.getInstance(this).getHrMin());

		tvUpHr.setText("" + UserConfig.getInstance(this).getHrMax());
		tvDownHr.setText("" + UserConfig.getInstance(this).getHrMin());
		// 设置FM-180按钮
		fm180Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (UserManager.getInstance(HrAreaActivity.this).loadUserInfo() != null) {
						// FM-180 zone: the upper limit is 180 minus age and the lower limit is 10
						// below that. For example, age 30 gives 150 and 140.
						max = 180 - UserManager.getInstance(HrAreaActivity.this).loadUserInfo().getAge();
						min = (180 - UserManager.getInstance(HrAreaActivity.this).loadUserInfo().getAge()) - 10;
						etUpHr.setText("" + max);
						etDownHr.setText("" + min);

						// Both the static flag and the service's own connection check must pass. A
						// separate flag then decides whether a message may be sent right now.
						if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
								&& SJJLApplication.application.getService().hasConnectBluetooth()) {

							if (NotificationAccessService.CAN_SEND_MESSAGE) {
								freshLayout.setVisibility(View.VISIBLE);
								// UserConfig is not updated here; the new range is saved only when
								// the device replies "0".
								BleMessageManager.getInstance(SJJLApplication.application.getService()).sendHeartRateRange(max, min);
								new TimeoutThread().start();
								etUpHr.setText("" + max);
								etDownHr.setText("" + min);
							} else {
								// 发送失败
								ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
							}
						} else {
							// 当前没有连接设备
							ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(2);
						}
					} else {
						ExitHelp.showMessageDialog(HrAreaActivity.this, "提示", "信息不全，请先完善个人信息！", "确定");
					}
				} catch (Exception e) {
					Log.e(TAG, "FM-180 heart rate range not sent", e);
					// 发送失败
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
				}
			}
		});

		// FM-180帮助说明
		fm180IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HrAreaActivity.this, FAM180HelpActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 设置普通按钮
		ordinaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (UserManager.getInstance(HrAreaActivity.this).loadUserInfo() != null) {
						// Ordinary zone: 60% to 80% of (220 minus age), truncated by the int cast.
						// For example, age 30 gives 190 × 0.8 = 152 and 190 × 0.6 = 114.
						max = (int) ((220 - UserManager.getInstance(HrAreaActivity.this).loadUserInfo().getAge()) * 0.8);
						min = (int) ((220 - UserManager.getInstance(HrAreaActivity.this).loadUserInfo().getAge()) * 0.6);
						etUpHr.setText("" + max);
						etDownHr.setText("" + min);
						if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
								&& SJJLApplication.application.getService().hasConnectBluetooth()) {

							if (NotificationAccessService.CAN_SEND_MESSAGE) {
								freshLayout.setVisibility(View.VISIBLE);
								BleMessageManager.getInstance(SJJLApplication.application.getService()).sendHeartRateRange(max, min);
								new TimeoutThread().start();
								etUpHr.setText("" + max);
								etDownHr.setText("" + min);
							} else {
								// 发送失败
								ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
							}
						} else {
							// 当前没有连接设备
							ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(2);
						}
					} else {
						ExitHelp.showMessageDialog(HrAreaActivity.this, "提示", "信息不全，请先完善个人信息！", "确定");
					}
				} catch (Exception e) {
					Log.e(TAG, "ordinary heart rate range not sent", e);
					// 发送失败
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
				}
			}
		});

		// 普通帮助说明
		ordinaryIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StringBuffer sb = new StringBuffer();
				sb.append("        有氧运动的目标心率区间主要针对普通人群。").append("\r\n");
				sb.append("        可用于减脂和提高心肺功能。").append("\r\n");
				// The text states the same formula used by the ordinary button above.
				sb.append("        目标心率=(220-年龄)*(60%~80%)");
				ExitHelp.showMessageDialog(HrAreaActivity.this, "提示", sb.toString(), "确定");
			}
		});

		// A Switch toggles itself before its click listener runs, so isChecked() here already
		// gives the new position. Each failure branch flips it back.
		hrMeasureSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
						&& SJJLApplication.application.getService().hasConnectBluetooth()) {
					if (NotificationAccessService.CAN_SEND_MESSAGE) {
						freshLayout.setVisibility(View.VISIBLE);
						// On this path the timer is started before the request is sent, not after.
						new TimeoutThread().start();

						if (hrMeasureSwitch.isChecked())
							isOpen = 1;
						else
							isOpen = 0;

						isChecked = true;
						BleMessageManager.getInstance(SJJLApplication.application.getService()).sendHeartRateTestSwitch(isOpen);

					} else {
						// 发送失败
						hrMeasureSwitch.setChecked(!hrMeasureSwitch.isChecked());
						ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
					}
				} else {
					// Reverts the toggle because nothing was sent, then shows a plain toast and
					// the coded error together.
					hrMeasureSwitch.setChecked(!hrMeasureSwitch.isChecked());
					Log.e(TAG, "心率测量开关设置失败！");
					Toast.makeText(getApplication(), "设置失败!", Toast.LENGTH_SHORT).show();
					// 当前没有连接设备
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(2);
				}
			}
		});

		btArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The button label sets the mode. In "编辑" (edit) mode a click enables the fields
				// and switches to "保存" (save). The label returns to "编辑" only when the receiver
				// gets a successful range reply.
				if (btArea.getText().toString().equals("编辑")) {
					btArea.setBackgroundColor(getResources().getColor(R.color.hr_button_normal));
					btArea.setText("保存");
					etUpHr.setEnabled(true);
					etDownHr.setEnabled(true);
					etDownHr.requestFocus();

				} else if (etUpHr.getText() != null && !etUpHr.getText().toString().equals("")
						&& !etUpHr.getText().toString().equals(" ") && etDownHr.getText() != null
						&& !etDownHr.getText().toString().equals("") && !etDownHr.getText().toString().equals(" ")) {

					min = Integer.parseInt(etDownHr.getText().toString());
					max = Integer.parseInt(etUpHr.getText().toString());
					// Both values must be positive and the upper must be strictly greater. For
					// example, 150/150 is rejected with the "upper must exceed lower" toast.
					if (min > 0 && max > 0) {
						if (max <= min) {
							Toast.makeText(HrAreaActivity.this, "心率区间上限值要大于下限！", Toast.LENGTH_SHORT).show();
						} else {
							// 发送数据
							if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
									&& SJJLApplication.application.getService().hasConnectBluetooth()) {
								if (NotificationAccessService.CAN_SEND_MESSAGE) {
									freshLayout.setVisibility(View.VISIBLE);
									BleMessageManager.getInstance(SJJLApplication.application.getService()).sendHeartRateRange(max,
											min);
									new TimeoutThread().start();
									etUpHr.setText("" + max);
									etDownHr.setText("" + min);
								} else {
									// 发送失败
									ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(1);
								}
							} else {
								// 当前没有连接设备
								ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(2);
							}
						}
					} else {
						Toast.makeText(HrAreaActivity.this, "心率值设置错误！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lets timer threads run while the activity is visible.
		timeOutRun = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag ends any running timer loop at its next check. The overlay is hidden
		// so it is not still showing when the screen returns.
		timeOutRun = false;
		freshLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped because unregisterReceiver throws if the receiver is not registered.
			unregisterReceiver(UARTStatusChangeReceiver);
		} catch (Exception ignore) {
		}

	}

	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any reply for either action ends the wait. The overlay is hidden and the timer
			// stopped before the result is checked.
			freshLayout.setVisibility(View.GONE);
			timeOutRun = false;
			// Handle events that came from the service.
			// 心率测量区间
			if (action.equals("com.melrotro.android.vibyte.hrstaticparam.interval")) {
				String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

				// A "0" in the extra means the device accepted the range. The screen then leaves
				// edit mode and shows the values that were sent.
				if (data.equals("0")) {
					btArea.setText("编辑");
					btArea.setBackgroundColor(getResources().getColor(R.color.hr_button_pressed));
					tvUpHr.setText("" + max);
					tvDownHr.setText("" + min);

					etUpHr.setEnabled(false);
					etDownHr.setEnabled(false);

					// Guards against saving 0s, which is what max/min hold if no send path has set
					// them yet.
					if (max != 0 && min != 0) {
						UserConfig.getInstance(HrAreaActivity.this).setHrMax(max);
						UserConfig.getInstance(HrAreaActivity.this).setHrMin(min);
					}
				} else {
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(5);
				}
			} else if (action.equals("com.melrotro.android.vibyte.hrstaticparam.enable")) {
				String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				if (data.equals("0")) {
					Log.e(TAG, "心率打开关闭成功!");
					if (isChecked) {
						isChecked = false;
						UserConfig.getInstance(HrAreaActivity.this).setMeasureEnabled(hrMeasureSwitch.isChecked());
						Log.e(TAG, "上传至服务器 心率开关 ：" + isOpen);
					}
				} else {
					// 恢复到请求前的开关状态
					if (isOpen == 1)
						hrMeasureSwitch.setChecked(false);
					else
						hrMeasureSwitch.setChecked(true);

					isChecked = false;

					Log.e(TAG, "心率测量间隔保存失败!");
					// 发送错误
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(5);
				}
			}
		}
	};

	/**
	 * Lists the same two actions that the receiver compares against.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.melrotro.android.vibyte.hrstaticparam.interval");
		intentFilter.addAction("com.melrotro.android.vibyte.hrstaticparam.enable");

		return intentFilter;

	}

	/**
	 * 7s超时设置，防止一直处于加载状态。
	 */
	private volatile boolean timeOutRun = false;
	/**
	 * Generation counter: each new TimeoutThread takes the next id, and an older thread sees that
	 * its id no longer matches and quits.
	 */
	private volatile int timeOutId = 0;

	private class TimeoutThread extends Thread {
		public long startTime = System.currentTimeMillis();
		private final int id;

		TimeoutThread() {
			// Armed on the creating thread, so a reply that arrives before run() starts still
			// clears it. Creating a newer TimeoutThread ends the earlier ones.
			timeOutRun = true;
			id = ++timeOutId;
		}

		@Override
		public void run() {
			startTime = System.currentTimeMillis();
			// The loop ends when a reply or onStop clears timeOutRun, or when a newer timer
			// replaces this one.
			while (timeOutRun && id == timeOutId) {

				// Checks once a second, so the timeout fires on the first check at or after 7000
				// ms, which is about 7 to 8 seconds after start.
				if (System.currentTimeMillis() - startTime < 7000) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
				} else {
					// Views may only be touched on the main thread, so the timeout is passed to
					// the handler instead of hiding the overlay here.
					Message msg = new Message();
					msg.what = 1;
					timeOutHandler.sendMessage(msg);

					break;
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is tied to that thread's Looper and handleMessage runs on the UI thread.
	 */
	Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// what == 1 is the only message the timer sends.
				if (msg.what == 1) {
					freshLayout.setVisibility(View.GONE);
					ToastUtil.getInstance(HrAreaActivity.this).showErrorByCode(6);
				}
			} catch (Exception e) {

			}

		}
	};

}
