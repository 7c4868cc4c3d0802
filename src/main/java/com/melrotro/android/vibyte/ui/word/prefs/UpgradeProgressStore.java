/*
 * Keeps upgrade progress in the private SharedPreferences file word_update: the current start
 * position, the start position it replaced, and the total size. Each call opens the preferences
 * through the stored context and uses commit(), so a saved value is written before the call
 * returns.
 */
package com.melrotro.android.vibyte.ui.word.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class UpgradeProgressStore {

    /**
     * The first context passed is kept for the life of the process; context arguments on later
     * getInstance calls are ignored.
     */
    private static UpgradeProgressStore instance = null;
	private final String prefsName = "word_update";
    private final String startPositionKey = "word_update_startposition";
	private final String preStartPositionKey = "word_update_pre_startposition";
	private final String totalSizeKey =  "word_update_totalsize";

    Context context;

    private UpgradeProgressStore(Context context){
        this.context = context;
    }

    public static UpgradeProgressStore getInstance(Context context){
        if (instance == null){
        	instance = new UpgradeProgressStore(context);
        }
        return instance;
    }

    public int getStartPosition(){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns 0 when no start position has been saved yet.
        return prefs.getInt(startPositionKey, 0);
    }

    public void saveStartPosition(int startPosition){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Copies the old value to the previous key before overwriting it. Saving 512 and then 1024
		// leaves previous 512 and current 1024; the first save stores previous 0.
		savePreStartPosition(prefs.getInt(startPositionKey, 0));  //保存上一次的起始位置
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(startPositionKey, startPosition);
        editor.commit();
    }

	private void savePreStartPosition(int preStartPosition){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(preStartPositionKey, preStartPosition);
		editor.commit();
	}
	
	public void saveTotalSize(int totalSize){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(totalSizeKey, totalSize);
		editor.commit();
	}

}
