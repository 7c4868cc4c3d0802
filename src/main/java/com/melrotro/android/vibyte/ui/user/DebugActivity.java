/*
 * Shows debug text that arrives by broadcast, newest text first, and writes the whole accumulated
 * text to a per-account log file on each update. The receiver is registered in onCreate and
 * unregistered in onDestroy. onStart and onStop each send one request through the shared
 * BleMessageDispatcher, with the same module, type and command codes: value 1 when the screen
 * becomes visible and value 0 when it stops being visible. All text lives in one static buffer
 * that the receiver prepends to and the UI reads from.
 */
package com.melrotro.android.vibyte.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.request.BleRequest;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleManagerFactory;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageDispatcher;
import com.melrotro.android.vibyte.database.AccountStore;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.ui.BaseActvity;

/**
 * 调试信息页面
 */
public class DebugActivity extends BaseActvity {

    String TAG = "DebugActivity";
    TextView textView;
    BleMessageManagerBase messageManager;
    /**
     * Static, so all instances share it, but onCreate replaces it with an empty buffer each time,
     * so text from an earlier instance is dropped.
     */
    public static StringBuffer debugStringBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        showHeadBack();
        setHeadTitle("调试信息");
        debugStringBuffer = new StringBuffer();
        // The registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
        messageManager = BleManagerFactory.create(((SJJLApplication) getApplication()).getService());
        textView = (TextView) findViewById(R.id.debug_textview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fixed codes with value 1; onStop sends the same codes with value 0, so the two calls
        // bracket the time the screen is visible.
        BleRequest bleRequest=new BleRequest();
        bleRequest.setModule(0x09);
        bleRequest.setType(0x01);
        bleRequest.setCommand(0x04);
        bleRequest.setTimestamp(System.currentTimeMillis());
        bleRequest.setValue(1);
        BleMessageDispatcher.getInstance().send(bleRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BleRequest bleRequest=new BleRequest();
        bleRequest.setModule(0x09);
        bleRequest.setType(0x01);
        bleRequest.setCommand(0x04);
        bleRequest.setTimestamp(System.currentTimeMillis());
        bleRequest.setValue(0);
        BleMessageDispatcher.getInstance().send(bleRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is only
            // logged, so teardown goes on.
            unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melrotro.android.vibyte.sw.debug")) {
                final String text = intent
                        .getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                if (text != null) {
                    // insert(0, ...) prepends, so the newest text is at the top: with "B" held and
                    // "A" arriving, the buffer becomes "AB". A null extra adds nothing, but the
                    // view is still refreshed.
                    debugStringBuffer.insert(0, text);
                }
                // The view update and the file write are posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "调试信息:" + debugStringBuffer);
                            textView.setText(debugStringBuffer.toString());
                            // Any exception here, including one from looking up the account, is
                            // caught and logged, and the rest of the block is skipped.
                            String path = "/sdcard/_vibyte_" + AccountStore.getInstance(getApplication()).getAccount().getId() + "/";
                            String name = "debugLog.txt";
                            // Each broadcast passes the entire buffer, followed by "......" and
                            // CRLF, not just the newly arrived text.
                            String content = debugStringBuffer.toString() + "......\r\n";
                            FileLogger.write(TAG, path, name, content);
                        } catch (Exception e) {
                            Log.e(TAG, "错误 ： " + e.toString());
                        }
                    }
                });
            }
        }
    };

    /**
     * Only the debug action is added, and onReceive checks for that same action.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrotro.android.vibyte.sw.debug");
        return intentFilter;
    }

}
