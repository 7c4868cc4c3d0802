/*
 * Keeps a database table of apps with a label, package name and open flag, and six notification
 * switches, each stored as a boolean under key "value" in its own SharedPreferences file. The
 * list, insert, update and lookup methods each open the database through SqliteDatabaseManager and
 * close it before returning. clearApps turns all six switches off and then deletes every app row.
 * A switch that was never written reads as on. One shared instance comes from getInstance and
 * keeps the Context of its first call.
 */
package com.melrotro.android.vibyte.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrotro.android.vibyte.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序信息通用操作工具类
 */
public class AppManager {
	/**
	 * Context from the first getInstance call, used for both the database and the preference
	 * files.
	 */
	private Context context = null;
	
	
	/**拨号提醒是否开启*/
	String callWarnPrefs = "call_warn_state";
	String callWarnKey = "value";

	/**短信提醒是否开启*/
	String msgWarnPrefs = "msg_warn_state";
	String msgWarnKey = "value";

	/**qq提醒是否开启*/
	String qqWarnPrefs = "qq_warn_state";
	String qqWarnKey = "value";
	
	/**邮件提醒是否开启*/
	String emailWarnPrefs = "email_warn_state";
	String emailWarnKey = "value";
	
	
	/**微博提醒是否开启*/
	String wbWarnPrefs = "wb_warn_state";
	String wbWarnKey = "value";
	

	/**微信提醒是否开启*/
	String wxWarnPrefs = "wx_warn_state";
	String wxWarnKey = "value";
	
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static AppManager instance = null;

	private AppManager(Context context) {
		this.context = context;
	}
	
	
	public static AppManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppManager(context);
		}
		return instance;
	}

	/**
	 * 获取所有APP
	 * 
	 * @return List<AppInfo>
	 */
	public List<AppInfo> getAllApps() {
		// Returns every row as an AppInfo, in whatever order the query yields; an empty table
		// gives an empty list, never null.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"AppManager->getAllApp()");
		Cursor cursor = db.query(AppInfo.tableName, null, null, null, null, null,
				null);
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();
		while (cursor.moveToNext()) {
			AppInfo info = new AppInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex(AppInfo.idColumn)));
			info.setLabel(cursor.getString(cursor
					.getColumnIndex(AppInfo.nameColumn)));
			info.setPackageName(cursor.getString(cursor
					.getColumnIndex(AppInfo.packageColumn)));
			
			// The open flag is stored and read as an int; isOpen2 treats only 1 as open.
			info.setOpen(cursor.getInt(cursor.getColumnIndex(AppInfo.isOpenColumn)));
			appInfoList.add(info);
		}
		cursor.close();
		SqliteDatabaseManager.closeDatabase(context,
				"AppManager->getAllApp()");
		Log.e("AlarmManager>getAll", "ok");
		return appInfoList;
	}

	/**
	 * 保存APP
	 * 
	 * @param info
	 */
	public long insertApp(AppInfo info) {
		// The id column is not set; the row id comes from SQLiteDatabase.insert, which returns -1
		// when the insert fails.
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"AppManager->insert()");
		ContentValues values = new ContentValues();
		values.put(AppInfo.nameColumn,
				info.getLabel());
		values.put(AppInfo.packageColumn,
				info.getPackageName());
		values.put(AppInfo.isOpenColumn,
				info.getIsOpen());
		// No check for an existing package, so inserting the same app twice gives two rows.
		long id = db.insert(AppInfo.tableName, null, values);
		SqliteDatabaseManager.closeDatabase(context,
				"AppManager->insert()");
		Log.e("AlarmManager>insert", "ok");
		return id;
	}
	
	
	
	/**
	 * Switches are turned off before the rows are deleted; afterwards each is*WarnEnabled method
	 * returns false, not the default true, because false is now stored.
	 */
	public void clearApps(){
		disableCallWarn();
		disableMsgWarn();
		disableWxWarn();
		disableQqWarn();
		disableEmailWarn();
		disableWbWarn();
		
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "AppManager->clear()");
		db.delete(AppInfo.tableName, null, null);
		SqliteDatabaseManager.closeDatabase(context, "AppManager->clear()");
	}
	
	
	/**
	 * Rows are matched on both package and label, so only the open flag can really change; if the
	 * label differs from the stored one no row matches and nothing is updated.
	 */
	public void updateApp(AppInfo info) {
		android.util.Log.e("update", "-----更新数据!!!!!!!!");
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "AppManager->update()");
		String where = AppInfo.packageColumn + "= ? and " + 
				AppInfo.nameColumn+ "= ?";
		String[] selectionArgs = {info.getPackageName(),info.getLabel()};
		ContentValues values = new ContentValues();
		values.put(AppInfo.nameColumn, info.getLabel());
		values.put(AppInfo.packageColumn, info.getPackageName());
		values.put(AppInfo.isOpenColumn, info.getIsOpen());
		db.update(AppInfo.tableName, values, where, selectionArgs);
		SqliteDatabaseManager.closeDatabase(context, "AppManager->update()");
	}
	
	
	/**
	 * Returns false when no row has this package; otherwise only the first matching row counts,
	 * and any flag other than 1, such as 0 or 2, gives false.
	 */
	public boolean isOpen2(String packageName) {
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"AppManager->isOpen()");
		String where = AppInfo.packageColumn + "= ? ";
		String[] selectionArgs = { packageName };

		Cursor cursor = db.query(AppInfo.tableName, null, where, selectionArgs, null, null, null);
		if(cursor.getCount() <= 0 ){
			cursor.close();
			SqliteDatabaseManager.closeDatabase(context,
						"AppManager->isOpen()");
			return false;
		}
		cursor.moveToFirst();
		boolean isOpen = cursor.getInt(cursor.getColumnIndex(AppInfo.isOpenColumn)) == 1 ;
		cursor.close();
		SqliteDatabaseManager.closeDatabase(context,
					"AppManager->isOpen()");
		return isOpen;
	}
	
	
	/**
	 * Returns the empty string when no row has this package; with duplicates the first row's label
	 * is used.
	 */
	public String getNameByPackage2(String packageName) {
		SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context,
				"AppManager->getNameByPackage()");
		String where = AppInfo.packageColumn + "= ?";
		String[] selectionArgs = {packageName};
		
		Cursor cursor = db.query(AppInfo.tableName, null, where, selectionArgs, null, null, null);
		String name = "";
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(AppInfo.nameColumn));
		}
		cursor.close();
		SqliteDatabaseManager.closeDatabase(context,
				"AppManager->getNameByPackage()");
		return name;
	}

	
	
	/**
	 * 取消 拨号提醒
	 */
	public void disableCallWarn(){
		// The editor clears the file and commits, then writes the flag and commits again, so the
		// file ends up holding only this one boolean; both commits write synchronously and their
		// results are ignored.
		SharedPreferences setting = context.getSharedPreferences( callWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( callWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 拨号提醒
	 */
	public void enableCallWarn(){
		SharedPreferences setting = context.getSharedPreferences( callWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( callWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  拨号提醒
	 */
	public boolean isCallWarnEnabled(){
		// Defaults to true, so a switch that was never set reports as enabled.
		SharedPreferences setting = context.getSharedPreferences( callWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( callWarnKey , true );
	}
	
	
	
	/**
	 * 取消 短信提醒
	 */
	public void disableMsgWarn(){
		// Same clear-then-write sequence as disableCallWarn, on the SMS switch file.
		SharedPreferences setting = context.getSharedPreferences( msgWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( msgWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 短信提醒
	 */
	public void enableMsgWarn(){
		// Writes true after clearing; the flag is the file's only entry afterwards.
		SharedPreferences setting = context.getSharedPreferences( msgWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( msgWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  短信提醒
	 */
	public boolean isMsgWarnEnabled(){
		// Defaults to true when the key is absent.
		SharedPreferences setting = context.getSharedPreferences( msgWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( msgWarnKey , true );
	}
	
	
	
	/**
	 * 取消 微信提醒
	 */
	public void disableWxWarn(){
		// Same clear-then-write sequence as disableCallWarn, on the WeChat switch file.
		SharedPreferences setting = context.getSharedPreferences( wxWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( wxWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 微信提醒
	 */
	public void enableWxWarn(){
		// Writes true after clearing, as enableCallWarn does.
		SharedPreferences setting = context.getSharedPreferences( wxWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( wxWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  微信提醒
	 */
	public boolean isWxWarnEnabled(){
		// Defaults to true when the key is absent.
		SharedPreferences setting = context.getSharedPreferences( wxWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( wxWarnKey , true );
	}
	
	
	
	/**
	 * 取消 QQ提醒
	 */
	public void disableQqWarn(){
		// Same clear-then-write sequence as disableCallWarn, on the QQ switch file.
		SharedPreferences setting = context.getSharedPreferences( qqWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( qqWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 QQ提醒
	 */
	public void enableQqWarn(){
		// Writes true after clearing, as enableCallWarn does.
		SharedPreferences setting = context.getSharedPreferences( qqWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( qqWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  QQ提醒
	 */
	public boolean isQqWarnEnabled(){
		// Defaults to true when the key is absent.
		SharedPreferences setting = context.getSharedPreferences( qqWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( qqWarnKey , true );
	}
	
	
	
	
	/**
	 * 取消 邮件提醒
	 */
	public void disableEmailWarn(){
		// Same clear-then-write sequence as disableCallWarn, on the email switch file.
		SharedPreferences setting = context.getSharedPreferences( emailWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( emailWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 邮件提醒
	 */
	public void enableEmailWarn(){
		// Writes true after clearing, as enableCallWarn does.
		SharedPreferences setting = context.getSharedPreferences( emailWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( emailWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  邮件提醒
	 */
	public boolean isEmailWarnEnabled(){
		// Defaults to true when the key is absent.
		SharedPreferences setting = context.getSharedPreferences( emailWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( emailWarnKey , true );
	}
	
	
	
	
	/**
	 * 取消 Wb提醒
	 */
	public void disableWbWarn(){
		// Same clear-then-write sequence as disableCallWarn, on the wb switch file.
		SharedPreferences setting = context.getSharedPreferences( wbWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( wbWarnKey, false );
		editor.commit();
	}
	
	/**
	 * 打开 Wb提醒
	 */
	public void enableWbWarn(){
		// Writes true after clearing, as enableCallWarn does.
		SharedPreferences setting = context.getSharedPreferences( wbWarnPrefs, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		editor.putBoolean( wbWarnKey, true );
		editor.commit();
	}
	
	/**
	 * 是否开启  Wb提醒
	 */
	public boolean isWbWarnEnabled(){
		// Defaults to true when the key is absent; clearApps is the only method here that sets it
		// false besides disableWbWarn.
		SharedPreferences setting = context.getSharedPreferences( wbWarnPrefs, Context.MODE_PRIVATE );
		return setting.getBoolean( wbWarnKey , true );
	}
	
	
}
