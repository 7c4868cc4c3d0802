/*
 * Scans for Bluetooth LE devices for a fixed period, lists only those whose name contains VIBYTE,
 * and on a tap asks a server to bind the chosen device to the logged-in user. onCreate checks for
 * BLE support, then populateList wires the list to its adapter and starts the first scan.
 * scanLeDevice starts or stops scanning and updates the button text, progress bar, status text and
 * image together. Scan results are posted to the UI thread before addDevice changes deviceList and
 * devRssiValues, which the adapter also reads. A successful bind returns the device address to the
 * caller through setResult.
 */
package com.melrotro.android.vibyte.ui.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.util.PermissionChecker;
import com.melrotro.android.vibyte.util.ReflectHelper;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressWarnings("deprecation")
public class DeviceListActivity extends BaseActvity {
    /**
     * Scan length in milliseconds, so each scan stops itself after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    BluetoothAdapter mBluetoothAdapter;
    ProgressBar progressBar;
    TextView tvCancle,tvStatusText;
    ListView listView;
    DeviceListAdapter deviceAdapter;
    /**
     * Matching devices in the order they were found. The same list object is held by
     * deviceAdapter, so a replacement must also be passed through resetData.
     */
    List<BluetoothDevice> deviceList;
    /**
     * Maps a device address to the RSSI it last reported. It is shared with the adapter in the
     * same way as deviceList.
     */
    Map<String, Integer> devRssiValues;
    /**
     * True from startLeScan until a timed or explicit stop. It decides whether the bottom button
     * starts a new scan or closes the screen.
     */
    private boolean mScanning;
    private Handler mHandler;
    ImageView imageView;
    private String STATUS_SEARCHING = "搜索中";
    private String STATUS_SEARCHED = "搜索完成";
    /**
     * Compared against the upper-cased device name, so the match ignores case; a name such as
     * "vibyte-01" is accepted.
     */
    private static final String WE_BLUETOOTH = "VIBYTE";
    public static final String TAG = "DeviceListActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        showHeadBack();
        setHeadTitle("搜索设备");
        PermissionChecker.getInstance().checkLocationPermission(this);
        PermissionChecker.getInstance().checkReadSmsPermission(this);

        progressBar = (ProgressBar) findViewById(R.id.search_progrss);
        imageView = (ImageView) findViewById(R.id.search_status_image);
        mHandler = new Handler();
        tvCancle = (TextView) findViewById(R.id.search_text);
        tvStatusText = (TextView) findViewById(R.id.search_status_text);
        // Finishes before populateList runs, so on hardware without BLE no list is built and no
        // scan starts.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("不支持ble！");
            finish();
            return;
        }
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            showToast("不支持ble！");
            finish();
            return;
        }
        // The first scan starts as soon as the screen opens, without waiting for a tap.
        populateList();


        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idle, the button clears the results and scans again. While a scan runs, the
                // same button is labelled cancel and closes the screen.
                if (!mScanning) {
                    try {
                        deviceList = new ArrayList<BluetoothDevice>();
                        devRssiValues = new HashMap<>();
                        // Both new collections go to the adapter, so the adapter and addDevice
                        // keep using the same list and map.
                        deviceAdapter.resetData(deviceList, devRssiValues);
                        //刷新搜索列表
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                        listView.postInvalidate();
                        PermissionChecker.getInstance().checkLocationPermission(DeviceListActivity.this);
                        scanLeDevice(true);
                    } catch (Exception e) {
                        Log.e(TAG, "scan failed", e);
                        showToast("搜索失败！");
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateList() {
        deviceList = new ArrayList<>();
        devRssiValues = new HashMap<>();
        listView = (ListView) findViewById(R.id.devicelist_list);
        deviceAdapter = new DeviceListAdapter(this, deviceList, devRssiValues);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(mDeviceClickListener);
        scanLeDevice(true);
    }

    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Queues the automatic stop SCAN_PERIOD ms ahead, which switches the UI to the
            // finished state (progress hidden, status image shown).
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    tvCancle.setText(R.string.scan);
                    tvStatusText.setText(STATUS_SEARCHED);
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            tvCancle.setText(R.string.cancel);
            progressBar.setVisibility(View.VISIBLE);
            tvStatusText.setText(STATUS_SEARCHING);
            imageView.setVisibility(View.GONE);
        } else {
            // Explicit stop, used by onPause. It resets the UI in the same way as the timed stop.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            tvCancle.setText(R.string.scan);
            progressBar.setVisibility(View.GONE);
            tvStatusText.setText(STATUS_SEARCHED);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // onLeScan can be called off the main thread, so the update is posted to the UI
            // thread, where the adapter and its collections may be changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addDevice(device, rssi);
                        }
                    });
                }
            });
        }
    };

    /**
     * Adds the found bluetooth device to the ui
     *
     * @param device
     * @param rssi
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        // Duplicates are detected by MAC address. The RSSI map is updated on every report, so a
        // device seen at -60 and then at -72 stays listed once and the map holds -72.
        boolean deviceFound = false;
        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }
        devRssiValues.put(device.getAddress(), rssi);
        if (!deviceFound) {
            // A device that reports no name is logged and not listed. Because it never enters
            // deviceList, a later report from the same address that does carry a name can still
            // add it.
            if (device.getName() != null) {
                if (device.getName().toUpperCase().contains(WE_BLUETOOTH)) {
                    deviceList.add(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else {
                Log.e(TAG, " device.getName() == null ");
            }
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // position indexes deviceList directly, which matches the rows shown because the
            // adapter reads that same list.
            final BluetoothDevice device = deviceList.get(position);
            // Stops scanning before the network call so that no new results reshuffle the list
            // while the bind is pending.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            FinalHttp http = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The bind request carries the device name and the current user's id, not the device
            // address.
            params.put("request_type", "bind");
            params.put("deviceName", device.getName());
            params.put("userId", UserManager.getInstance(DeviceListActivity.this).loadUserInfo().getUserId());
            http.post("http://www.app-server.example/vibyte_app/app/controllor/device/deviceManager.php", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    // The response is matched as text. Any body containing "true" counts as
                    // success, and "false:has binded" shows the already-bound toast. Any other
                    // body does nothing, so the screen stays open.
                    if (o.toString().contains("true")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Hands the MAC address back to the starting activity under the platform's
                        // BluetoothDevice.EXTRA_DEVICE key, with RESULT_OK.
                        bundle.putString(BluetoothDevice.EXTRA_DEVICE, deviceList.get(position).getAddress());
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (o.toString().contains("false:has binded")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DeviceListActivity.this, "操作失败,设备已被其它账号绑定！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(DeviceListActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    /**
     * Bonds with a device by address, using ReflectHelper to set the PIN and request the bond. It
     * returns false only when one of those calls throws. It cancels discovery and turns the
     * adapter on first. An address that fails checkBluetoothAddress is only logged, and
     * getRemoteDevice then throws IllegalArgumentException for it.
     */
    public static boolean pair(String address, String pin) {
        boolean result = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        //停止搜索
        adapter.cancelDiscovery();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        //检测配对的地址是否可用
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.d("mylog", "devAdd un effient!");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address); //获得远程设备
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                Log.d("mylog", "NOT BOND_BONDED");
                ReflectHelper.setPin(device.getClass(), device, pin);
                ReflectHelper.createBond(device.getClass(), device);
            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
                result = false;

            }
        } else {
            Log.d("mylog", "HAS BOND_BONDED");
            try {
                ReflectHelper.createBond(device.getClass(), device);
                ReflectHelper.setPin(device.getClass(), device, pin);
                ReflectHelper.createBond(device.getClass(), device);

            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Scanning needs both Bluetooth and location permission, so both are checked again each
        // time the screen becomes visible.
        PermissionChecker.getInstance().checkBluetooth(this);
        PermissionChecker.getInstance().checkLocationPermission(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // onPause has already stopped the scan and reset the UI by this point, so this call only
        // repeats the stop.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are swallowed so that teardown finishes even if the stop call fails.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always ends the scan and shows the finished state, so on return the
        // button offers a new scan.
        scanLeDevice(false);

    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

}
