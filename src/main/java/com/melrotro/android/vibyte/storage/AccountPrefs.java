/*
 * Reads and writes account state (login flag, nickname, phone, password, first-use flag and a user
 * mode string) through Android SharedPreferences. Every getter and setter opens its preferences
 * file again on each call. Every setter commits synchronously, so a read right after a set sees
 * the new value. The user mode lives in its own file, named by versionModeKey; all other values
 * share the account_info file.
 */
package com.melrotro.android.vibyte.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences manager for Account Info
 */
public class AccountPrefs {

    /**
     * Filled by the first getInstance call. The Context given then is kept for every later caller,
     * whatever context they pass.
     */
    private static AccountPrefs instance = null;
    Context context;
    private final String infoPrefsName = "account_info";

    private final String loginStatusKey = "account_login_status";
    private final String nickKey = "account_nick";
    private final String phoneKey = "account_phone";
    private final String passwordKey = "account_password";
    private final String firstUseKey = "account_first_use";
    private final String versionModeKey = "account_version_mode";
    private final String userModeKey = "account_user_mode_value";

    public static AccountPrefs getInstance(Context context) {
        if(instance==null)
            instance = new AccountPrefs(context);
        return instance;
    }

    /**
     * This constructor is public, so callers may also build separate instances outside
     * getInstance; all of them read and write the same files.
     */
    public  AccountPrefs(Context context){
        this.context = context;
    }

    public void setUserMode(String userMode) {
        // The file name here is versionModeKey, not infoPrefsName, so the user mode is kept apart
        // from the account_info entries.
        SharedPreferences versionModeSharedPreferences = context.getSharedPreferences(versionModeKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionModeSharedPreferences.edit();
        editor.putString(userModeKey, userMode);
        editor.commit();
    }

    public String getUserMode() {
        SharedPreferences versionModeSharedPreferences = context.getSharedPreferences(versionModeKey, Context.MODE_PRIVATE);
        // Returns "release" until setUserMode has stored a value.
        return versionModeSharedPreferences.getString(userModeKey,"release");
    }

    /**
     * putBoolean takes a primitive, so a null Boolean is unboxed and throws NullPointerException.
     */
    public void setLoginStatus(Boolean loginStatus) {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(loginStatusKey, loginStatus);
        editor.commit();
    }

    public boolean isLoggedIn() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        // False until setLoginStatus(true) has been committed.
        return sp.getBoolean(loginStatusKey, false);
    }

    public void setNick(String nick) {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(nickKey, nick);
        editor.commit();
    }

    public  String getNick() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        return sp.getString(nickKey,null);
    }

    /**
     * Only ever writes false, and this class has no way to write true, so isFirstUse reports true
     * only while the key has never been written.
     */
    public void markFirstUseDone() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(firstUseKey, false);
        editor.commit();
    }

    public  boolean isFirstUse() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(firstUseKey, true);
    }

    public void setPhone(String phone) {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(phoneKey, phone);
        editor.commit();
    }

    /**
     * Like getNick and getPassword, this yields null when nothing has been stored under its key.
     */
    public  String getPhone() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        return sp.getString(phoneKey,null);
    }

    public  void setPassword(String password) {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(passwordKey, password);
        editor.commit();
    }

    public   String getPassword() {
        SharedPreferences sp = context.getSharedPreferences(infoPrefsName, Context.MODE_PRIVATE);
        return sp.getString(passwordKey,null);
    }
}
