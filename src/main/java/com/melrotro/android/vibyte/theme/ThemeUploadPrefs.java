/*
 * Persists theme upload progress in the private SharedPreferences file "theme_upload": the resume
 * offset, read back with a default of 0, and the file's total size. Each setter opens its own
 * editor and calls commit, which writes to disk before returning.
 */
package com.melrotro.android.vibyte.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存主题上传进度：已经发送（校验无错误）的位置和文件总长度
 */
public class ThemeUploadPrefs {

	private static ThemeUploadPrefs instance;

	Context context;
	private final String preferencesName = "theme_upload";
	private final String startPositionKey = "theme_upload_startposition";
	private final String totalSizeKey = "theme_upload_totalsize";

	private ThemeUploadPrefs(Context context) {
		this.context = context;
	}

	/**
	 * The first context passed is kept for the life of the process; contexts given to later calls
	 * are ignored.
	 */
	public static ThemeUploadPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeUploadPrefs(context);
		}
		return instance;
	}

	/**
	 * 获取当前成功传输位置
	 */
	public int getStartPosition() {
		return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getInt(startPositionKey, 0);
	}

	/**
	 * 设置当前成功传输位置
	 */
	public void setStartPosition(int position) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
		editor.putInt(startPositionKey, position);
		editor.commit();
	}

	/**
	 * 文件总长度
	 */
	public void setTotalSize(int size) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
		editor.putInt(totalSizeKey, size);
		editor.commit();
	}

}
