/*
 * Shows the help page in a WebView, keeps followed links inside that view, and shows a horizontal
 * progress dialog while a page loads. The header back button and the hardware back key both step
 * back through the WebView history first, and close the activity only when there is none. The
 * dialog is created on the first progress report below 100, updated on later reports, dismissed
 * and set to null at 100, and also dismissed in onDestroy so it does not outlive the window.
 */
package com.melrotro.android.vibyte.ui.device;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.BaseActvity;

public class HelpActivity extends BaseActvity {
    WebView webView;
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setHeadTitle("帮助");
        showHeadBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    HelpActivity.this.finish();
                }
            }
        });
        init();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.help_webview);
        webView.loadUrl("http://www.app-server.example/vibyte_app/help.html");
        // Loading the URL here and returning true keeps followed links in this WebView rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         view.loadUrl(url);
                                         return true;
                                     }
                                 }
        );
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    dismissProgress();
                } else {
                    updateProgress(newProgress);
                }
            }

            private void updateProgress(int progress) {
                // A null dialog means none is showing: create and show one. A non-null dialog only
                // gets its progress updated.
                if (dialog == null) {
                    dialog = new ProgressDialog(HelpActivity.this);
                    dialog.setTitle("正在加载");
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(progress);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    dialog.setProgress(progress);
                }
            }

            private void dismissProgress() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Setting it to null lets the next page load create a fresh dialog.
                    dialog = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // With no history left, the activity finishes, and the super call below still
                // receives the key.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
