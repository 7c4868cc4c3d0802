package com.melrotro.android.vibyte.update.download;

/**
 * 下载进度回调
 */
public interface DownloadProgressListener {
    /**
     * @param size 已经下载的字节数（累计）
     */
    void onDownloadSize(int size);
}
