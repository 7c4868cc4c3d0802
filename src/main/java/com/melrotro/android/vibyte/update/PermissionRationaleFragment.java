package com.melrotro.android.vibyte.update;

/**
 * Holds the callback of the permission rationale dialog; the screen that implements it requests the
 * permission.
 */
public class PermissionRationaleFragment {

    public interface PermissionDialogListener {
        void onRequestPermission(String permission);
    }
}
