/*
 * Immutable pair of a firmware version string and its file name, as produced by
 * FirmwareInfoParser; both fields are set once in the constructor.
 */
package com.melrotro.android.vibyte.firmware;

/**
 * 服务器上的固件版本信息：版本号和文件名
 */
public class FirmwareInfo {
    private final String version;
    private final String fileName;

    public FirmwareInfo(String version, String fileName) {
        this.version = version;
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }
}
