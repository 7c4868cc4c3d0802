/*
 * Callbacks for an upload's start, progress, completion and errors.
 */
package com.melrotro.android.vibyte.ui.word;

public interface WordProgressListener {
    void onProgressChanged(int value, int maxValue);
    void onWordProcessStart();
    void onWordCompleted();
    void onError(String error);
}
