package com.melrotro.android.vibyte.update.storage;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage (vibyte/, where ApkActivity saves the apk). An update screen
 * creates it once write permission is granted.
 */
public class UpdateStorageHelper {

    private static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), "vibyte");
    }

    /**
     * @return true while the folder does not exist yet
     */
    public static boolean shouldRequestStorage(Activity activity) {
        return !getFolder().exists();
    }

    public static void prepareStorage(Activity activity) {
        getFolder().mkdirs();
    }
}
