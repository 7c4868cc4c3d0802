/*
 * Declares callbacks for theme upload events: progress with status and speed values, an error
 * code, the start and the completion.
 */
package com.melrotro.android.vibyte.theme;

public interface ThemeProgressListener {
    public void onProgressChanged(int status, int speed);
    public void onError(String errorCode);
    void onThemeProcessStart();
    public void onThemeCompleted();
}
