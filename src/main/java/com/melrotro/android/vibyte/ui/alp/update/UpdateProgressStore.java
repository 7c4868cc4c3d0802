package com.melrotro.android.vibyte.ui.alp.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the progress of an update in the "alp_update" preferences:
 * the current start position, the previous start position and the total size.
 */
public class UpdateProgressStore {
	/**
	 * All three keys live in this one preferences file, so the current position, the previous
	 * position and the total size are always read and written together.
	 */
	private final String prefName = "alp_update";
	private final String startPositionKey = "alp_update_startposition";
	private final String preStartPositionKey = "alp_update_pre_startposition";
	private final String totalSizeKey = "alp_update_totalsize";
	Context context;
	private static UpdateProgressStore instance;
	
	private UpdateProgressStore(Context cx){
		this.context = cx;
	}
	
	/**
	 * @param cx Context used to create the instance on the first call.
	 * @return The shared UpdateProgressStore instance.
	 */
	public static UpdateProgressStore getInstance(Context cx){
		// Only the application context of the first caller's context is kept. Later calls return
		// the same instance and ignore their argument.
		if(instance==null)
			instance = new UpdateProgressStore(cx.getApplicationContext());
		return instance;
	}
	
	/**
	 * @return The stored start position, 0 if none has been stored.
	 */
	public int getStartPosition(){
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return prefs.getInt(startPositionKey, 0);
	}
	
	/**
	 * Stores a new start position and keeps the previous one.
	 * @param pos
	 */
	public void setStartPosition(int pos){
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// The stored value is copied to the previous-position key before the new one is written.
		// If nothing was stored yet, that copy is 0.
		savePreStartPosition(prefs.getInt(startPositionKey, 0));
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(startPositionKey, pos);
		edit.commit();
	}
	
	
	private void savePreStartPosition(int currentStartPosition) {
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(preStartPositionKey, currentStartPosition);
		edit.commit();
	}  
	
	/**
	 * Stores the total size of the update.
	 * @param totalImages
	 */
	public void setTotalSize(int totalImages){
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(totalSizeKey, totalImages);
		edit.commit();
	}

}
