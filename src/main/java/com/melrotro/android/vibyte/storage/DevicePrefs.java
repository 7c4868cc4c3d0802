/*
 * Keeps the bound device in the single "device" SharedPreferences file, which the constructor
 * opens once and holds in prefs. saveDevice writes name, address and the added flag together.
 * loadDevice returns them only when both strings are present, and clearDevice erases every key in
 * the file. Free-form settings from saveSetting share the same file, and getVersionLevel grades
 * one of those strings.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrotro.android.vibyte.model.StringPair;
import com.melrotro.android.vibyte.model.UserInfo;

/**
 * SharedPreferences manager for the bound device
 */
public class DevicePrefs {
    Context context;
    public static String prefsName = "device";
    public static String nameKey = "device_name";
    public static String addressKey = "device_address";
    public static String hasAddedKey = "device_hasadd";
    public static String isNewDeviceKey = "vibyte_database_DeviceManager_IS_NEW_DEVICE";

    private static DevicePrefs instance = null;

    private DevicePrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static DevicePrefs getInstance(Context context) {
        if(instance==null)
            instance = new DevicePrefs(context);
        return instance;
    }
    /**
     * Assigned by the constructor, so it is non-null on any instance that getInstance returns.
     */
    SharedPreferences prefs;

    public boolean isDeviceAdded() {
        boolean isAdd = prefs.getBoolean(hasAddedKey,false);
        return isAdd;
    }

    public void saveDevice(StringPair device) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(addressKey, device.getSecond());
        editor.putString(nameKey, device.getFirst());
        editor.putBoolean(hasAddedKey,true);
        editor.commit();
    }

    /**
     * The literal string "null" stands for a missing key. The method returns null unless both
     * address and name are stored, so a file holding only an address also yields null.
     */
    public StringPair loadDevice(){
        StringPair pair = new StringPair();
        String address = prefs.getString(addressKey, "null");
        if(!address.equals("null")){
            String name = prefs.getString(nameKey, "null");
            if(!name.equals("null")) {
                pair.setSecond(address);
                pair.setFirst(name);
                return pair;
            }
        }
        return null;
    }

    /**
     * Also erases isNewDeviceKey and every saveSetting value, so isNewDevice reads true again
     * afterwards.
     */
    public void clearDevice(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public boolean isNewDevice() {
        return prefs.getBoolean(isNewDeviceKey, true);
    }
    public void setNewDevice(boolean newDevice) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(isNewDeviceKey,newDevice);
        editor.commit();
    }

    public void saveSetting(String k,String v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(k, v);
        editor.commit();
    }

    public int getVersionLevel(String key){
        String verionStr = prefs.getString(key, "null");
        if(verionStr.equals("null"))
            return 0;
        if(verionStr.equals("0.5.3.2"))
            return 1;
        return 2;
    }

    /** 当前登录用户（日志目录名用） */
    public UserInfo getUserInfo() {
        // Delegates to UserManager's singleton, passing the Context this instance kept.
        return UserManager.getInstance(context).loadUserInfo();
    }
}
