package com.melrotro.android.vibyte.update.dfu.fragment;

/**
 * Holds the callback of the cancel-upload dialog; the DFU screen implements it.
 */
public class UploadCancelFragment {

    public interface CancelFragmentListener {
        void onCancelUpload();
    }
}
