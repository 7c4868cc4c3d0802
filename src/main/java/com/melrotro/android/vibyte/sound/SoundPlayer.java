/*
 * Plays four short sounds from raw resources through one shared SoundPool. getInstance builds the
 * single instance on its first call with that call's context, and later calls return it whatever
 * context they pass. The constructor loads each resource under a string key, and each play method
 * looks up its key and plays the sound once.
 */
package com.melrotro.android.vibyte.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melrotro.android.vibyte.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	private static SoundPlayer instance;
	
	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}
	
	private Map<String, Integer> soundIds;
	private SoundPool soundPool;
	
	private SoundPlayer(Context context) {
		soundIds = new HashMap<String, Integer>();
		// At most two streams play at once.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		
		// SoundPool.load returns at once and decodes in the background, so a play before loading
		// finishes may be silent.
		soundIds.put("max", soundPool.load(context, R.raw.hr_max, 1));
		soundIds.put("max_1", soundPool.load(context, R.raw.hr_max_1, 1));
		
		soundIds.put("min", soundPool.load(context, R.raw.hr_min, 1));
		soundIds.put("min_1", soundPool.load(context, R.raw.hr_min_1, 1));
	}
	
	public void playMax() {
		// Full volume on both sides, priority 0, no loop and normal rate.
		soundPool.play(soundIds.get("max"), 1, 1, 0, 0, 1);
	}
	
	public void playMaxVariant() {
		soundPool.play(soundIds.get("max_1"), 1, 1, 0, 0, 1);
	}
	
	public void playMin() {
		soundPool.play(soundIds.get("min"), 1, 1, 0, 0, 1);
	}
	
	public void playMinVariant() {
		soundPool.play(soundIds.get("min_1"), 1, 1, 0, 0, 1);
	}
}
