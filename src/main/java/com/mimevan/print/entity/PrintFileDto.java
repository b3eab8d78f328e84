/*
 * Realm model for a print file stored on the device, mirroring PrintFile with a few changed types:
 * size is a Long, deviceId a String, and the location a plain localPath string. It has plain
 * accessors only, and the id field is the Realm primary key.
 */
package com.mimevan.print.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 打印文件
 */

public class PrintFileDto extends RealmObject {

    /**
     * 文件ID*
     */

    @PrimaryKey
    private Long id;
    /**
     * 文件的大小*
     */
    private Long size;
    /**
     * 文件名称*
     */
    private String name;

    /**
     * 文件类型*
     */
    private String type;

    private String icon;

    private int status;
    /**
     * 创建时间*
     */
    private String createtime;
    /**
     * 用户ID*
     */
    private Long userId;
    /**
     * 页数*
     */
    private Integer pages;

    /**
     * 设备id*
     */
    private String deviceId;

    /**
     *本地路径*
     */
    private String localPath;


    /**
     * Realm requires model classes to have a public no-argument constructor; without it Realm
     * cannot create instances of this class.
     */
    public PrintFileDto() {
    }

    /**
     * 文件大小描述*
     */
    private String sizeDesc;

    public String getCreatetime() {
        return createtime;
    }

    /**
     * A String here, while PrintFile holds its device id as a Long.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Id is the primary key: Realm's copyToRealm throws on a second object with the same id, while
     * copyToRealmOrUpdate replaces the stored one.
     */
    public Long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public Integer getPages() {
        return pages;
    }

    /**
     * Long here versus BigDecimal in PrintFile, so fractional sizes cannot be held.
     */
    public Long getSize() {
        return size;
    }

    public String getSizeDesc() {
        return sizeDesc;
    }

    /**
     * Primitive int, so an unset status is stored as 0.
     */
    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSizeDesc(String sizeDesc) {
        this.sizeDesc = sizeDesc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
