/*
 * Specialises the DFU library's base service: its notification opens NotificationActivity, library
 * logging is switched on, and a receiver listens for the custom connect action while the service
 * lives.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

	public static final String BROADCAST_ACTION_CONNECT = "no.nordicsemi.android.dfu.x.action.connect";

	String TAG = "DfuService";

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered here and unregistered in onDestroy, so it exists only while
		// the service does.
		registerReceiver(mDfuReceiver, makeDfuIntentFilter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDfuReceiver);
	}

	@Override
	protected boolean isDebug() {
		// Here return true if you want the service to print logs
		return true;
	}

	private static IntentFilter makeDfuIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_CONNECT);
		return filter;
	}

	/**
	 * 强制断开DFU连接的广播
	 * */
	private final BroadcastReceiver mDfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			intent.getIntExtra(
					"no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
			// A matching broadcast only writes a log line.
			if (intent.getAction().equals(BROADCAST_ACTION_CONNECT)) {
				Log.e(TAG, "强制断开dfu连接!");

			}
		}
	};
}
