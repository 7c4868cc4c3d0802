/*
 * Opened from the DFU service's notification. When it is the task root, it restarts the update
 * flow as a new task of two CheckFileActivity entries, the second carrying this intent's extras,
 * and in every case it finishes itself.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 重新启动升级进程
 * 
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isTaskRoot()) {
			final Intent parentIntent = new Intent(this,
					CheckFileActivity.class);
			parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final Intent startIntent = new Intent(this,
					CheckFileActivity.class);
			startIntent.putExtras(getIntent().getExtras()); // copy all extras
			startActivities(new Intent[] { parentIntent, startIntent });
		}

		finish();
	}
}
