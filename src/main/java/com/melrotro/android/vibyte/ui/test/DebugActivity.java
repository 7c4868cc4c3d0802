/*
 * Shows debug text that arrives by broadcast and mirrors it to a log file, and enqueues a weight
 * record on SendHandler when the screen starts and stops. The receiver registered in onCreate
 * inserts each message at the front of a shared buffer. On the UI thread it then shows the whole
 * buffer and writes it under a folder named after the stored device id. onStart enqueues a record
 * with weight 1 and onStop one with weight 0, both on channel 0x09 with code 1 and version 4.
 */
package com.melrotro.android.vibyte.ui.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.SendHandler;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests.WeightRecord;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;

public class DebugActivity extends BaseActvity {

	/**
	 * Static, and replaced in each onCreate, so it holds only messages received since the latest
	 * instance was created. The newest text comes first because each message is inserted at index
	 * 0.
	 */
	public static StringBuffer debugStringBuffer;
	// 文本
	TextView textView;
	BleMessageManagerBase messageManager;
	String TAG = "DebugActivity";

	/**
	 * 调试信息广播
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.melrotro.android.vibyte.sw.debug")) {
				final String txValue = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				// A broadcast without the extra still refreshes the view and the log below, using
				// the unchanged buffer.
				if (txValue != null) {
					debugStringBuffer.insert(0, txValue);
				}
				runOnUiThread(new Runnable() {

					public void run() {

						try {
							Log.e(TAG, "调试信息:" + debugStringBuffer);
							textView.setText(debugStringBuffer.toString());
							// Writes the full buffer each time, not just the new message, followed
							// by a marker line. The folder name depends on the device id loaded
							// from DevicePrefs.
							FileLogger.writeToFile(TAG,
									"/sdcard/_vibyte_" + DevicePrefs
											.getInstance(DebugActivity.this.getApplication())
											.loadDevice().getId() + "/", "debugLog.txt",
									debugStringBuffer.toString() + "......\r\n");
						} catch (Exception e) {
							// Any failure while refreshing or writing, including one while
							// building the path from the stored device, is only logged, so the
							// receiver keeps working.
							Log.e(TAG, "错误 ： " + e.toString());
						}
					}
				});
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melrotro.android.vibyte.R.layout.activity_debug);
		showHeadBack();
		// 设置标题
		setHeadTitle("调试信息");

		// Must exist before the receiver is registered on the next line, because onReceive inserts
		// into it.
		debugStringBuffer = new StringBuffer();

		// 注册广播
		registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
		messageManager =
				BleMessageManager.getInstance(((SJJLApplication) getApplication()).getService());
		textView = (TextView) findViewById(R.id.debug_textview);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the record sent in onStop, which differs only in its timestamp and its
		// weight (1 here, 0 there).
		WeightRecord record = new WeightRecord();
		record.setChannel(0x09);
		record.setCode(1);
		record.setVersion(4);

		record.setTimestamp(System.currentTimeMillis());

		record.setWeight(1);
		SendHandler.getInstance().enqueueController(record);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WeightRecord record = new WeightRecord();
		record.setChannel(0x09);
		record.setCode(1);
		record.setVersion(4);
		record.setTimestamp(System.currentTimeMillis());
		record.setWeight(0);
		SendHandler.getInstance().enqueueController(record);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that is not registered throws, so the exception is caught
			// and logged and destruction goes on.
			unregisterReceiver(UARTStatusChangeReceiver);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Matches only the debug action that onReceive checks.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.sw.debug");

		return intentFilter;
	}

}
