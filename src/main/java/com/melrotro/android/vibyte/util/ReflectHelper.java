/*
 * Calls pairing methods on a BluetoothDevice by name through reflection and returns their boolean
 * result; every lookup or invoke error goes to the caller.
 */
package com.melrotro.android.vibyte.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用BluetoothDevice的配对方法；找不到或调用失败时抛出异常
 */
public class ReflectHelper {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        // getMethod finds only public methods, including inherited ones, and throws
        // NoSuchMethodException when there is none.
        Method method = btClass.getMethod("createBond");
        // The Boolean result is unboxed, so a null result would throw NullPointerException.
        return (Boolean) method.invoke(device);
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method method = btClass.getMethod("setPin", byte[].class);
        // The PIN text becomes bytes in the platform default charset.
        return (Boolean) method.invoke(device, pin.getBytes());
    }
}
