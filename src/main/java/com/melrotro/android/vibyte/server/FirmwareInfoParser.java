/*
 * Turns a version-query JSON response into a FirmwareInfo by calling JsonParser.parseVersionInfo
 * and copying its version and file name; a null parse result becomes null.
 */
package com.melrotro.android.vibyte.server;

import com.melrotro.android.vibyte.firmware.FirmwareInfo;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.util.JsonParser;

/**
 * 解析版本查询的返回（与 JsonParser.parseVersionInfo 同一格式），失败返回null
 */
public class FirmwareInfoParser {

    public static FirmwareInfo parse(String json) {
        ProfileInfo info = JsonParser.parseVersionInfo(json);
        return info == null ? null : new FirmwareInfo(info.getVersion(), info.getFileName());
    }
}
