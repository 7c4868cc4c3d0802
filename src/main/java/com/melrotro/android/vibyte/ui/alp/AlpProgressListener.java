/*
 * Callbacks that report the upload starting, byte progress, completion and error text.
 */
package com.melrotro.android.vibyte.ui.alp;

public interface AlpProgressListener {

    public void onProgressChanged(int byteSent, int totalByte);

    public void onAlpProcessStart();

    public void onAlpCompleted();

    public void onError(String error);
}
