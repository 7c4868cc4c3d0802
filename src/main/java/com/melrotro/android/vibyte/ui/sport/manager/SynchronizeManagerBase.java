/*
 * Declares the one call that starts a synchronization reporting to a callback.
 */
package com.melrotro.android.vibyte.ui.sport.manager;

public interface SynchronizeManagerBase {

    void startSynchronize(SynchronizeCallback callback);
}
