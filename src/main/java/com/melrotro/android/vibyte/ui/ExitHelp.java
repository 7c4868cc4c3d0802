/*
 * Builds ExitDialog instances with a title and a message. One kind is a two-button confirmation
 * that reports the user's choice through OnExitEvent; the other is a one-button notice with no
 * callback. Each button handler dismisses the dialog first, so any callback runs while the dialog
 * is already closing.
 */
package com.melrotro.android.vibyte.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.melrotro.android.vibyte.ui.View.ExitDialog;

/**
 * 提示/确认对话框（ExitDialog）。按下任一按钮即关闭对话框，然后回调。
 */
public class ExitHelp {

    public interface OnExitEvent {
        void onExitOk();

        void onExitCancel();
    }

    /** 确认对话框：okText 回调 onExitOk，cancelText 回调 onExitCancel */
    public static void showConfirmDialog(Context context, String title, String message, String okText,
                                         String cancelText, final OnExitEvent event) {
        new ExitDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // event is used without a null check, so callers of showConfirmDialog must
                        // pass a non-null listener.
                        event.onExitOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        event.onExitCancel();
                    }
                })
                .create().show();
    }

    /** 只有一个按钮的提示框 */
    public static void showMessageDialog(Context context, String title, String message, String okText) {
        new ExitDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing is the only action here; the caller is not told when the user
                        // closes the notice.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
