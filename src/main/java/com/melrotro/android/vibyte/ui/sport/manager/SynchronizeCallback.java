/*
 * Receives start, stop, progress text and error messages from a synchronization run.
 */
package com.melrotro.android.vibyte.ui.sport.manager;

public interface SynchronizeCallback {
    void onStart();
    void onStop();
    void onProgress(String progress);
    void error(String errorMessage);
}
