/*
 * Shows a help web page in a WebView under the title bar, with a horizontal progress dialog while
 * each page loads. Links open in the same WebView. The title-bar back button and the hardware back
 * key both step back through the WebView history before closing the screen.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.BaseActvity;

public class FAM180HelpActivity extends BaseActvity {

    WebView webView;
    ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setHeadTitle("FAM180说明");
        // The back arrow first goes back one page in the WebView and closes the screen only when
        // there is no history left.
        showHeadBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else finish();
            }
        });
        init();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.help_webview);
        webView.loadUrl("http://baike.baidu.com/link?url=jipIdDjXKPje-FtO1KtkNAkAtEjZMBv9YFtvm4D0BRKPq2LeOlOB3ouF8BbIovYbWQ41UxyIQMXRN36m0STpKK");
        // Loading the URL here and returning true keeps link navigation inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if it is stale, and the network is used
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 creates the dialog once and then only updates it; at 100 the
                // dialog is dismissed and cleared, so the next page load creates a new one.
                if (newProgress == 100) {
                    dismissProgressDialog();
                } else {
                    showProgressDialog(newProgress);
                }
            }

            private void showProgressDialog(int newProgress) {
                if (dialog == null) {
                    dialog = new ProgressDialog(FAM180HelpActivity.this);
                    dialog.setTitle("正在加载");
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(newProgress);
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    dialog.setProgress(newProgress);
                }
            }

            private void dismissProgressDialog() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog left open by an unfinished load so it is not still attached when the
        // activity goes away.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After goBack the key event is consumed by returning true; with no history the screen
        // finishes and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
