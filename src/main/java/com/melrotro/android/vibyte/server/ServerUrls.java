/*
 * Builds the update server's URLs from a host and port; both methods share one base path, adding
 * either the firmware version query or the download folder.
 */
package com.melrotro.android.vibyte.server;

/**
 * 由服务器地址和端口拼出升级用的URL
 */
public class ServerUrls {

    /**
     * The port is always written, so port 80 still gives "host:80"; the trailing slash lets
     * callers append names directly.
     */
    private static String base(String host, int port) {
        return "http://" + host + ":" + port + "/vibyte_app/app/controllor/update/";
    }

    /** 主控固件（dfu）版本查询；请求不带参数，所以参数放在URL里 */
    public static String getVersionUrl(String host, int port) {
        return base(host, port) + "versionManager.php?requestType=query&fileType=dfu&versionType=release";
    }

    /** 固件下载目录，后面接文件名 */
    public static String getDownloadUrl(String host, int port) {
        return base(host, port) + "device_file/";
    }
}
