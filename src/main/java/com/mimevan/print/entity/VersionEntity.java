/*
 * Version check result: a url, change log, latest and force flags and the newest version string;
 * plain accessors only.
 */
package com.mimevan.print.entity;

/**
 * 新的版本号
 */

public class VersionEntity {

    private String url;
    private String desc;//更新日志
    /**
     * Both flags are primitive booleans, so unset ones read false.
     */
    private boolean latest;//是否最新
    private boolean force;//是否强制
    /**
     * latestVersion is plain text; nothing here compares it with an installed version.
     */
    private String latestVersion;//最新版本

    public String getDesc() {
        return desc;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isLatest() {
        return latest;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
