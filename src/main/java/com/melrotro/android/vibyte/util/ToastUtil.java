/*
 * Shows two custom toasts, one for errors and one for successes. Each is built once from its own
 * layout and reused by replacing its text before show. getInstance creates one shared instance
 * from the first Activity passed in and ignores the argument on later calls, so the views stay
 * tied to that Activity. The public constructor can still make separate instances.
 */
package com.melrotro.android.vibyte.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;

public class ToastUtil {
    private static ToastUtil instance;
    View errorView;
    View successView;
    Toast errorToast;
    Toast successToast;
    TextView errorText;
    TextView successText;
    String tag = "ToastUtil";
    Activity activity;

    public ToastUtil(Activity activity) {
        this.activity = activity;
        this.errorView = activity.getLayoutInflater().inflate(R.layout.toast_error, null);
        this.errorToast = new Toast(activity);
        this.errorText = (TextView) errorView.findViewById(R.id.toast_error_text);
        this.errorToast.setView(errorView);
        this.successView = activity.getLayoutInflater().inflate(R.layout.toast_success, null);
        this.successToast = new Toast(activity);
        // The success text view is looked up by the id toast_success_bg, and the cast throws if
        // that view is not a TextView.
        this.successText = (TextView) successView.findViewById(R.id.toast_success_bg);
        this.successToast.setView(successView);
    }

    public static ToastUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new ToastUtil(activity);
        }
        return instance;
    }

    public void showErrorByCode(int code) {
        // Codes 1 to 7 pick a fixed message. Any other code leaves the previous error text in
        // place and still shows the toast.
        switch (code) {
            case 1:
                errorText.setText("操作失败：蓝牙忙，请稍后再试！");
                break;
            case 2:
                errorText.setText("操作不成功：正在连接蓝牙！");
                break;
            case 3:
                Log.e(tag, "操作不成功：请检查网络连接!");
                errorText.setText("操作不成功：请检查网络连接！");
                break;
            case 4:
                errorText.setText("未同步！");
                break;
            case 5:
                errorText.setText("操作失败，请重试！");
                break;
            case 6:
                errorText.setText("同步超时，请重新操作确认操作成功！");
                break;
            case 7:
                errorText.setText("没有连接蓝牙设备！");
                break;
            default:
                break;
        }
        errorToast.show();
    }

    public void showError(String text) {
        errorText.setText(text);
        errorToast.show();
    }

    public void showSuccess(String text) {
        this.successText.setText(text);
        this.successToast.show();
    }
}
