/*
 * Sends a form-encoded POST on a new thread for each call and reports the response body or an
 * error text to an AjaxCallback. post only starts the thread. doPost builds the body, sends it,
 * and either returns the UTF-8 response or throws. The thread then turns that outcome into one
 * call of onSuccess or onFailure.
 */
package com.melrotro.android.vibyte.server.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST（UTF-8）。请求在后台线程执行，回调也在该后台线程，调用线程不需要Looper。
 * 值为null的参数不发送。
 */
public class HttpRequestClient {

    public void post(final String url, final RequestParams params, final AjaxCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    // onSuccess is called outside the try, so an exception thrown by the callback
                    // itself is never turned into an onFailure call.
                    result = doPost(url, params);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    return;
                }
                callback.onSuccess(result);
            }
        }.start();
    }

    private static String doPost(String url, RequestParams params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                if (e.getValue() == null) continue;
                // Pairs are joined with & and each key and value is URL-encoded; for example {a=1,
                // b=x y} gives a=1&b=x+y, in the map's iteration order.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // A status of 300 or above becomes an exception, so the callback gets onFailure with
            // text such as java.lang.Exception: HTTP 404.
            if (code >= 300) throw new Exception("HTTP " + code);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
