/*
 * Lazily created singleton that checks runtime conditions on an Activity and asks the system for
 * whatever is missing: Bluetooth being on, this app's notification-listener access, and several
 * runtime permissions. Each check only starts a request, through an intent, a dialog or
 * requestPermissions, and then returns at once. The user's answer arrives later through the
 * Activity's own callbacks, so these methods must be called again to go further.
 * checkNotificationPermission leads into checkAllPermissions only when listener access is already
 * granted, and checkAllPermissions asks for just the first missing permission in a fixed chain
 * that ends with location.
 */
package com.melrotro.android.vibyte.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class PermissionChecker {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static PermissionChecker instance;
    String tag="CheckPermision";
    /**
     * Holds the result of the latest checkNotificationPermission call; it is read only inside that
     * method.
     */
    private boolean notificationListenerEnabled = false;

    private PermissionChecker(){

    }

    public static PermissionChecker getInstance(){
        if(instance == null){
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * 检查蓝牙
     */
    public void checkBluetooth(Activity activity){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware with no Bluetooth adapter, so the user is
        // only told and nothing is requested.
        if(bluetoothAdapter == null){
            Toast.makeText(activity,"本机没有找到蓝牙硬件或驱动！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!bluetoothAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 returns the user's choice to the Activity's onActivityResult; if the
            // adapter is already on, nothing happens.
            activity.startActivityForResult(intent,1);
        }
    }

    /**
     * 检查消息通知权限
     */
    public void checkNotificationPermission(Activity activity){
        notificationListenerEnabled = isNotificationListenerEnabled(activity);
        // When the dialog is shown, the permission chain does not start, so the other permissions
        // are not checked until this method is called again after the user comes back.
        if(!notificationListenerEnabled) {
            //弹出通知提示界面
            showNotificationDialog(activity);
        } else{
            //不需要打开
            checkAllPermissions(activity);
        }
    }

    /**
     * 打开通知设置界面
     */
    private void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Started without a result callback; the new listener state is only seen the next time
        // isNotificationListenerEnabled runs.
        activity.startActivity(intent);
    }

    /**
     * 提示对话框
     */
    private void showNotificationDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("请启用通知监视器");
        builder.setTitle("通知权限");
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openNotificationSettings(activity);
            }
        });
        // The cancel button has an empty handler, so it just dismisses the dialog, like tapping
        // outside it, which setCancelable allows.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 判断通知的监听状态
     */
    private boolean isNotificationListenerEnabled(Context context) {
        // The secure setting holds a colon-separated list of flattened component names in
        // "package/class" form. A match on the package alone means any listener service of this
        // app counts. A null or empty setting gives false.
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(
                context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                // unflattenFromString returns null for an entry it cannot parse, and such entries
                // are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查位置权限
     */
    public void checkLocationPermission(Activity activity) {
        // Only coarse location is checked; request code 99 is also used for READ_SMS and
        // READ_CONTACTS.
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(permission != PackageManager.PERMISSION_GRANTED){
            Log.e(tag,"没有打开 位置权限");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
        }
    }

    /**
     *检查手机读取短信息的权限。
     */
    public void checkReadSmsPermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);
        if(permission != PackageManager.PERMISSION_GRANTED){
            Log.e(tag,"没有打开 读取短信权限");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, 99);
        }
    }

    /**
     * 按顺序依次检查联系人、文件储存、电话状态、短信、拨打电话和地理位置权限，
     * 每次只请求第一个未授予的权限。
     */
    public void checkAllPermissions(Activity activity) {
        // Each level runs only when the one before it is granted. Example: with contacts and
        // storage granted but phone state denied, only READ_PHONE_STATE is requested, with code
        // 98, and SMS, CALL_PHONE and location are not checked on this call. The request codes are
        // 99 for contacts, 0 for storage, 98 for phone state, SMS and calls, and 99 for location.
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if(permission != PackageManager.PERMISSION_GRANTED){
            Log.e(tag,"没有打开READ_CONTACTS权限");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 99);
        } else {
            permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    Log.e(tag, "没有打开 获取电话 权限");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 98);
                } else {
                    permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        Log.e(tag, "没有打开 读取短信 权限");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, 98);
                    } else {
                        permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            Log.e(tag, "没有打开 CALL_PHONE 权限");
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 98);
                        } else {
                            // Location is requested only once all five earlier permissions are
                            // granted.
                            checkLocationPermission(activity);
                        }
                    }
                }
            }
        }

    }

    /**
     * 检查文件读写权限
     */
    public void checkStoragePermission(Activity activity){
        // Same check and request code 0 as the storage step of checkAllPermissions, but without
        // the rest of the chain.
        int permission = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }

    }
}
