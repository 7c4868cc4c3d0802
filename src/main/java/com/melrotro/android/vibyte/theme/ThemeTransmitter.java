package com.melrotro.android.vibyte.theme;

import com.melrotro.android.vibyte.bluetooth.manager.blemessage.base.BleMessageManagerBase;
import com.melrotro.android.vibyte.service.UartService;
import com.melrotro.android.vibyte.ui.word.WordUpgradeSender;
import com.melrotro.android.vibyte.util.FileHandler;
import com.melrotro.android.vibyte.util.PickerData;

/**
 * Sends a theme file with the same start, data, check and end packets as the Word upgrade, as file
 * type 0x0B; the start packet carries the decoded bytes of the chosen theme (asset or picked file).
 */
public class ThemeTransmitter extends WordUpgradeSender {

    private static ThemeTransmitter instance = null;

    private ThemeTransmitter(UartService service) {
        super(service);
        type = BleMessageManagerBase.BATCH_DATA_TYPE_THEME_UPDATE;
    }

    public static ThemeTransmitter getInstance(UartService service) {
        if (instance == null) {
            instance = new ThemeTransmitter(service);
        }
        return instance;
    }

    @Override
    protected byte[] readFileCheck() {
        return FileHandler.getInstance().readDecoded(PickerData.getThemeFilePath(ThemeActivity.checkedIndex), ThemeActivity.isAsset);
    }
}
