/*
 * Persists D20 update progress in a private SharedPreferences file: the last successful start
 * position, the value it replaced, and the firmware total size. One lazily created instance keeps
 * the Context from its first getInstance call, and every accessor opens the same preferences file
 * by name.
 */
package com.melrotro.android.vibyte.update.d20.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存升级状态进度
 * 
 * 已经发送（无错误）的数据包
 */
public class D20ProgressStore {

	private static D20ProgressStore instance;

	Context context;
	private final String preferencesName = "d20_update";
	private final String startPositionKey = "d20_update_startposition";
	private final String preStartPositionKey = "d20_update_pre_startposition";
	private final String totalSizeKey = "d20_update_totalsize";

	private D20ProgressStore(Context context) {
		this.context = context;
	}

	public static D20ProgressStore getInstance(Context context) {
		if (instance == null) {
			instance = new D20ProgressStore(context);
		}
		return instance;
	}


	/**
	 * 获取当前成功传输位置
	 */
	public int getStartPosition() {
		SharedPreferences sp = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet.
		return sp.getInt(startPositionKey, 0);
	}

	/**
	 * 设置当前成功传输位置
	 */
	public void setStartPosition(int position) {
		SharedPreferences sp = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		// The old value is backed up before the new one is written, so setStartPosition(300) over
		// a stored 200 leaves 200 under the backup key; commit writes synchronously.
		int current = sp.getInt(startPositionKey, 0);

		// 备份保存
		savePreStartPosition(current);

		// 真正保存起来
		Editor editor = sp.edit();
		editor.putInt(startPositionKey, position);
		editor.commit();
	}

	private void savePreStartPosition(int position) {
		SharedPreferences sp = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(preStartPositionKey, position);
		editor.commit();
	}
	
	/**
	 * 文件总长度
	 * @param size
	 */
	public void setTotalSize(int size){
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(totalSizeKey, size);
		editor.commit();
	}

}
