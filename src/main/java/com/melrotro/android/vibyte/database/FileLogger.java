/*
 * Appends UTF-8 text to a log file, reads a whole file back as one string, and deletes a file by
 * path. All three methods are static and synchronized on the class, so a read through this class
 * never overlaps a write through it in the same process. Failures are swallowed: a failed write is
 * logged under the caller's tag, and a failed read returns null.
 */
package com.melrotro.android.vibyte.database;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 日志文件读写：追加写入文本（UTF-8），整体读出，删除
 */
public class FileLogger {

    /** 把text追加到 dirPath + fileName，目录不存在时先创建 */
    public static synchronized void writeToFile(String tag, String dirPath, String fileName, String text) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            // The true argument opens the file in append mode, so each call adds its text after
            // what is already stored.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName), true);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(tag, "写文件失败 " + dirPath + fileName + " : " + e.toString());
        }
    }

    /** 读出整个文件，失败返回null */
    public static synchronized String readLog(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void deleteFile(String path) {
        new File(path).delete();
    }
}
