/*
 * Gets the device ready for a DFU update and opens DfuUpdateActivity once a device advertising the
 * DFU name is found. After checking for BLE support and that Bluetooth is on, it goes straight
 * ahead if DfuService is already running. Otherwise it scans for six seconds; if nothing is found,
 * a worker thread asks the connected device, through the application's service, to enable update
 * notification, and on success scanning starts again. enableHandler turns worker and timeout
 * results into main-thread actions, and timeOutRun, cleared in onDestroy, stops both background
 * loops.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;

import java.util.List;

public class EnableActivity extends BaseActvity {

	private static final String TAG = "DfuActivity";

	private final int ENABLE_SUCCESS = 0x000b;
	private final int ENABLE_FAIL = 0x000c;
	private final int TIME_OUT = 0x000d;

	BluetoothManager bluetoothManager;
	BluetoothAdapter mBluetoothAdapter;

	private boolean timeOutRun = true;
	Handler enableHandler;

	boolean isGetingNewVersion = false;//升级进行中
	boolean hasEnable = false;//已经使能

	/**
	 * Static, so it outlives one instance; it is reset by each checkDevice and set by the scan
	 * callback so the update screen opens only once.
	 */
	public static boolean hasSearchedDfu = false;// 已经扫描到升级设备

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable);
		Log.e(TAG, "使能界面");

		// 检查Ble是否支持
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不支持Ble ", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 初始化蓝牙服务
		bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 蓝牙是否打开
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Toast.makeText(this, "没有连接蓝牙!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; if DfuService is among them, the scan
		// and enable steps are skipped and the update screen opens directly.
		List<RunningServiceInfo> list = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo info : list) {
			if (DfuService.class.getName().equals(info.service.getClassName())) {
				Log.e(TAG, "升级服务正在运行......");
				startUpdateActivity();
				finish();
				return;
			}
		}

		// 通过搜索蓝牙是否有vibyte_dfu 的蓝牙来判断是否使能
		checkDevice();

		// 使能结果
		enableHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ENABLE_SUCCESS:
					Log.e(TAG, "使能完成!");
					try {
						// After a successful enable, scanning restarts with the same callback;
						// hasSearchedDfu is still false, so a match now opens the update screen.
						mBluetoothAdapter.startLeScan(checkDfuCallback);
					} catch (Exception e) {
					}
					
					break;
				case ENABLE_FAIL:
					Log.e(TAG, "使能失败!");
					Toast.makeText(EnableActivity.this, "使能失败！",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case TIME_OUT:
					Log.e(TAG, "超时!");
					Toast.makeText(EnableActivity.this, "升级超时！",
							Toast.LENGTH_SHORT).show();
					finish();
					break;

				default:
					break;
				}
			}
		};

		// 超时监听
		new TimeoutThread().start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// hasEnable is also the enable worker's loop condition.
		isGetingNewVersion = false;
		hasEnable = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timeout thread and the enable worker's loop, and drops pending messages so
		// neither handler acts on a destroyed activity.
		timeOutRun = false;
		if (updateHandler != null) {
			updateHandler.removeCallbacksAndMessages(null);
		}
		if (enableHandler != null) {
			enableHandler.removeCallbacksAndMessages(null);
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(checkDfuCallback);
		}
	}

	Handler updateHandler;// 6秒后 如果扫描不到升级设备，重新使能
	/**
	 * 扫描升级设备 无则重新使能
	 */
	private void checkDevice() {
		updateHandler = new Handler();
		// Starts each check with a clean flag, since a static value may still be true from an
		// earlier instance.
		hasSearchedDfu = false;
		mBluetoothAdapter.startLeScan(checkDfuCallback);
		updateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBluetoothAdapter.stopLeScan(checkDfuCallback);
				Log.e(TAG, "没有扫描到已经进入dfu状态的设备！hasSearchedDfu = "
						+ hasSearchedDfu);
				// 没有扫描到已经进入dfu状态的设备，则重新使能
				if (hasSearchedDfu == false) {
					new Thread() {
						public void run() {
							hasEnable = false;
							// The loop runs until enabled or timed out. With no added device it
							// reports failure at once; while the link or send flag is down it
							// retries every 5 s; otherwise one enableUpdateNotify call decides
							// success or failure. Exceptions are swallowed and the loop tries
							// again.
							while (!hasEnable && timeOutRun) {
								try {
									// 使能之前，首先判断是否有添加过设备
									boolean hasAddedDevice = DevicePrefs
											.getInstance(EnableActivity.this)
											.isDeviceAdded();
									if (hasAddedDevice) {
										if (!NotificationAccessService.BLUTOOTH_CONNECT_STATUS
												|| !NotificationAccessService.CAN_SEND_MESSAGE) {// 蓝牙是否连接好
											Thread.sleep(5 * 1000);
											continue;
										}
										boolean enableSuccess = ((SJJLApplication) getApplication())
												.getService().enableUpdateNotify();
										if (enableSuccess) {
											hasEnable = true;
											Message msg = new Message();
											msg.what = ENABLE_SUCCESS;
											enableHandler.sendMessage(msg);
										} else {// 使能失败 直接退出
											Message msg = new Message();
											msg.what = ENABLE_FAIL;
											enableHandler.sendMessage(msg);
											break;
										}
									} else {
										Message msg = new Message();
										msg.what = ENABLE_FAIL;
										enableHandler.sendMessage(msg);
										break;
									}
								} catch (Exception e) {
								}
							}
						};
					}.start();
				}
			}
		}, 6 * 1000);
	}

	/**
	 * 扫描回调，按名称查找VIBYTE_DFU升级设备
	 */
	private BluetoothAdapter.LeScanCallback checkDfuCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			
			Log.e(TAG, "正在扫描。。。。。。（by name）");
			if (device.getName() != null) {
				// Names are upper-cased before comparing, so case does not matter; the scan stops
				// on the first match, and hasSearchedDfu keeps repeated callbacks from opening the
				// screen twice.
				if (device.getName().toUpperCase().equals("VIBYTE_DFU")) {
					Log.e(TAG, "已经扫描到升级设备，停止扫描！！！\t\tVIBYTE_DFU");
					mBluetoothAdapter.stopLeScan(checkDfuCallback);
					if (!hasSearchedDfu) {
						hasSearchedDfu = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The device's name and address reach DfuUpdateActivity through
								// its static fields, which are set before it starts.
								DfuUpdateActivity.parameterName = device.getName();
								DfuUpdateActivity.parameterAddress = device.getAddress();
								startUpdateActivity();
							}
						});
					}
				}
			}
		}
	};
	
	
	private void startUpdateActivity(){
		Intent intent = new Intent(EnableActivity.this, DfuUpdateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 不断监听    是否超时
	 */
	private class TimeoutThread extends Thread {
		public long startTime = System.currentTimeMillis();

		public TimeoutThread() {
		}

		public void run() {
			// Timing counts from when the thread runs; with one-second polling, TIME_OUT is sent
			// once, about a second or less after 120 s.
			startTime = System.currentTimeMillis();
			timeOutRun = true;
			while (timeOutRun) {
				long diff = System.currentTimeMillis() - startTime;
				if (diff >= CHECK_TIME_OUT) {
					Message msg = new Message();
					msg.what = TIME_OUT;
					enableHandler.sendMessage(msg);
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	final int CHECK_TIME_OUT = 2*60*1000;// 监听升级开始的超时  120 s
}
