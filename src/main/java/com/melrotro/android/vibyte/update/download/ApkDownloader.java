package com.melrotro.android.vibyte.update.download;

import android.content.Context;

import com.melrotro.android.vibyte.storage.AccountPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's apk into dir as vibyteRelease/Beta/Alpha.apk (by the user mode), the file
 * ApkActivity installs. Runs on the caller's thread; failures are thrown.
 */
public class ApkDownloader {

    /** The version query gives the apk's file name; a full URL is used as it is. */
    private static final String APK_URL = "http://www.vendor.example/vibyte_app/app/controllor/update/app_file/";

    private String url;
    private File file;

    public ApkDownloader(Context context, String path, File dir) {
        url = path.startsWith("http") ? path : APK_URL + path;
        String mode = AccountPrefs.getInstance(context).getUserMode();
        file = new File(dir, "alpha".equals(mode) ? "vibyteAlpha.apk" : "beta".equals(mode) ? "vibyteBeta.apk" : "vibyteRelease.apk");
    }

    private HttpURLConnection open() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new Exception("HTTP " + code + " " + url);
        }
        return conn;
    }

    /**
     * @return Content-Length of the apk, -1 if the server gives none
     */
    public int getFileSize() throws Exception {
        HttpURLConnection conn = open();
        int size = conn.getContentLength();
        conn.disconnect();
        return size;
    }

    /**
     * Reports the bytes written so far after every block.
     */
    public void download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = open();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                listener.onDownloadSize(total);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
}
