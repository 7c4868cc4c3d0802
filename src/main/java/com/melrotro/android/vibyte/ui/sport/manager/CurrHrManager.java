/*
 * Keeps one lazily created instance tied to a heart-rate cache file in the PickerData cache
 * directory. clearCache removes that file together with the start time stored by
 * LocationDbManager.
 */
package com.melrotro.android.vibyte.ui.sport.manager;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.File;

public class CurrHrManager {
    private static CurrHrManager instance = null;
    String TAG="CurrHrManager";
    private final String fileName = "currHrValue.txt";
    File hrFile = new File(PickerData.getCacheDirPath() + "/" + fileName);
    public static CurrHrManager getInstance() {
        if (instance == null)
            instance = new CurrHrManager();
        return instance;
    }

    private CurrHrManager() {

    }
    /**
     * Both steps share one try block, so if clearing the start time throws, the file is not
     * deleted and the exception is dropped without a trace.
     */
    public void clearCache() {
        try{
            LocationDbManager.getInstance(SJJLApplication.application).clearStartTime();
            FileLogger.deleteFile(PickerData.getCacheDirPath() + "/" + fileName);
        }catch(Exception e){

        }

    }

}
