/*
 * Wraps Android system services for call handling. muteAll sets SJJLApplication.hasMute when the
 * ringer was in normal mode, then mutes the ring, system and voice-call streams. cancelCallMute
 * unmutes the ring stream and turns ringer vibration off.
 */
package com.melrotro.android.vibyte.util;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.util.Log;

import com.melrotro.android.vibyte.SJJLApplication;

/**
 * 电话控制工具类
 */
public class PhoneUtils {

    private static int savedRingerMode = -1;

    /**
     * 接听/挂断电话用系统TelecomManager（需ANSWER_PHONE_CALLS权限，没有权限时抛出SecurityException）
     */
    public static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    /**
     * 静音
     *
     * @param context
     */
    public static void muteAll(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            // hasMute is set only when the ringer was audible, so it marks that the muting here
            // changed the sound state; nothing in this class clears it.
            if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                Log.e("PhoneUtils", "系统已经静音");
            } else {
                SJJLApplication.hasMute = true;
                Log.e("PhoneUtils", "系统没有静音");
            }
        } catch (java.lang.Exception e) {

        }

        am.setStreamMute(AudioManager.STREAM_RING, true);// 设置静音
        am.setStreamMute(AudioManager.STREAM_SYSTEM, true); // 设置静音
        am.setStreamMute(AudioManager.STREAM_VOICE_CALL, true); // 设置静音
    }

    public static void cancelCallMute(Context context) {
        Log.e("PhoneUtils", "取消电话静音");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the ring stream is unmuted; the system and voice-call streams keep the mute set by
        // muteAll.
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);

        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
    }

}
