/*
 * Routes each characteristic update received from a Bluetooth device to a parser, picking the
 * parser by comparing the characteristic's UUID with constants on UartService. UUIDs that match
 * none of them are ignored. A lazily created singleton keeps a Context and hands it to each
 * parser's own getInstance. While BleTestCommandManager.testEnabled is true, TX characteristic
 * payloads are only logged as UTF-8 text instead of being parsed.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse.BatchDataParser;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse.HeartRateParser;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse.UartDataParser;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse.UpdateEnableParser;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.parse.WechatSportParser;
import com.melrotro.android.vibyte.service.UartService;

/**
 * Handle incoming messages and send them to their respective Parser
 * 接收蓝牙返回的数据！
 */
public class ReceiveManager {

	String TAG = "ReceveManager";

	private static ReceiveManager instance = null;

	Context context;

	// 私有化构造函数
	private ReceiveManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the Context from the first call is kept, because later calls return the existing
	 * instance and ignore their argument.
	 */
	public static ReceiveManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReceiveManager(context);
		}

		return instance;
	}

	/**
	 * UUIDs are checked in a fixed order, so each call runs at most one parser, or only logs in
	 * test mode. It runs on whatever thread the caller uses.
	 */
	public void dispatch(String address,
			BluetoothGattCharacteristic characteristic) {
		// 位置返回数据
		if (UartService.TX_CHAR_UUID.equals(characteristic.getUuid())) {
			if (BleTestCommandManager.testEnabled == false) {
				UartDataParser.getInstance(context).handleCharacteristic(
						address, characteristic);
			} else {
				String data;
				// A null value makes the String constructor throw; the catch below logs that
				// instead of letting it leave dispatch.
				byte[] rawBytes = characteristic.getValue();
				try {
					data = new String(rawBytes, "utf-8");
					Log.e(TAG, " ============> 收到的位置数据 ： " + data);
				} catch (Exception e) {
					Log.e(TAG, " ============> 收到的位置数据-打印出错 ： "
							+ e.toString());
				}
			}
		} else if (UartService.HEART_RATE_CHAR_UUID.equals(characteristic
				.getUuid())) {
			HeartRateParser.getInstance(context).parseCharacteristic(address,
					characteristic);
		} else if (UartService.BAT_DATA_NOTIFY_UUID.equals(characteristic
				.getUuid())) {
			// Any exception from the batch parser is discarded, so dispatch returns normally for
			// that characteristic.
			try {
				BatchDataParser.getInstance(context).parseCharacteristic(
						address, characteristic);
			} catch (Exception e) {
			}
		} else if (UartService.WECHAT_SPORT_CHAR_UUID.equals(characteristic
				.getUuid())) {
			WechatSportParser.getInstance(context).parseCharacteristic(address,
					characteristic);
		} else if (UartService.DFU_UPDATE_ENABLE_UUID.equals(characteristic
				.getUuid())) {
			UpdateEnableParser.getInstance(context).parseCharacteristic(
					address, characteristic);
		}
	}

}
