package com.melrotro.android.vibyte.model;

/**
 * Plain holder of a server version description (version, filename, uptime, extral,
 * min_master_version). Setters store whatever they are given, null included, with no checks.
 * Each getter returns null until its setter has been called.
 */
public class ProfileInfo {
    private String version;
    private String fileName;
    private String upTime;
    private String extral;
    private String minMasterVersion;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getExtral() {
        return extral;
    }

    public void setExtral(String extral) {
        this.extral = extral;
    }

    public String getMinMasterVersion() {
        return minMasterVersion;
    }

    public void setMinMasterVersion(String minMasterVersion) {
        this.minMasterVersion = minMasterVersion;
    }
}
